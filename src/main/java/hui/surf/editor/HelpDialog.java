/*
 * Collects a problem report (name, email and description) in a Swing dialog and sends it to a help
 * server over HTTP. The dialog moves between four card-layout panels: form, pending, success and
 * error. Send saves name and email to Aku.prefs; submit then shows the pending card, gathers the
 * log file path and an environment summary, and starts a HelpThread. That thread validates the
 * fields and posts a multipart request with the log and board files attached. On a 500 it retries
 * a smaller post, then a GET. Any 200 shows the success card; other statuses show the error card,
 * whose Continue button returns to the form.
 */
package hui.surf.editor;

import co.pelviria.platform.Platform;

import hui.surf.core.Aku;
import hui.surf.core.PreferencesImportExport;
import hui.surf.lic.License;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.HttpClientBuilder;

/**
 * HELP Dialog allows user to submit a 'Problem Report' to the help server.
 * 
 */
public class HelpDialog extends JDialog {

	/**
	 * Card names for CardLayout.show: PROBLEM_PANEL, PENDING_ACTION, SUCCESS_ACTION and
	 * ERROR_ACTION each name one panel that buildGUI adds, while SEND_ACTION and CANCEL_ACTION
	 * label buttons.
	 */
	private static final String PROBLEM_PANEL = "form";
	private static final String ERROR_ACTION = "error";
	private static final String USER_AGENT_ID = "User-Agent";
	private static final String SEND_ACTION = "Send";
	private static final String CANCEL_ACTION = "Cancel";
	private static final String PENDING_ACTION = "pending";
	private static final String SUCCESS_ACTION = "success";
	private static final String IMAGES_GOLD_STAR_PNG_NAME = "images/gold-star.png";
	/**
	 * Part names for the multipart POST. name, email, body, environment and fileName are also the
	 * query parameter names in get. name and email also serve as Aku.prefs keys, so the form can
	 * be pre-filled next time.
	 */
	private static final String LOG_FILE_FIELD_IDENTIFIER = "log";
	private static final String FILE_NAME_FIELD_IDENTIFIER = "fileName";
	private static final String ENVIRONMENT_FIELD_IDENTIFIER = "environment";
	private static final String BODY_FIELD_IDENTIFIER = "body";
	private static final String EMAIL_FIELD_IDENTIFIER = "email";
	private static final String NAME_FIELD_IDENTIFIER = "name";
	private static final String BOARD_FILE_FIELD_IDENTIFIER = "board";
	private static final String PREFERENCES_FIELD_IDENTIFIER = "preferences";

	private static final long serialVersionUID = 1L;
	/**
	 * Platform line separator, used to join the lines of the validation message shown to the user.
	 */
	private static final String nl = System.getProperty("line.separator");
	private final JPanel contentPanel = new JPanel();
	/**
	 * Assigned in buildGUI; show depends on it, so cards can only be switched once buildGUI has
	 * run.
	 */
	private CardLayout layout = null;
	private JTextField emailField = null;
	private JTextField nameField = null;
	private JTextArea textArea = null;
	private JLabel star = null;
	private JProgressBar progressBar = null;
	/**
	 * Both constructors overwrite this initial value before the dialog is built; submit passes it
	 * to HelpThread as the target of every request.
	 */
	public String remoteURL = "http://www.help-desk.example/help";
	/**
	 * Optional board to attach; it may be null, and createUrlParameters adds it only when the file
	 * exists.
	 */
	private File boardFile;

	/**
	 * Generate parameters to send to remote servlet.
	 */
	private HttpEntity createUrlParameters(String name, String email, String body, String environment,
			String fileName, File logFile) {

		// Convenience overload that passes null preferences and a null board, so only the five
		// text parts and the log file can be sent.
		return createUrlParameters(name, email, body, environment, fileName, logFile, null, null);
	}

	private HttpEntity createUrlParameters(String name, String email, String body, String environment,
			String fileName, File logFile, String preferences, File boardFile) {

		// The five text fields are always wrapped as plain-text parts; a preferences part is
		// created only when a preferences string is supplied.
		StringBody sbName = new StringBody(name, ContentType.TEXT_PLAIN);
		StringBody sbEmail = new StringBody(email, ContentType.TEXT_PLAIN);
		StringBody sbBody = new StringBody(body, ContentType.TEXT_PLAIN);
		StringBody sbEnvironment = new StringBody(environment, ContentType.TEXT_PLAIN);
		StringBody sbFileName = new StringBody(fileName, ContentType.TEXT_PLAIN);
		StringBody sbPreferences = null;
		FileBody fbBoard = null;
		if (preferences != null) {
			sbPreferences = new StringBody(preferences, ContentType.TEXT_PLAIN);
		}

		// Parts go into the builder in a fixed order, and skipped optional parts simply leave no
		// entry in the body.
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		if (sbName != null)
			builder.addPart(NAME_FIELD_IDENTIFIER, sbName);
		if (sbEmail != null)
			builder.addPart(EMAIL_FIELD_IDENTIFIER, sbEmail);
		if (sbBody != null)
			builder.addPart(BODY_FIELD_IDENTIFIER, sbBody);
		if (sbEnvironment != null)
			builder.addPart(ENVIRONMENT_FIELD_IDENTIFIER, sbEnvironment);
		if (sbFileName != null)
			builder.addPart(FILE_NAME_FIELD_IDENTIFIER, sbFileName);
		if (sbPreferences != null)
			builder.addPart(PREFERENCES_FIELD_IDENTIFIER, sbPreferences);
		// A log file that is null or missing on disk is left out, and the request still proceeds
		// without it.
		if (logFile != null && logFile.exists()) {
			FileBody fbLog = new FileBody(logFile, ContentType.TEXT_PLAIN);
			if (fbLog != null)
				builder.addPart(LOG_FILE_FIELD_IDENTIFIER, fbLog);
		}

		// The board is sent as raw binary under the same rule: if it is absent, the request goes
		// out without it.
		if (boardFile != null && boardFile.exists()) {
			fbBoard = new FileBody(boardFile, ContentType.DEFAULT_BINARY);
			if (fbBoard != null) {
				builder.addPart(BOARD_FILE_FIELD_IDENTIFIER, fbBoard);
			}

		}

		HttpEntity result = builder.build();
		return result;

	}

	/**
	 * Utility method to make HTTP get request. Returns the HTTP status code,
	 * or 0 if the request could not be made.
	 */
	public int get(String url, String name, String email, String body, String environment, String fileName,
			File logFile, String userAgent) {
		// Stays 0 when the request throws, which HelpThread.run treats as a failure just like a
		// non-200 status.
		int statusCode = 0;
		StringBuilder urlBuf = new StringBuilder(url);
		// Each value is URL-encoded as UTF-8 so that spaces, & and = in a description cannot break
		// the query; for example, body "a&b c" becomes body=a%26b+c.
		urlBuf.append("?" + NAME_FIELD_IDENTIFIER + "=" + URLEncoder.encode(name, StandardCharsets.UTF_8));
		urlBuf.append("&" + EMAIL_FIELD_IDENTIFIER + "=" + URLEncoder.encode(email, StandardCharsets.UTF_8));
		urlBuf.append("&" + BODY_FIELD_IDENTIFIER + "=" + URLEncoder.encode(body, StandardCharsets.UTF_8));
		urlBuf.append("&" + ENVIRONMENT_FIELD_IDENTIFIER + "=" + URLEncoder.encode(environment, StandardCharsets.UTF_8));
		urlBuf.append("&" + FILE_NAME_FIELD_IDENTIFIER + "=" + URLEncoder.encode(fileName, StandardCharsets.UTF_8));

		HttpClient httpclient = HttpClientBuilder.create().build();
		HttpGet request = new HttpGet(urlBuf.toString());
		// Same User-Agent header as in post, so the server sees the build version on both paths.
		request.addHeader(USER_AGENT_ID, userAgent);

		HttpResponse response;

		try {
			// The status code is captured before the body is read, so the result holds even if
			// reading the body fails afterwards.
			response = httpclient.execute(request);
			statusCode = response.getStatusLine().getStatusCode();
			// Reads the response body to its end; only the status code is returned to the caller.
			BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

			StringBuffer result = new StringBuffer();
			String line = "";
			while ((line = rd.readLine()) != null) {
				result.append(line);
			}

		} catch (ClientProtocolException e) {
			// Errors are only printed to stderr, and the method falls through to return 0.
			System.err.println("ClientProtocolException: " + e.getMessage());
		} catch (IOException e) {
			System.err.println("IOException: " + e.getMessage());
		}

		return statusCode;

	}

	/***
	 * Opens the dialog. Optional arguments: the help server URL and a board
	 * file.
	 */
	public static void main(String[] args) {

		// Standalone launcher: args[0] overrides the default server URL, and args[1], if present,
		// names a board file to attach.
		try {
			String url = "http://www.help-desk.example/help";
			if (args.length > 0)
				url = args[0];
			File file = null;
			if (args.length > 1) {
				file = new File(args[1]);
			}

			// Uses the constructor that takes an explicit URL, so the URL is not derived from
			// Aku.server.
			HelpDialog dialog = new HelpDialog(url, file);
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		} catch (Exception e1) {
			// Any failure while building or showing the dialog is traced and printed, not
			// rethrown.
			Aku.trace(e1);
			e1.printStackTrace();
		}

	}

	/***
	 * Utility method to make HTTP post request. Returns the HTTP status code,
	 * or 0 if the request could not be made.
	 */

	public int post(String url, String name, String email, String body, String environment, String fileName,
			File logFile, String userAgent, String preferences, File boardFile) {

		// Returned unchanged as 0 when any exception is caught below.
		int statusCode = 0;

		// Create URL Parameters from args
		HttpClient client;
		try {
			client = HttpClientBuilder.create().build();
			HttpPost post = new HttpPost(url);
			post.setHeader(USER_AGENT_ID, userAgent);
			// The multipart entity carries the text fields and any existing log and board files.
			post.setEntity(createUrlParameters(name, email, body, environment, fileName, logFile, preferences, boardFile));
			HttpResponse response = client.execute(post);
			// Only the status code decides the outcome; the body read below does not affect the
			// return value.
			statusCode = response.getStatusLine().getStatusCode();

			BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

			StringBuffer result = new StringBuffer();
			String line = "";
			while ((line = rd.readLine()) != null) {
				result.append(line);
			}

		} catch (UnsupportedEncodingException e) {
			// All three failures are logged at fine level only, so the caller sees just a 0
			// status.
			Aku.log.fine("UnsupportedEncodingException: " + e.getMessage());
		} catch (ClientProtocolException e) {
			Aku.log.fine("ClientProtocolException: " + e.getMessage());
		} catch (IOException e) {
			Aku.log.fine("IOException: " + e.getMessage());
		}

		return statusCode;

	}

	/**
	 * Create the dialog.
	 * 
	 */
	public HelpDialog(String remoteURL, File boardFile) {
		this.boardFile = boardFile;
		// The URL is explicit here, unlike the one-argument constructor.
		this.remoteURL = remoteURL;
		buildGUI();
	}

	/**
	 * Create the dialog.
	 * 
	 * @param boardFile
	 */
	public HelpDialog(File boardFile) {
		this.boardFile = boardFile;
		// Builds the URL from the application's configured server with the /help path.
		this.remoteURL = Aku.server.url("/help");
		buildGUI();
	}

	private void buildGUI() {

		// CardLayout shows the first card added, so the form is visible on open, and show switches
		// cards by name.
		layout = new CardLayout(0, 0);
		// Fixed 450x300 window; the gaps in the pending card's layout are sized for it.
		setBounds(100, 100, 450, 300);
		getContentPane().setLayout(layout);

		{// FORM
			JPanel formPanel = new JPanel();
			getContentPane().add(formPanel, PROBLEM_PANEL);
			formPanel.setLayout(new BorderLayout(0, 0));
			{
				JPanel buttonPane = new JPanel();
				formPanel.add(buttonPane, BorderLayout.SOUTH);
				buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
				JButton okButton = new JButton(SEND_ACTION);
				okButton.addActionListener(new ActionListener() {
					// Reads and trims the inputs before submit swaps to the pending card. It
					// stores name and email in prefs even if validation later fails, so the next
					// dialog pre-fills them.
					public void actionPerformed(ActionEvent e) {
						// Before showing busy indicator...get data
						String name = nameField.getText().trim();
						String email = emailField.getText().trim();
						String description = textArea.getText().trim();
						Aku.prefs.put(EMAIL_FIELD_IDENTIFIER, email);
						Aku.prefs.put(NAME_FIELD_IDENTIFIER, name);
						// Runs on the event thread; submit only switches cards and starts
						// HelpThread, so the network calls happen off this thread.
						submit(name, email, description);

					}
				});
				{
					JButton cancelButton = new JButton(CANCEL_ACTION);
					cancelButton.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							cancel();
						}
					});
					cancelButton.setActionCommand(CANCEL_ACTION);
					buttonPane.add(cancelButton);
				}
				okButton.setActionCommand("OK");
				buttonPane.add(okButton);
				// Makes Enter in the single-line fields trigger Send.
				getRootPane().setDefaultButton(okButton);
			}
			{
				{
					formPanel.add(contentPanel, BorderLayout.CENTER);
					contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
					// One growing column and seven rows; only row 5, the description area, grows
					// vertically.
					contentPanel.setLayout(new MigLayout("", "[grow]", "[][][][][][grow][]"));
					{
						JLabel lblName = new JLabel("Name");
						contentPanel.add(lblName, "cell 0 0");
					}
					{
						// Pre-filled from the value saved by the last Send, or empty if nothing
						// was stored yet.
						nameField = new JTextField(Aku.prefs.get(NAME_FIELD_IDENTIFIER, ""));
						contentPanel.add(nameField, "cell 0 1,growx");
						nameField.setColumns(10);
					}
					{
						JLabel lblEmailAddress = new JLabel("Email");
						contentPanel.add(lblEmailAddress, "cell 0 2");
					}
					{
						emailField = new JTextField(Aku.prefs.get(EMAIL_FIELD_IDENTIFIER, ""));
						contentPanel.add(emailField, "cell 0 3,growx");
						emailField.setColumns(10);
					}
					{
						JLabel lblProblemDescritpion = new JLabel("What's the problem?");
						contentPanel.add(lblProblemDescritpion, "cell 0 4");
					}
					{
						textArea = new JTextArea();
						// Wraps at word boundaries, so a long description never needs horizontal
						// scrolling.
						textArea.setLineWrap(true);
						textArea.setWrapStyleWord(true);
						JScrollPane scrollPane = new JScrollPane(textArea);
						contentPanel.add(scrollPane, "cell 0 5,grow");
					}
					{
						JLabel lblEnterAShort = new JLabel("Enter a short description of the problem.");
						lblEnterAShort.setForeground(Color.DARK_GRAY);
						lblEnterAShort.setHorizontalAlignment(SwingConstants.RIGHT);
						contentPanel.add(lblEnterAShort, "cell 0 6,alignx right");
					}
				}
			}
		}

		{// PENDING
			JPanel pendingPanel = new JPanel();
			getContentPane().add(pendingPanel, PENDING_ACTION);
			{
				progressBar = new JProgressBar();
				// Indeterminate because the HTTP calls report no progress.
				progressBar.setIndeterminate(true);
			}
			// Fixed gaps of 149 and 82 pixels place the bar near the centre of the 450x300 window.
			GroupLayout gl_pendingPanel = new GroupLayout(pendingPanel);
			gl_pendingPanel.setHorizontalGroup(gl_pendingPanel.createParallelGroup(Alignment.LEADING).addGroup(
					gl_pendingPanel.createSequentialGroup().addGap(149)
							.addComponent(progressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
									GroupLayout.PREFERRED_SIZE)
							.addContainerGap(155, Short.MAX_VALUE)));
			gl_pendingPanel.setVerticalGroup(gl_pendingPanel.createParallelGroup(Alignment.LEADING).addGroup(
					gl_pendingPanel.createSequentialGroup().addGap(82)
							.addComponent(progressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
									GroupLayout.PREFERRED_SIZE)
							.addContainerGap(176, Short.MAX_VALUE)));
			pendingPanel.setLayout(gl_pendingPanel);
		}

		{// SUCCESS
			JPanel successPanel = new JPanel();
			getContentPane().add(successPanel, SUCCESS_ACTION);
			// Fill layout that centres the thanks message, the star and the Goodbye button.
			successPanel.setLayout(new MigLayout("fill", "[307px]", "[80px]"));
			{
				JLabel lblThanksWellBe = new JLabel("Thanks! We'll be in touch shortly.");
				successPanel.add(lblThanksWellBe, "cell 0 0,alignx center,aligny center");
			}
			{
				// Visibility is set by done(), depending on the length of the description.
				star = new JLabel();
				successPanel.add(star, "cell 0 1,alignx center,aligny top");
			}
			{
				JButton doneButton = new JButton("Goodbye");
				doneButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Closes the dialog the same way Cancel does.
						cancel();
					}
				});
				successPanel.add(doneButton, "cell 0 2,alignx center");
			}
		}

		{// ERROR
			JPanel errorPanel = new JPanel();
			getContentPane().add(errorPanel, ERROR_ACTION);
			errorPanel.setLayout(new MigLayout("fill", "[]", "[][][]"));
			{
				JLabel lblNewLabel = new JLabel("Sorry, we weren't able to send your request at this time.");
				errorPanel.add(lblNewLabel, "cell 0 0,alignx center");
			}
			{
				JLabel lblPleaseTryAgain = new JLabel("Please try again or contact us at info@help-desk.example");
				errorPanel.add(lblPleaseTryAgain, "cell 0 1,alignx center");
			}
			{
				JButton btnContinue = new JButton("Continue");
				btnContinue.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Returns to the form with the typed fields still filled in, so the user
						// can retry without retyping.
						show(PROBLEM_PANEL);
					}
				});
				errorPanel.add(btnContinue, "cell 0 2,alignx center");
			}
		}

	}

	private void cancel() {
		// Hides, then disposes, releasing the window's native resources.
		setVisible(false);
		dispose();
	}

	/**
	 * Dialog should end with either a GOLD star or a normal message. This method
	 * Shows the final message, and displays a gold-start if showStar is true.
	 * 
	 * @param showStar
	 */
	private void done(boolean showStar) {
		// show gold star...
		star.setVisible(showStar);
		// Reached only after a 200 response on one of the three attempts.
		show(SUCCESS_ACTION);
	}

	/* Show FAIL (Error) dialog */
	private void fail() {
		// Reached when every attempt has returned a status other than 200.
		show(ERROR_ACTION);
	}

	/**
	 * Obtain important context information to help track errors
	 * 
	 * @return
	 */
	private String getEnvironment() {
		// The license may be null; then only the Platform and Version lines are produced. Lines
		// are joined with \n, not with the platform separator.
		License license = Aku.getLicenseManager().getLicense();
		String environment = "Platform: " + Platform.summary();
		environment += "\nVersion: " + Aku.version;
		if (license != null) {
			environment += "\nUsername: " + license.getUsername();
			environment += "\nPlan: " + license.getPlan();
			environment += "\nMachine: " + license.getMachine();
		}
		return environment;
	}

	/**
	 * Show a UI panel in the 'Card-Layout'
	 * 
	 * @param actionIndicator
	 *            The UI panel to be made visible
	 */
	private void show(String actionIndicator) {
		// Card names must match those used when the panels were added in buildGUI; an unknown name
		// switches nothing.
		layout.show(getContentPane(), actionIndicator);
	}

	/**
	 * Attempt to submit problem request.
	 * @param name -user name
	 * @param email -user email
	 * @param body user body of problem text
	 */
	private void submit(String name, String email, String body) {

		// The pending card is shown first, so it is visible while the thread works.
		show(PENDING_ACTION);

		// fileName falls back to "Unresolvable" when the canonical path throws, while logFile
		// keeps the value already obtained.
		File logFile = null;
		String fileName = "Unresolvable";
		try {
			logFile = Aku.getLogfile();
			fileName = logFile.getCanonicalPath();
		} catch (IOException e) {
			Aku.log.finest("Cannot get path from log File" + e.getMessage());
		}

		// The environment is built on the event thread. The build version string, passed next,
		// becomes the User-Agent header.
		String environment = getEnvironment();
		// Post the Problem Report from a separate thread
		new HelpThread(remoteURL, name, email, body, environment, fileName, logFile, Version.getBuildVersionDateString(),
				boardFile).start();
	}

	/**
	 * Dedicated thread to perform post/get of problem report and take
	 * appropriate action on a fail response.
	 * */

	final class HelpThread extends Thread {

		/**
		 * Descriptions of 140 characters or fewer earn the star; 200 means success, and 500 is the
		 * only status that triggers the fallback requests.
		 */
		private static final int SHORT_MESSAGE_LENGTH = 140;
		private static final int SERVER_OK = 200;
		private static final int SERVER_ERROR = 500;
		private HttpPost post;
		private String url;
		private String name;
		private String email;
		private String body;
		private String environment;
		private String fileName;
		private File logFile;
		private String userAgent;
		private File boardFile;

		public HelpThread(String url, String name, String email, String body, String environment, String fileName,
				File logFile, String userAgent, File boardFile) {
			// Copies every report value into fields so run can use them after submit returns.
			super();
			this.url = url;
			this.name = name;
			this.email = email;
			this.body = body;
			this.environment = environment;
			this.fileName = fileName;
			this.logFile = logFile;
			this.userAgent = userAgent;
			this.boardFile = boardFile;
		}

		/***
		 * Verify that all Problem Report parameters are non-empty and that a
		 * valid logFile has been identified.
		 * 
		 * @return an error message, or null if the report is complete
		 */
		private String verifyMessageParameters(String url, String name, String email, String body, String environment,
				String fileName, File logFile, String userAgent) {

			// Gathers every problem into one summary instead of stopping at the first, and returns
			// null only when the report is complete.
			String errorMessage = null;
			String tab = "    ";
			boolean goodReport = true;
			StringBuilder summary = new StringBuilder();

			// User-entered values; since submit trims them, a field of only spaces counts as
			// empty. For example, a blank name and email list "Email Address" then "Name", each
			// indented.
			String[][] reportParameters = {

			{ email, "Email Address" },

			{ body, "Problem Description" },
			{ name, "Name" }, };

			for (String[] parameterInfo : reportParameters) {
				String paramter = parameterInfo[0];
				if (paramter == null || paramter.length() == 0) {
					goodReport = false;
					summary.append(tab + parameterInfo[1] + nl);
				}
			}

			// A null or missing log file blocks sending altogether, even though
			// createUrlParameters could send the report without it.
			if (logFile == null || !logFile.exists()) {
				goodReport = false;
				summary.append("Your AKU Log file has problems. " + nl + " Please notify AKUShaper. ");
			}

			// Check program generated parameters to ensure they are non-empty.
			reportParameters = new String[][] {

			{ url, "Help Report URL" },

			{ environment, "environment" }, { fileName, "fileName" }, { userAgent, "User Agent" }, };

			// Values produced by the program. Each missing one is logged as severe and adds its
			// own instruction text, so two missing values repeat that text twice.
			for (String[] parameterInfo : reportParameters) {
				String paramter = parameterInfo[0];
				if (paramter == null || paramter.length() == 0) {
					goodReport = false;
					String state = paramter == null ? " is null" : " is empty";
					Aku.log.severe("Problem Report parameter " + parameterInfo[1] + state);
					summary.append("Error encountered creating your Problem Report. " + nl
							+ " Please email your AKU log file to AKUShaper." + nl);
					if (logFile != null) {
						summary.append("Your log file is located here: " + logFile.getAbsolutePath());
					}
				}
			}

			StringBuilder message = new StringBuilder();
			// The header lines appear only when a check failed; otherwise the message stays empty.
			if (goodReport == false) {
				message.append("Some of your Problem Report is missing." + nl);
				message.append("Please ensure the following fields are filled out:" + nl);
				message.append(summary);
			}

			// An empty message maps to null, which run reads as "proceed".
			if (message.length() != 0) {
				errorMessage = message.toString();
			}

			return errorMessage;

		}

		/**
		 * Send Problem Report to the server. If the submission is successful
		 * display a message that we'll be in touch with the user shortly. If
		 * submission fails show the error panel.
		 * */

		public void run() {

			PreferencesImportExport exporter = new PreferencesImportExport(Aku.prefs);

			// Stays null, so the first post sends no preferences part.
			String preferences = null;
			String errorMessage = verifyMessageParameters(url, name, email, body, environment, fileName, logFile,
					userAgent);
			// On invalid input the user sees the summary and returns to the form, and no request
			// is made.
			if (errorMessage != null) {

				JOptionPane.showMessageDialog(null, errorMessage, "Error", JOptionPane.ERROR_MESSAGE);
				show(PROBLEM_PANEL);
				return;

			}

			int statusCode = 0;
			Aku.log.info("Posting Problem Report to: " + url);
			// First attempt: the full multipart post, including the log and board when they exist.
			statusCode = post(url, name, email, body, environment, fileName, logFile, userAgent, preferences, boardFile);

			// Did the author include a short GOLD-STAR Message?
			boolean goldStar = body.length() <= SHORT_MESSAGE_LENGTH;

			// Set to true only by a 200 from one of the attempts. goldStar above is true for
			// bodies of 140 or fewer characters: 120 shows the star, 141 does not.
			boolean done = false;
			// Any other status, including 0 from an exception or a 404, goes to the else branch,
			// but only 500 leads to the retries.
			if (statusCode == SERVER_OK) {
				done = true;
			} else {
				Aku.log.fine("Problem report POST to " + url + " failed. Status Code =" + statusCode);

				// On a server error, try to send w/o log file and w/o board,
				// then fall back to a GET request
				if (statusCode == SERVER_ERROR) {
					// Second attempt: the same text fields without the log file, preferences or
					// board, which gives a smaller request body.
					statusCode = post(url, name, email, body, environment, fileName, null, userAgent, null, null);
					if (statusCode == SERVER_OK) {
						Aku.log.fine("Problem report POST to " + url
								+ " w/o log file succeeded. Status Code =" + statusCode);

						done = true;
					} else {
						// Last attempt: a GET with the five text fields in the query string and no
						// attachments.
						statusCode = get(url, name, email, body, environment, fileName, null, userAgent);
						if (statusCode != SERVER_OK) {
							Aku.log.fine("Problem Report GET failed. Status Code =" + statusCode);
						} else {
							Aku.log.fine("Problem Report GET succeeded. Status Code =" + statusCode);
							done = true;
						}
					}
				}
			}

			// Chooses the final card: success, with or without the star, or the error card.
			if (done) {
				done(goldStar);
			} else {
				fail();
			}
		}
	}

}
