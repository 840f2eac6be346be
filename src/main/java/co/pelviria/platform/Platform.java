package co.pelviria.platform;

import co.pelviria.platform.handler.LinuxHandler;
import co.pelviria.platform.handler.MacHandler;
import co.pelviria.platform.handler.WindowsHandler;

/**
 * The operating system the program runs on, from the os.name, os.version and os.arch
 * properties. execute hands a PlatformExecuter to the handler that accepts the system;
 * when none does, or the handler does not know the architecture, the executer's unknown is called.
 */
public class Platform {

	private static final PlatformHandler[] HANDLERS = { new MacHandler(), new LinuxHandler(), new WindowsHandler() };

	private static String osName() {
		return System.getProperty("os.name", "").toLowerCase();
	}

	public static boolean isMac() {
		return osName().startsWith("mac");
	}

	public static boolean isWindows() {
		return osName().startsWith("windows");
	}

	public static boolean isLinux() {
		return osName().equals("linux");
	}

	public static String summary() {
		return System.getProperty("os.name") + " " + System.getProperty("os.version") + " ("
				+ System.getProperty("os.arch") + ")";
	}

	public static void execute(PlatformExecuter exec) {
		String name = osName();
		String version = System.getProperty("os.version", "");
		String arch = System.getProperty("os.arch", "").toLowerCase();
		for (PlatformHandler handler : HANDLERS) {
			if (handler.accept(name)) {
				if (handler.execute(exec, name, version, arch))
					exec.unknown(name, version, arch);
				return;
			}
		}
		exec.unknown(name, version, arch);
	}
}
