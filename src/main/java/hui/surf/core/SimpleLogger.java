/*
 * Writes plain lines to a file in the user's home directory and can replay that file into a
 * java.util.logging Logger. The file is opened and truncated in the constructor, log writes
 * through a PrintWriter until close, and after close logging does nothing.
 */
package hui.surf.core;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A basic class that can log to a file.
 * One instance of the class can be used to log to one file.
 * By default 'flush' is not invoked automatically.
 */
public class SimpleLogger
	{
	public static final String DEFAULT_FILENAME = "aku.debug";
	
	/**
	 * Created when the class loads, so loading this class truncates aku.debug in the home
	 * directory.
	 */
	public static SimpleLogger sl = new SimpleLogger(DEFAULT_FILENAME, false);

	private PrintWriter writer      = null;

	private boolean alwaysFlush = false;

	
	private File filename; ///< The name of the logging file

	private Level defaultLevel = Level.FINE; 
	
	public SimpleLogger(String filename)
		{
		// The field holds the relocated file in the home directory, not the name passed in.
		this.filename = init(new File(filename));
		}
	public SimpleLogger(String filename, boolean alwaysFlush)
		{
		this.alwaysFlush = alwaysFlush;
		this.filename = init(new File(filename));
		}

	/**
	 * Delete this logger's file.
	 */
	public void delete()
		{
		if (filename.exists())
			filename.delete();
		}


	/** 
	 * Close the log file.
	 */
	public void close()
		{
		if (writer != null)
			{
			writer.flush();
			writer.close();
			}
		
		writer = null;
		}


	
	public void copyToLogger(Logger logger)
		{
		Scanner scanner = null;
		
		try
			{			
			// Reads from disk, so lines still buffered in the writer are missed unless flushed;
			// each line is logged at FINE.
			scanner = new Scanner(filename);
			while (scanner.hasNext())
				{
				String line = scanner.nextLine();
				logger.log(defaultLevel, line);
				}
			}
		catch (FileNotFoundException e)
			{
			System.err.println("SimpleLogger::copyToLogger: error:" + e.getLocalizedMessage());
			}
		
		if (scanner != null)
			scanner.close();
		}


	public void log(String msg)
		{
		// Null after close or when the file could not be opened, so calls then do nothing.
		if (writer != null)
			{
			
			writer.println(msg);
			if (alwaysFlush)
				writer.flush();
			}
		

		}


	@Override
	public String toString()
		{
		return "SimpleLogger:: " + filename.toString();
		}

	
	private File init(File filename)
		{
		// Only the name part of the argument is kept; "logs/x.txt" becomes x.txt in user.home.
		File userHomeDir = new File(System.getProperty("user.home")); 

		// =====================================
		// Change the filename to user's home directory
		// =====================================
		File file = new File(userHomeDir , filename.getName());;
	
		try
			{
			// Opening truncates any existing file, so each logger starts with an empty file.
			FileOutputStream f = new FileOutputStream(file);
			writer = new PrintWriter(f);
			}
		catch (FileNotFoundException e)
			{
			// Logging stays disabled if the file cannot be opened.
			}
	
		return file;
		}

	private static void copyStartupLogToStandardLogger()
		{
		}
		
	}
