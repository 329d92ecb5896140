/*
 * Stand-in for the FLEXlm licence library's exception (com.macrovision.flexlm), which no package
 * registry serves: the error that a refused licence check-out raises.
 */
package com.macrovision.flexlm;

public class FlexlmException extends Exception
{
	public FlexlmException( String message )
	{
		super( message );
	}
}
