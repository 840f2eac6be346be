/*
 * Holds a run-time environment name and compares it case-insensitively; test returns its first
 * argument only when the name is development.
 */
package hui.surf.core;

/**
 * Checks the name of the run-time environment.
 */
public class Env {
	
	private String name;
	
	public Env( String name) { this.name = name; }
	
	public boolean isDevelopment() { return name.equalsIgnoreCase( "development"); }
	public boolean isProduction() { return name.equalsIgnoreCase( "production"); } 
	
	public <T> T test( T whenDevelopment, T alternative) {
		return isDevelopment()? whenDevelopment: alternative;
	}
}
