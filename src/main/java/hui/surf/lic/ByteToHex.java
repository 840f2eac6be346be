package hui.surf.lic;

public class ByteToHex {

	/**
	 * @return the bytes as upper-case two-digit hex numbers joined by '-', e.g. 00-1A-2B-3C-4D-5E
	 */
	public static String convert(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			if (i > 0) sb.append('-');
			sb.append(String.format("%02X", bytes[i] & 0xFF));
		}
		return sb.toString();
	}
}
