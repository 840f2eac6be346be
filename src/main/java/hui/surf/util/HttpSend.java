/*
 * Sends a set of properties to a fixed servlet address as an HTTP GET query string. sendInfo
 * encodes them with toEncodedString, opens the connection and closes the response unread.
 */
package hui.surf.util;

import hui.surf.core.Aku;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Properties;

/**
 * HttpSend sends properties to the info servlet.
 */
public class HttpSend {

  // What to send to the servlet.
  private static final String servletAddr = "http://www.servlet.example/getparameters.html";
  private static final String emailRelayServletAddr = "http://www.servlet.example/getparameters.html";
      
  /**
   * Send the properties to the info servlet.
   * @param properties the properties if any
   * @return always null
   */
  public static InputStream sendInfo(Properties properties) {
    try {
      URL url = new URL(servletAddr);
      String substring = "";
      if (properties != null) {
        // Null properties send the bare address; an empty set still appends a lone '?'.
        substring = "?"+toEncodedString(properties);
      }
      String q01 = url.toExternalForm()+substring;
      URL urlNew = new URL(q01);
  
      URLConnection servletConnection = urlNew.openConnection();
      // Caching is off so each call reaches the server.
      servletConnection.setUseCaches(false);
  
      // Connect and read response
      servletConnection.connect();
      // Requesting the input stream makes the request go out; the response body is discarded.
      servletConnection.getInputStream().close();
  
      return null;
    } catch (IOException e) {
      // URL and network failures are logged, not thrown, so the caller gets null either way.
      Aku.log.info("Unable to send properties to info servlet : "+e.getLocalizedMessage());
      return null;
    }
  }
   
  public boolean relayFile(Properties properties, File jarFile) throws IOException {
    URL url = new URL(emailRelayServletAddr);
    URLConnection servletConnection = url.openConnection();
    servletConnection.setDoInput(true);
    servletConnection.setDoOutput(true);
    servletConnection.setUseCaches(false);
    
    
    return false;
  }

  private static String toEncodedString(Properties properties) throws UnsupportedEncodingException {
    StringBuffer buf = new StringBuffer();
    Enumeration<?> names = properties.propertyNames();
    while (names.hasMoreElements()) {
      String name = (String) names.nextElement();
      String value = properties.getProperty(name);
      // Names and values are form-encoded as UTF-8 and pairs are joined with '&', e.g. a=1 and b=x
      // y give a=1&b=x+y, in propertyNames order.
      if (value != null) buf.append(URLEncoder.encode(name, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8"));
      if (names.hasMoreElements())
        buf.append("&");
    }
    return buf.toString();
  }
  
}
