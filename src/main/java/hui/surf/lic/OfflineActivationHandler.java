/*
 * Holds a main method whose body is empty, so running it performs no work.
 */
package hui.surf.lic;

public class OfflineActivationHandler {
	
	public static void main(String[] args) {
	}
	
}
