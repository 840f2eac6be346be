package hui.surf.platform;

/**
 * Performs platform-specific tasks for Windows.
 */
public class WindowsPlatformManager implements PlatformManager {
  @Override
  public void initialize() {
  }
}
