/*
 * Declares one callback per platform family and architecture variant, each with an empty body, so
 * a subclass overrides only the cases it needs. Handlers call a family method first and then, for
 * a recognised architecture, a 32- or 64-bit one, passing the version string.
 */
package co.pelviria.platform;

public abstract class PlatformExecuter {

	/**
	 * This is the only callback that also receives the OS name and architecture; the others get
	 * the version alone.
	 */
	public void unknown(final String name, final String version, final String arch) {
	}

	public void mac(final String version) {
	}

	public void macOS(final String version) {
	}

	public void macOSX(final String version) {
	}

	public void macPowerPC(final String version) {
	}

	public void mac32(final String version) {
	}

	public void mac64(final String version) {
	}

	public void windows(final String version) {
	}

	public void windows32(final String version) {
	}

	public void windows64(final String version) {
	}

	public void linux(final String version) {
	}

	public void linux32(final String version) {
	}

	public void linux64(final String version) {
	}

	public void linuxARMv6(final String version) {
	}

	public void linuxARMv6hf(final String version) {
	}

	public void android(final String version) {
	}

	public void androidARMv6(final String version) {
	}

}
