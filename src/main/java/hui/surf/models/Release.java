/*
 * Describes one release and links to its downloads page entry by version.
 */
package hui.surf.models;

import hui.surf.core.Aku;

public class Release {
  public String version;
  public String summary;

  public String getUrl() {
    return Aku.server.url("/downloads#" + version);
  }
}
