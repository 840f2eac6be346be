/*
 * Builds absolute server URLs by joining a relative path to a root that Aku.env.test picks: the
 * development host in development, and the production host otherwise.
 */
package hui.surf.core;

public class AkuServer
{
	private final String DEVELOPMENT_URL = "http://dev.boardtool.example";
	private final String PRODUCTION_URL = "http://www.boardtool.example";
	
	public String url( String relativeUrl)
	{
		// If relativeUrl starts with a "/", don't insert one.
		String format = relativeUrl.startsWith( "/") ? "%s%s" : "%s/%s";
		
		return String.format( format, root(), relativeUrl);
	}

	public String subscriptionUrl()
	{
		return url( "/sessions/new");
	}
	
	public String root()
	{
		return Aku.env.test( 
				DEVELOPMENT_URL, 
				PRODUCTION_URL);
	}
}
