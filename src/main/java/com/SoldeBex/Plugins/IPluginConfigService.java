package com.SoldeBex.Plugins;

/**
 * A configuration service that a plug-in carries.
 */
public interface IPluginConfigService {
}
