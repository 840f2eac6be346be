package hui.surf.platform;

/**
 * Performs platform-specific tasks.
 */
public interface PlatformManager {
  public void initialize();
}
