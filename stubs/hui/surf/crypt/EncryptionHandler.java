/*
 * Stand-in for the vendor's licence-file cipher and licence signature check (hui.surf.crypt.EncryptionHandler),
 * which is not part of the sources and whose key material does not ship. Encrypt/Decrypt are a keyless,
 * reversible encoding (Base64 of the UTF-8 text) so that License.write and License.parse round-trip; they protect
 * nothing. authenticateSignature cannot verify a signature without the vendor's key, so it always refuses: a
 * licence that is not pre-authenticated by the server is never authentic here.
 */
package hui.surf.crypt;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class EncryptionHandler {

	public static String Encrypt(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	public static String Decrypt(String text) {
		return new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8);
	}

	public static boolean authenticateSignature(String checksum, String signature) {
		return false;
	}
}
