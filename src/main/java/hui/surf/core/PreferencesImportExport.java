/*
 * Moves the entries of one java.util.prefs node to and from a JSON file through Swing dialogs.
 * Export reads every key of the node, builds a flat JSON object of string values and breaks it
 * after each comma. Import parses a file with json-simple and writes each scalar value back as a
 * string. The file choosers share a static last directory, and only a chosen import file updates
 * it, so export dialogs open where the last import was picked. Failures are reported by a log
 * entry or an error dialog and are never thrown to the caller.
 */
package hui.surf.core;

import hui.surf.editor.mach.MSSValueNames;
import hui.surf.settings.MSSMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Set;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class PreferencesImportExport
	{
	private static final String SPACE = " ";

	private static final String FILENAME_EXTENSION = "jsn";

	/**
	 * Static, so the remembered directory is shared by every instance for the life of the JVM.
	 */
	private static File	lastSavedDir = null; 	///< Remember the last directory an import file was selected from.

	public static int mssFileFormatVersion = 1;

	/**
	 * The newline string for the current platform
	 */
	private final static String NEWLINE = System.getProperty("line.separator");

	private final static String QUOTE = "\"";

	/**
	 * Makes the choosers show files ending in "jsn" by default; the user can still switch the
	 * filter and pick any file.
	 */
	private  FileNameExtensionFilter	jsnFileFilter 	= new FileNameExtensionFilter("JSON File", FILENAME_EXTENSION);


	/**
	 * The node read on export and written on import; only its own keys are handled, not those of
	 * child nodes.
	 */
	private Preferences					prefs;

	public PreferencesImportExport(Preferences prefs)
		{
		this.prefs = prefs;
		}

	/**
	 * Remove all user preferences.
	 *
	 * @see java.util.prefs.Preferences
	 */
	public void clear()
		{
		try
			{
			// showConfirmDialog returns YES_OPTION, NO_OPTION or CLOSED_OPTION; closing the dialog
			// matches neither branch and leaves the preferences untouched.
			int result = JOptionPane.showConfirmDialog(null, "Confirm deletion of ALL Aku User Preferences.", 
						 "Confirm" , JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE); 
			
			if (result == JOptionPane.NO_OPTION)
				{

				}
			
			else if (result == JOptionPane.OK_OPTION)
				{
				// OK_OPTION and YES_OPTION share the value 0 in JOptionPane, so a Yes answer
				// reaches this call, which removes every key of this node.
				prefs.clear();
				}
			
			} 
		catch (BackingStoreException e)
			{
			Aku.log.warning("Unable to clear preferences: " + e.getLocalizedMessage());
			}

		}


	/**
	 * Returns true with no dialog when the file is null or does not exist yet; for an existing
	 * file only Yes counts, so No, Cancel or closing the dialog stop the export.
	 */
	private boolean confirmWrite(File file)
		{
		int result = JOptionPane.YES_OPTION;
		
		if (file != null && file.exists())
			result = JOptionPane.showConfirmDialog(null, "Overwrite file \"" + file.getName() + "\" ?") ;
		
		return result == JOptionPane.YES_OPTION;
		}	
	
	private void error(String msg)
			{			
			JOptionPane.showMessageDialog(null, msg, "Import Error ", JOptionPane.ERROR_MESSAGE);
			}
		

	/**
	 * Export all preferences in JSON format.
	 *
	 * @see java.util.prefs.Preferences
	 */
	public void exportPreferences()
		{
		// Null means the chooser was cancelled; confirmWrite lets null through, so the null check
		// below is what ends the export in that case.
		File	file = selectExportFile();
		
		// ================================
		// Check if write is to be allowed
		// ================================
		if (!confirmWrite(file))
			return;
		
		// ======================
		// Now, attempt to write
		// =====================
		if (file != null)
			try
				{
				PrintStream ps = new PrintStream(file);
				// The stream overload builds and writes the JSON; this method only opens and
				// closes the file around it.
				exportPreferences(ps);
				ps.close();
				}
			catch (FileNotFoundException e)
				{
				Aku.log.warning("Cannot find export preferences file: " + file);
				}
		}
		
	public String exportPreferencesAsString()
		{
		 JSONObject obj = new JSONObject();
		 
		 String s = null;
		 
		 try
			{
			for (String key : prefs.keys())
				{
				// Every value is exported as a JSON string, because Preferences stores strings; a
				// stored 3 is written as "3".
				obj.put(key, prefs.get(key, null));
				}
			s = obj.toJSONString();
			// replaceAll takes a regex, but a comma has no special meaning in one; the result puts
			// one entry per line, e.g. {"a":"1","b":"2"} gets a line break after "1",.
			s =  s.replaceAll(",", "," + NEWLINE);
			}
		 catch (BackingStoreException e)
			{
			Aku.log.warning("Unable to load preference keys: " + e.getLocalizedMessage());
			}
		 
		 return s;
		}
		
		/**
		 * Export all preferences in JSON format.
		 *
		 * @see java.util.prefs.Preferences
		 */
		public void exportPreferences(PrintStream ps)
			{
			 JSONObject obj = new JSONObject();
			 
			 try
				{
				// Same JSON building as exportPreferencesAsString, written straight to the stream;
				// the stream is flushed here, but the caller owns it and closes it.
				for (String key : prefs.keys())
					{
					obj.put(key, prefs.get(key, null));
					}
				String s = obj.toJSONString();
				s =  s.replaceAll(",", "," + NEWLINE);
				ps.print(s);
				ps.flush();
				}
			 catch (BackingStoreException e)
				{
				Aku.log.warning("Unable to load preference keys: " + e.getLocalizedMessage());
				}
			}
		 
	/**
	 * Import preferences from JSON format.
	 *
	 * @see java.util.prefs.Preferences
	 */
	public void	importPreferences()
		{
		// Choosing a file also records its parent as lastSavedDir for the next chooser.
		File file = selectImportFile();
		JSONObject obj = null;
		
		if (file != null)
			try
				{
				BufferedReader br = new BufferedReader(new FileReader(file));

				JSONParser parser = new JSONParser();
				Object json;
				try
					{
					json =parser.parse(br);
					}
				finally
					{
					br.close();
					}
				
				// The top level must be a JSON object; an array or bare value is only logged, and
				// nothing is imported.
				if (json instanceof JSONObject)
					obj = (JSONObject)json;
				else
					{
					Aku.log.severe("Parse of import file \"" + file + "\" failed to create JSONObject");
					}
				
				if (obj != null)
					importPreferences(obj);
				
				}
			
			catch (FileNotFoundException e1)
				{
				Aku.log.warning("Cannot find import preferences file: " + file);								
				}
			catch (IOException e1)
				{
				Aku.log.warning("Cannot read from  import preferences file: " + file);								
				}
			
			catch (ParseException e)
				{	
				// Only parse errors get a dialog; missing or unreadable files are only logged.
				String msg = "Cannot parse MSS file: " + file;
				JOptionPane.showMessageDialog(null, msg, "Preferences Import Error", JOptionPane.ERROR_MESSAGE);
				Aku.log.severe(msg);
				}
			
		}
		
	/**
	 * Import preferences from a JSON representation.
	 *
	 * @see java.util.prefs.Preferences
	 */
	public void	importPreferences(JSONObject obj)
		{
		// Keys are added or overwritten; existing keys absent from the JSON stay as they are.
		// json-simple yields String, Double, Long or Boolean for scalars, each stored through
		// toString, e.g. 3 becomes "3", 2.5 becomes "2.5" and true becomes "true"; null values,
		// arrays and nested objects are skipped.
		for(String key : (Set<String>)obj.keySet())
			{
			Object v = obj.get(key);
			if (v instanceof String)
				{
				String sv = (String)v;
				prefs.put(key, sv);
				}
			
			else if (v instanceof Double)
				{
				Double dv = (Double)v;
				prefs.put(key, dv.toString());
				}
			
			else if (v instanceof Long)
				{
				Long lv = (Long)v;
				prefs.put(key, lv.toString());
				}
			
			else if (v instanceof Boolean)
				{
				Boolean bv = (Boolean)v;
				prefs.put(key, bv.toString());
				}
			}
		
		}
		
	/**
	 * @return the selected File object, or null if none was chosen
	 */
	private File selectExportFile()
		{	
		File	selFile = null;
		
		// =====================
		// Select file following
		//    standard idiom
		// =====================
		JFileChooser fc = lastSavedDir == null ? new JFileChooser() : new JFileChooser(lastSavedDir);
		fc.setFileFilter(jsnFileFilter);	

		// showDialog labels the approve button with the given text; any result other than
		// approval, such as cancel or an error, returns null.
		int returnVal = fc.showDialog(null, "Export Preferences");
		if (returnVal == JFileChooser.APPROVE_OPTION)
			{
			selFile = fc.getSelectedFile();
			}

		return selFile;
		}	
	
	/**
	 * @return a File object, updates lastSavedDir if needed
	 */
	private File selectImportFile()
		{	
		File	selFile = null;
		
		// =====================
		// Select file following
		//    standard idiom
		// =====================
		JFileChooser fc = lastSavedDir == null ? new JFileChooser() : new JFileChooser(lastSavedDir);
		fc.setFileFilter(jsnFileFilter);	
		
		int returnVal = fc.showOpenDialog(null);
		if (returnVal == JFileChooser.APPROVE_OPTION)
			{
			selFile = fc.getSelectedFile();			
			// Only import updates the remembered directory; export reads it but never changes it.
			lastSavedDir = selFile.getParentFile();			
			}
		return selFile;
		}	
		
	// ======================================================================
	/**
	 *  Return an MSS map from the values element of the JSON map; an error
	 *  is displayed if that element is missing.
	 * 
	 * @param mssJSON	JSON MSS map
	 * 
	 * @return an MSS map from the JSON map, empty if the values could not be found
	 */
	private MSSMap toMSSPanelMap(JSONObject mssJSON)
		{	
		// Stays empty if the values element is missing or is not a JSON object; only the missing
		// case shows an error dialog.
		MSSMap	map = new MSSMap();

		String valKey =	MSSValueNames.MssValues.key();
		
		// =================================================================
		// Report an error if this MSS object doesn't have a 'values' element
		// ================================================================
		if (!mssJSON.containsKey(valKey))
			{
			error("JSON Preferences values group lacks a " + 
						QUOTE + valKey + QUOTE + " element." );						
			}
		
		else
			{
			Object obj = mssJSON.get(valKey);

			if (obj instanceof JSONObject)
				{
				JSONObject jObj = (JSONObject)obj;
				
				for(String key : (Set<String>)jObj.keySet())
					{
					// Values are copied as parsed, so numbers stay Long or Double rather than
					// strings.
					map.put(key, jObj.get(key));
					}
				}
			}
		
		return map;
		}			
	}
