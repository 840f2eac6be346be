/*
 * Handles macOS for Platform: accept matches lowercased names starting with "mac", and execute
 * always calls exec.mac, then macOSX or macOS, then at most one architecture callback. It returns
 * true when no architecture test fits, so Platform then calls exec.unknown.
 */
package co.pelviria.platform.handler;

import co.pelviria.platform.PlatformExecuter;
import co.pelviria.platform.PlatformHandler;

public class MacHandler extends PlatformHandler
{

	@Override
	public boolean accept(final String osName)
	{
		return osName.startsWith("mac");
	}

	@Override
	public boolean execute(final PlatformExecuter exec, final String osName, final String osVersion,
		final String osArch)
	{
		boolean unknown = false;
		exec.mac(osVersion);
		if (osName.startsWith("mac os x"))
		{
			exec.macOSX(osVersion);
		}
		else
		{
			exec.macOS(osVersion);
		}
		// Platform lowercases osArch, so the exact matches below compare lowercase names.
		if (osArch.startsWith("ppc"))
		{
			exec.macPowerPC(osVersion);
		}
		else if (osArch.equals("i386") || osArch.equals("x86"))
		{
			exec.mac32(osVersion);
		}
		else if (osArch.equals("amd64") || osArch.equals("x86_64") || osArch.equals("aarch64"))
		{
			exec.mac64(osVersion);
		}
		else
		{
			unknown = true;
		}
		return unknown;
	}
}
