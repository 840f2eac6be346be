/*
 * Reads an input stream to its end into a byte array. The overload that runs depends on the
 * argument's declared type.
 */
package hui.surf.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {
	public static byte[] toByteArray(InputStream is) throws IOException{
		int sz = 1024;
		byte[] buf = new byte[sz];
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// Copies in 1024-byte chunks until read returns -1; a short read simply writes fewer
		// bytes.
		for(int nRead; (nRead = is.read(buf, 0, sz)) != -1;){
			os.write(buf, 0, nRead);
		}
		return os.toByteArray();
	}

	public static byte[] toByteArray(ByteArrayInputStream is) {
		// For a ByteArrayInputStream, available() is the exact count of unread bytes, so a single
		// read takes them all.
		int size = is.available();
		byte[] buf = new byte[size];
		is.read(buf,0,size);
		return buf;
	}

}
