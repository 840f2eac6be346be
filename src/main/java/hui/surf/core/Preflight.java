/*
 * Checks the host operating system, JVM architecture and required libraries before the program
 * relies on them. Each check is a non-static inner test class, built by initTests in a fixed order
 * and holding its own message buffer. runPreflightTests calls passed() on each test, then
 * getMessage(), and joins the messages of failed tests. Library checks only try to load named
 * classes through a class loader; platform checks read system properties. In verbose mode each
 * test prints its name, status fragments and verdict on one line; otherwise only the returned
 * string carries the results.
 */
package hui.surf.core;

import java.util.Vector;

/**
 * Check for supported platforms and required libraries.
 *
 */
public class Preflight
{
	public static final String NL = System.getProperty("line.separator");
	
	/**
	 * Printed before the Passed or Failed word in verbose mode, after the test name and any status
	 * text the test wrote.
	 */
	public static final String TEST_RESULT_IN_PROGRESS_STRING = " ... ";
	
	/**
	 *	Current tests to run.
	 */
	Vector<PreflightTest> preflightTests = new Vector<PreflightTest>();
	
	/**
	 * Copied into each test when initTests builds it, so changing it later has no effect on tests
	 * already created.
	 */
	private boolean verbose = false;
	
	
	/**
	 * Runs the whole suite twice, quiet then verbose, and prints the failure text to standard
	 * error; when every test passes that text is empty, so only a blank line appears.
	 */
	public static void main(String[] args)
		{
		boolean verbose = false;
		Preflight preflight = new Preflight(verbose);
		
		System.out.println("Running Pre-Flight tests verbose = " + verbose );
		String out =preflight.runPreflightTests();
		
		if (out != null)
			System.err.println(out);
				
		System.out.println();

		verbose = true;
		
		System.out.println("Running Pre-Flight tests verbose = " + verbose );
		out =new Preflight(verbose).runPreflightTests();
		
		if (out != null)
			System.err.println(out);
		}
	
	/**
	 * Construct a Preflight tester with the default level of verbosity.
	 */
	public Preflight() 
		{
		this.initTests();
		}
	
	/**
	 * Construct a Preflight tester.
	 * @param verbose - if false little output will be displayed
	 */
	public Preflight(boolean verbose) 
		{
		// Must be set before initTests, because each test copies the flag in its constructor.
		this.verbose = verbose;
		this.initTests();
		}
	
	/**
	 * Create a list of tests to be run.
	 */
	private void initTests()
		{
		// Tests are run and reported in the order they are added here.
		preflightTests.add(new SupportedOperatingSystemTest(verbose));
		preflightTests.add(new JVMTest(verbose));
		preflightTests.add(new SunDataModelTest(verbose));
		preflightTests.add(new GroovyXMLNode(verbose));
		preflightTests.add(new JoglTest(verbose));
		preflightTests.add(new GleemTest(verbose));
		}
	
	/**
	 * Run the pre-flight test suite.
	 * @return an empty string if all the tests are passed, 
	 * else the error messages of all failed tests
	 */
	public String runPreflightTests()
		{
		// Failure texts of separate tests are joined by NL, as are the lines inside one test's
		// message.
		StringBuilder errorMessage = new StringBuilder();
		int numTests = preflightTests.size();
		
		if (verbose)
			System.out.println("Running " + numTests + " Pre-Flight test(s)");
		
		
		for (PreflightTest test : preflightTests)
			{
			if (verbose)
				System.out.print("Running test: " + test.getName());

			String passInFailMsg = TEST_RESULT_IN_PROGRESS_STRING;
			boolean  passed = test.passed();
			// Read after passed(), because the test fills its message while it runs.
			String testFailMsg =  test.getMessage();
			
			if (!passed && testFailMsg != null)
				{
				// Only add to the error string if the test fails.
				if (errorMessage.length() > 0)
					errorMessage.append(NL);
				errorMessage.append(testFailMsg);
				}
			
			if (verbose)
				{
				// The word follows from whether getMessage returned null, not from the passed
				// flag.
				passInFailMsg +=  ( testFailMsg == null ? "Passed.": "Failed.");
				System.out.println(passInFailMsg);
				}
			
			}
		// An empty string when every test passed.
		return errorMessage.toString();
		}

	
	/**
	 * Fails if any of the listed GLEEM classes cannot be found by the test's class loader.
	 */
	public class GleemTest
	extends PreflightTestImpl
	{

	private String testName = "GLEEM Test"; ///< The name of the test
	
	public GleemTest(boolean verbose)
		{
		super("GLEEM Test", verbose);
		}

	@Override
	public boolean passed() 
		{
		String classNames[] = new String[] 
				 {
				 "ext.gleem.Manip",
				 "ext.gleem.ManipManager",
				 "ext.gleem.ManipMotionListener",
				 "ext.gleem.linalg.MathUtil",
				 "ext.gleem.linalg.Vec3f"
				 };
		
		boolean didPass = true;
		StringBuilder msg = new StringBuilder();
		
		// Every class is checked with no early exit, so one run reports all missing names; e.g.
		// two of five absent gives two lines and a false result.
		for(String className : classNames)
			{
			boolean classPresent = canLoadClass(className);
			
			if (!classPresent)
				{
				String classMsg = " [Missing Class \""  + className + "\"] " ;
				statusMessage(classMsg);
				msg.append(classMsg + NL);
				}
			
			// Becomes false at the first missing class and stays false for the rest of the loop.
			didPass &= classPresent;
			}
		
		// Appended once, after the loop, so all missing classes form a single failure entry.
		if (!didPass)
			appendMessage(msg.toString());
		
		return didPass;
		}
	
	}
	
	/**
	 * Same missing-class check as GleemTest, over the JOGL and GLUT classes listed below.
	 */
	public class JoglTest
	extends PreflightTestImpl
	{

	public JoglTest(boolean verbose)
		{
		super("JOGL Test", verbose);
		}

	@Override
	public boolean passed() 
		{
		String classNames[] = new String[] 
				 {
				 "javax.media.opengl.GL2",
				 "javax.media.opengl.GLAutoDrawable",
				 "javax.media.opengl.GLCapabilities",
				 "javax.media.opengl.GLEventListener",
				 "javax.media.opengl.GLProfile",
				 "javax.media.opengl.awt.AWTGLAutoDrawable",
				 "javax.media.opengl.awt.GLCanvas",
				 "javax.media.opengl.glu.GLU",
				 "javax.media.opengl.glu.GLUquadric",
				 "com.jogamp.opengl.util.gl2.GLUT"
				 };
		
		boolean didPass = true;
		StringBuilder msg = new StringBuilder();
		
		for(String className : classNames)
			{
			boolean classPresent = canLoadClass(className);
			
			if (!classPresent)
				{
				String classMsg = " [Missing Class \""  + className + "\"] " ;
				statusMessage(classMsg);
				msg.append(classMsg + NL);
				}
			
			didPass &= classPresent;
			}
		
		if (!didPass)
			appendMessage(msg.toString());
		
		return didPass;
		}
	
	}

	/**
	 * Same missing-class check, over the Groovy Node, NodeList and XmlParser classes.
	 */
	public class GroovyXMLNode
	extends PreflightTestImpl
	{

	public GroovyXMLNode(boolean verbose)
		{
		super("Groovy XML Parser Test", verbose);
		}

	@Override
	public boolean passed() 
		{
		String nodeClassNames[] = new String[] 
				 {
				 "groovy.util.Node",
				 "groovy.util.NodeList",
				 "groovy.util.XmlParser",
				 };
		
		boolean didPass = true;
		StringBuilder msg = new StringBuilder();
		
		for(String className : nodeClassNames)
			{
			boolean classPresent = canLoadClass(className);
			
			if (!classPresent)
				{
				String classMsg = " [Missing Class \""  + className + "\"] " ;
				statusMessage(classMsg);
				msg.append(classMsg + NL);
				}
			
			didPass &= classPresent;
			}
		
		if (!didPass)
			appendMessage(msg.toString());
		
		return didPass;
		}
	
	}

	public class SunDataModelTest
	extends PreflightTestImpl
	{

	public SunDataModelTest(boolean verbose)
		{
		super("Sun Data Model Test", verbose);
		}

	@Override
	public boolean passed() 
		{
		boolean didPass = false;
		// This property gives the JVM's data model width, e.g. "64" passes and "32" fails.
		String dataModel = System.getProperty("sun.arch.data.model");
		
		if (dataModel.toLowerCase().contains("64"))
			{
			didPass = true;
			}
		
		String archMsg = " [dataModel = \"" + dataModel + "\"] ";
		// Printed only in verbose mode, before the verdict word.
		statusMessage(archMsg);
		
		// If the test did not pass, create a message as to the
		// reason for failure.
		if (!didPass)
			appendMessage("Unsupported SunDataModel : " + dataModel);
		
		return didPass;
		}
	
	}

	public class SupportedOperatingSystemTest
	extends PreflightTestImpl
	{

	public SupportedOperatingSystemTest(boolean verbose)
		{
		super("Supported Operating System Test", verbose);
		}

	@Override
	public boolean passed() 
		{
		boolean didPass = false;
		String os = System.getProperty("os.name");
		String osLower = os.toLowerCase();
		
		// Prefix match on the lowercased name: "Windows 10" and "Mac OS X" pass, "SunOS" fails.
		if (osLower.startsWith("mac os") || osLower.startsWith("darwin")||
			osLower.startsWith("windows") ||
			osLower.startsWith("linux"))
			{
			didPass = true;
			}
		
		String osMsg = " [os = \"" + os + "\"] ";
		statusMessage(osMsg);
		
		// If the OS does not pass, create a message as to the
		// reason for failure.
		if (!didPass)
			appendMessage("Unsupported Operating System : " + os);
		
		return didPass;
		}
	
	}
	
	/**
	 * Shared base for the tests: holds the name, the verbose flag and a message buffer that grows
	 * with each failed run.
	 */
	public abstract class PreflightTestImpl
	implements PreflightTest
	{
	
	/**
	 * Never cleared, so calling passed() twice on a failing test appends the failure text twice.
	 */
	protected StringBuilder message = new StringBuilder();
	private String name = "Unnamed Test";
	protected boolean verbose = false;
	
	public PreflightTestImpl(String name, boolean verbose)
		{
		this.verbose = verbose;
		this.name = name;
		}
	
	protected void appendMessage(String m)
		{
		// NL goes only between entries, so a single failure has no leading separator.
		if (message.length() > 0)
			message.append(NL + m);
		else
			message.append(m);
		}
	
	public String getMessage() 
		{
		// Null means no failure text; runPreflightTests relies on this to choose Passed or Failed.
		return message.length() > 0 ? message.toString() : null;
		}
	
	public String getName()
		{
		return name;
		}

	abstract public boolean passed() ;



	public void setName(String name)
		{
		this.name = name;
		}
	
	public void statusMessage(String msg)
		{
		// Prints without a newline, so status fragments stay on the line that shows the test's
		// name.
		if (verbose)
			System.out.print(msg);
		}
	
	/**
	 * Attempt to load class. If a ClassNotFoundException is thrown during the loadClass 
	 * this class does not exist and can't be loaded.
	 * @param className - a fully qualified class name to be tested.
	 */
	protected boolean canLoadClass(String className) 
		{
		boolean found = false;
		// Uses the loader of the concrete test class, so the check sees the same classpath as this
		// code.
		ClassLoader loader  = this.getClass().getClassLoader();
		
		try {
			// ClassLoader.loadClass does not run static initializers, so a present class is found
			// without being initialized. Only ClassNotFoundException is caught; other linkage
			// errors reach the caller.
			Class c = loader.loadClass(className);
			found = true;
			}
		catch (ClassNotFoundException e)
			{
			// If the class is already loaded by this ClassLoader
	        // it returns the cached version, or will throw if it does
	        // not exist.
			}
		
		return found;
		}
	}
	
	/**
	 * Implements a preflight / installation / set up test to make sure the Aku
	 * has all of the necessary resources available.
	 *
	 */
	
	private interface PreflightTest
	{
	/**
	 * @return -  a verbose error message, null if no error.
	 */
	String getMessage();
	
	/**
	 * @return the name of the preflight test.
	 */
	String getName();
	
	/**
	 * If this method returns false the subsequent calls to 
	 * get Message may return a error message. 
	 * @return true if the test passed, else false.
	 */
	boolean passed() ;
	
	
	/**
	 * Print a message to standard output stream.
	 * @param msg - the message to be printed to stdout.
	 */
	void statusMessage(String msg);
	}

	
	public class JVMTest
	extends PreflightTestImpl
	{

	public JVMTest(boolean verbose)
		{
		super("Java Virtual Machine Test", verbose);
		}

	@Override
	public boolean passed() 
		{
		boolean didPass = false;
		// os.arch names the JVM's architecture, e.g. "amd64" or "x86_64" passes while "x86" or
		// "aarch64" fails.
		String arch = System.getProperty("os.arch");
		String archLower = arch.toLowerCase();
		
		if (archLower.contains("x86_64") || 
			archLower.contains("linux")  || 
			archLower.contains("amd64") ||
			archLower.contains("x86_64"))
			{
			didPass = true;
			}
		
		String archMsg = " [arch = \"" + arch + "\"] ";
		statusMessage(archMsg);
		
		// If the test did not pass, create a message as to the
		// reason for failure.
		if (!didPass)
			appendMessage("Unsupported JVM architecture: " + arch);
		
		return didPass;
		}
	}
	
}
