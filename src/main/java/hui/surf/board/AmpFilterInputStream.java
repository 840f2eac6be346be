/*
 * Input filter for Shape3D XML files, which can hold a bare '&' in names and comments: an '&' that does not
 * start an entity or character reference ("&name;", "&#123;", "&#x1F;") is passed on as "&amp;", so the
 * XML parser accepts the file. All other bytes pass unchanged.
 */
package hui.surf.board;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

public class AmpFilterInputStream extends FilterInputStream {

	private static final int MAX_REFERENCE = 32;

	private final byte[] pending = new byte[MAX_REFERENCE + 8];
	private int pendingPos = 0;
	private int pendingLen = 0;

	public AmpFilterInputStream(InputStream in) {
		super(new PushbackInputStream(in, 1));
	}

	@Override
	public int read() throws IOException {
		if (pendingPos < pendingLen)
			return pending[pendingPos++] & 0xff;
		int c = in.read();
		if (c != '&')
			return c;

		// collect the reference that may follow, up to its ';'
		byte[] ref = new byte[MAX_REFERENCE + 1];
		int n = 0;
		boolean terminated = false;
		while (n < MAX_REFERENCE) {
			int d = in.read();
			if (d == -1)
				break;
			if (d == ';') {
				ref[n++] = (byte) d;
				terminated = true;
				break;
			}
			if (Character.isLetterOrDigit(d) || d == '#' || d == '_' || d == '-' || d == '.') {
				ref[n++] = (byte) d;
			} else {
				((PushbackInputStream) in).unread(d);
				break;
			}
		}
		pendingPos = 0;
		pendingLen = 0;
		if (!(terminated && isReference(ref, n - 1))) {
			pending[pendingLen++] = 'a';
			pending[pendingLen++] = 'm';
			pending[pendingLen++] = 'p';
			pending[pendingLen++] = ';';
		}
		System.arraycopy(ref, 0, pending, pendingLen, n);
		pendingLen += n;
		return '&';
	}

	/** Whether ref[0..len) is an entity name, "#digits" or "#xhexdigits". */
	private static boolean isReference(byte[] ref, int len) {
		if (len <= 0)
			return false;
		if (ref[0] == '#') {
			boolean hex = len > 1 && (ref[1] == 'x' || ref[1] == 'X');
			int start = hex ? 2 : 1;
			if (start >= len)
				return false;
			for (int i = start; i < len; i++) {
				if (!(hex ? Character.digit(ref[i], 16) >= 0 : Character.isDigit(ref[i])))
					return false;
			}
			return true;
		}
		if (!Character.isLetter(ref[0]) && ref[0] != '_')
			return false;
		for (int i = 1; i < len; i++) {
			if (ref[i] == '#')
				return false;
		}
		return true;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (len == 0)
			return 0;
		int c = read();
		if (c == -1)
			return -1;
		b[off] = (byte) c;
		int n = 1;
		while (n < len && (pendingPos < pendingLen || in.available() > 0)) {
			c = read();
			if (c == -1)
				break;
			b[off + n++] = (byte) c;
		}
		return n;
	}

	@Override
	public long skip(long n) throws IOException {
		long skipped = 0;
		while (skipped < n && read() != -1)
			skipped++;
		return skipped;
	}

	@Override
	public int available() throws IOException {
		return (pendingLen - pendingPos) + in.available();
	}

	@Override
	public boolean markSupported() {
		return false;
	}
}
