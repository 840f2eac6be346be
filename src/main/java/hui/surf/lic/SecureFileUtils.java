package hui.surf.lic;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class SecureFileUtils {

	// Silently write a file.
	public static boolean WriteToFile(File actFile, String output) {
		
		// What we'll return at the end.
		boolean result = false;
		
		// Our writer.
		BufferedWriter writer = null;
		
		try {
			
			// Create the writer.
			writer = new BufferedWriter(new FileWriter(actFile));
				
			// Write to the file.
			writer.write(EncryptString(output));
						
			// Done!
			result = true;
				
		} catch (IOException e) {
			// Error. Result will remain false.
		} finally {
			
			try {
				
				if (writer != null) {
					writer.close();
				}
				
			} catch (IOException e) {
				
			}
			
		}

		return result;
		
	}
	
	// Currently returns the input unchanged.
	private static String EncryptString(String inputValue) {
		return inputValue;
	}

}
