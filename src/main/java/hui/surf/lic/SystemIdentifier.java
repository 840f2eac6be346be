package hui.surf.lic;

import co.pelviria.platform.Platform;
import co.pelviria.platform.PlatformExecuter;

import hui.surf.core.Aku;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Scanner;

/**
 * Identify a host.  Find something to uniquely identify a system.
 */
public class SystemIdentifier {
	private static final String LOCALHOST_DOMAIN_NOT_SET_REPLACEMENT = "localhost.domain_not_set.invalid";

	private static String motherboard = null;
	
	private static String mac = null;
	
	private static String hostname = null;
	
	private static String username = null;
	
	private static boolean badHostLogged = false;
	
	/**
	 * Individually gather the various types
	 * of identification.  Each  call is independent of each other
	 */
	public static void identify() {
		getMotherboard();
		getMac();
		getHostname();
		getUsername();
	}
	
	/**
	 * Depending on the platform, return the most appropriate, least
	 * likely to change identifier.
	 * 
	 * @return a fingerprint of the machine
	 */	
	public static String getFingerprint() {
		identify();
		String fingerprint = null;
		if( motherboard != null ) {
			fingerprint = motherboard;
			
		} else if( mac != null ) {
			fingerprint = hostname + "-" + mac;

		} else if( hostname != null ) {
			fingerprint = hostname;

		} else {
			fingerprint = username;
		}
		
		return fingerprint;
	}
	
	/**
	 * @return a unique, hardware-specific serial number for the motherboard
	 *         or null if unable to read it
	 */
	public static String getMotherboard() {
		motherboard = null;
		
		Platform.execute( new PlatformExecuter() {
			public void windows( String name ) {
				try {
					String command[] = { "wmic", "bios", "get", "serialnumber" };
					Process wmic = Runtime.getRuntime().exec( command );
					wmic.getOutputStream().close();
					Scanner scanner = new Scanner( wmic.getInputStream() );
					scanner.next();
					motherboard = scanner.next().trim();					
				} catch ( Exception ex ) {
					Aku.trace( ex, "Unable to identify motherboard" );
				}
			
			}
			
			public void mac( String name ) {
				ProcessBuilder pb = new ProcessBuilder( "bash", "-c", "ioreg -l | awk '/IOPlatformSerialNumber/ { print $4;}'" );
				pb.redirectErrorStream( true );
				try {
					Process p = pb.start();
			
					BufferedReader rd = new BufferedReader( new InputStreamReader( p.getInputStream() ) );
					motherboard = rd.readLine().trim().replace( "\"", "" );
					
					p.getInputStream().close();
					p.getOutputStream().close();
					p.getErrorStream().close();
				} catch ( Exception ex ) {
					Aku.log.info( "Unable to identify motherboard: " + ex.getMessage() );
				}
			}
			
			public void linux( String name ) {
			}
			
		});
		
		return motherboard;
	}
	
	/**
	 * @return the current user's hostname
	 *         or a placeholder name if unable to read it
	 */
	public static String getHostname() {
		hostname = null;
		
		try {
			hostname = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			hostname = LOCALHOST_DOMAIN_NOT_SET_REPLACEMENT;
			if (! badHostLogged) {
				Aku.trace(e, "Unable to identify hostname. Substituting: " + hostname);
				Aku.log.fine("SystemIdentifier.getHostname()=" + hostname);
				badHostLogged = true;
			}
		}
		
		return hostname;
	}
	
	/**
	 * @return the current user's username
	 *         or null if unable to read it
	 */	
	public static String getUsername() {
		username = System.getProperty( "user.name" );
		return username;
	}

	/**
	 * @return the current user's mac addresses, separated by commas, or an empty string if none were found
	 */	
	public static String getMac() {
		mac = "";
		
		try {
			Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
			int found = 0;
			while( en.hasMoreElements() ) {
				NetworkInterface ni = en.nextElement();
				byte bytes[] = ni.getHardwareAddress();
				
				if( bytes != null ) {
					String mac_of_interface = ByteToHex.convert( bytes );
					
					// skip this virtual device address
					if( mac_of_interface.compareTo( "00-00-00-00-00-00-00-E0" ) != 0) {
						if( found > 0 ) {
							mac = mac + ",";
						}
						mac = mac + mac_of_interface;
						found++;
					}
				}
			}
		} catch( Exception ex ) {
			Aku.trace( ex );
			ex.printStackTrace();
		}
		
		return mac;
	}

	/**
	 * Match to this computer
	 * 
	 * @param sys.  the system identifier
	 * 
	 * @return true if this system identifier identifies this machine.
	 */
	public static boolean is( String sys ) {
		return ( sys != null && ! sys.trim().isEmpty() && sys.equals( getFingerprint() ) );
	}
	
	/**
	 * Print what it is
	 * 
	 * @param args
	 */
	public static void main( String[] args ) {
		System.err.println( "motherboard is " + getMotherboard() );
		System.err.println( "hostname is " + getHostname() );		
		System.err.println( "mac is " + getMac() );
		String fingerprint = getFingerprint();
		System.err.println( "fingerprint is " + fingerprint );
		System.err.println( "target? " + is(fingerprint) );
	}	
}
