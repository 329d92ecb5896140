/*
 * Stand-in for the FLEXlm licence library's vendor information (com.macrovision.flexlm), which no
 * package registry serves. The program subclasses it and hands it to License.
 */
package com.macrovision.flexlm;

public class VendorInfo
{
	public VendorInfo() throws FlexlmException
	{
	}
}
