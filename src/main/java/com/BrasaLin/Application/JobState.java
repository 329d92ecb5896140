package com.BrasaLin.Application;

import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.VendorInfo;

/**
 * The vendor information that LicenseManager hands to the licence with each check-out.
 */
public class JobState extends VendorInfo
{
	public JobState() throws FlexlmException
	{
		super();
	}
}
