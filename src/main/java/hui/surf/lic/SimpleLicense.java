/*
 * Plain holder of public string fields describing one license, with no behaviour or checks.
 */
package hui.surf.lic;

public class SimpleLicense {
	
	public String username;
	public String password;
	public String name;
	public String plan;
	public String system;
	public String machine;
	public String features;
	public String activatedAt;
	public String expiresAt;
	public String checksum;
	public String signature;

}
