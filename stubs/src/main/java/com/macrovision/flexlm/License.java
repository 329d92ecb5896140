/*
 * Stand-in for the FLEXlm licence library's licence (com.macrovision.flexlm), which no package
 * registry serves. There is no licence server here: every check-out is refused with a
 * FlexlmException.
 */
package com.macrovision.flexlm;

public class License
{
	private final FeatureSpecifier featureSpecifier;
	private final String licenseSource;

	public License( FeatureSpecifier featureSpecifier, String licenseSource, VendorInfo vendorInfo, Object options )
	{
		this.featureSpecifier = featureSpecifier;
		this.licenseSource = licenseSource;
	}

	public boolean checkout( int count ) throws FlexlmException
	{
		throw new FlexlmException( "No licence server is available here (licence source: " + licenseSource + ")" );
	}

	public FeatureSpecifier getFeatureSpecifier()
	{
		return featureSpecifier;
	}

	public License getLicenseSource()
	{
		return this;
	}

	public String getName()
	{
		return licenseSource;
	}
}
