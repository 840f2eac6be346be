/*
 * Pairs an OS-name test with dispatch of platform callbacks to an executer.
 */
package co.pelviria.platform;

public abstract class PlatformHandler {

	public abstract boolean accept(String osName);

	public abstract boolean execute(PlatformExecuter exec, String osname, String osVersion, String osArch);

}
