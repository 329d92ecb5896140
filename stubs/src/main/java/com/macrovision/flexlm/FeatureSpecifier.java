/*
 * Stand-in for the FLEXlm licence library's feature specifier (com.macrovision.flexlm), which no
 * package registry serves: a licensed feature's name and version.
 */
package com.macrovision.flexlm;

public class FeatureSpecifier
{
	private final String version;

	public FeatureSpecifier( String name, String version )
	{
		this.version = version;
	}

	public String getVersion()
	{
		return version;
	}
}
