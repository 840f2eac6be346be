/*
 * Claims any OS name starting with "windows". It calls windows(version) and then windows32 or
 * windows64 by architecture.
 */
package co.pelviria.platform.handler;

import co.pelviria.platform.PlatformExecuter;
import co.pelviria.platform.PlatformHandler;

public class WindowsHandler extends PlatformHandler
{

	@Override
	public boolean accept(final String osName)
	{
		return osName.startsWith("windows");
	}

	@Override
	public boolean execute(final PlatformExecuter exec, final String osName, final String osVersion,
		final String osArch)
	{
		boolean unknown = false;
		// The version comes from the OS name after "windows ", so "windows 10" gives "10";
		// osVersion is not used.
		final String version = osName.substring("windows ".length());
		exec.windows(version);
		// Only "x86" counts as 32-bit here, and any other unmatched architecture makes the method
		// return true.
		if (osArch.equals("x86"))
		{
			exec.windows32(version);
		}
		else if (osArch.equals("amd64") || osArch.equals("x86_64"))
		{
			exec.windows64(version);
		}
		else
		{
			unknown = true;
		}
		return unknown;
	}
}
