package hui.surf.lic;

import hui.surf.core.Aku;
import hui.surf.util.Timestamp;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.logging.Level;

/**
 * <p>Access to the remote license server.</p>
 */

public class LicenseServer {
	
	private static String mErrorMsg = null;

	public static final String SERVER_ROOT = Aku.server.root();
	public static final String ABOUT_URL = SERVER_ROOT+"/";
	public static final String PURCHASE_URL = SERVER_ROOT+"/register";
	public static final String HELP_URL = SERVER_ROOT+"/help";
	public static final String ACTIVATION_URL = SERVER_ROOT+"/software/licenses";
	
	/**
	 * Authenticate a username and password with the remote server.
	 * 
	 * @param username
	 * @param password
	 * 
	 * @return result of the license activation attempt
	 */
	public static ActivationAttempt authenticate( String username, String password ) {
		return authenticate(username, password, false);
	}

	/**
	 * Authenticate a username and password with the remote server.  If
	 * reissue is true, the server is asked to reissue the license.
	 * 
	 * @param username
	 * @param password
	 * @param reissue license may be re-issued
	 * 
	 * @return result of the license activation attempt
	 */
	public static ActivationAttempt authenticate( String username, String password, boolean reissue ) {
		ActivationAttempt attempt = new ActivationAttempt();
		attempt.success = false;
		String fingerprint = null;
		
		try {
			String version = Aku.version;
			fingerprint = SystemIdentifier.getFingerprint();
			String alias = SystemIdentifier.getHostname();
			if( fingerprint == null ) {
				attempt.message = "Unable to identify system";
			} else {
				username = URLEncoder.encode( username, "UTF-8" );
				password = URLEncoder.encode( password, "UTF-8" );
				fingerprint = URLEncoder.encode( fingerprint, "UTF-8" );
				alias = URLEncoder.encode( alias, "UTF-8" );
				version = URLEncoder.encode( version, "UTF-8" );
				String url = LicenseServer.ACTIVATION_URL+"/"+username+"?password="+password+"&system="+fingerprint+"&alias="+alias+"&time="+Timestamp.now() + "&version="+version;
				if( reissue ) {
					url += "&r=1";
				}
				Aku.log.info("Requesting license " + url.replaceAll("password=.*?&", "password=[FILTERED]&"));
				attempt.fetch( url );
			}
			
		} catch (IOException ioex) {
			Aku.log.warning( "Unable to reach server" );
			attempt.message = "Unable to reach server. Are you connected to the internet?";
		} catch (Exception ex) {
			Aku.log.log(Level.SEVERE, "Unable to download license: " + ex.getMessage(), ex );
			attempt.message = "Error reading license from server: " + ex.getMessage();
		}
		
		if( ! attempt.success ) {
			Aku.log.info( "Failed to download license. " + attempt.message );
		}

		return attempt;
	}

	/**
	 * @return the error message
	 */
	public static String GetErrorMessage() {
		return mErrorMsg;
	}

	/**
	 * Make sure authentication is working
	 * 
	 * @param args
	 */
	public static void main( String[] args ) {
		ActivationAttempt attempt = LicenseServer.authenticate( "demo-user", "pass" );
		if( attempt.success ) {
			@SuppressWarnings("unused")
			boolean success = attempt.license.isAuthentic();
		} else {
			System.err.println( attempt.message );
		}
	}
}
