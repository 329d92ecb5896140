package com.BrasaLin.Windows.Refraction.DelayTime;

/**
 * Optional markers of the delay-time windows; none is set, so each lookup gives null.
 */
public class ConfigLookup
{
	public static String getMarker()
	{
		return null;
	}

	public static String getFlag()
	{
		return null;
	}

	public static String systemTag()
	{
		return null;
	}
}
