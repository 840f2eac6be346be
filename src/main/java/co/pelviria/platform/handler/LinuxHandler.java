/*
 * Claims an OS name exactly equal to "linux". It calls linux(version) for any architecture, then
 * linux32 or linux64 by architecture.
 */
package co.pelviria.platform.handler;

import co.pelviria.platform.PlatformExecuter;
import co.pelviria.platform.PlatformHandler;

public class LinuxHandler extends PlatformHandler
{

	@Override
	public boolean accept(final String osName)
	{
		return osName.equals("linux");
	}

	@Override
	public boolean execute(final PlatformExecuter exec, final String osName, final String osVersion,
		final String osArch)
	{
		boolean unknown = false;
		exec.linux(osVersion);
		if (osArch.equals("i386") || osArch.equals("x86"))
		{
			exec.linux32(osVersion);
		}
		else if (osArch.equals("amd64") || osArch.equals("x86_64"))
		{
			exec.linux64(osVersion);
		}
		else
		{
			// Any other architecture, e.g. "aarch64", returns true, although linux() has already
			// been called.
			unknown = true;
		}
		return unknown;
	}
}
