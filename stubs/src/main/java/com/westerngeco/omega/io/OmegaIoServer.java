/*
 * Stand-in for the Omega I/O server (com.westerngeco.omega.io), which no package registry serves.
 * The licence can be checked through its configuration; there is no such server here, so the
 * configuration check always refuses.
 */
package com.westerngeco.omega.io;

import com.SoldeBex.Plugins.IPluginConfigService;

public class OmegaIoServer implements IPluginConfigService
{
	public boolean checkConfig()
	{
		return false;
	}
}
