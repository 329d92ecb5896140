/*
 * Stand-in for the native Echos seismic data library (its JNI wrapper classes), which cannot be had
 * here. The result code and message of a library call.
 */
package com.BrasaLin.Echos;

public class Result
{
	protected int code;
	protected String message;

	public Result(int code, String message)
	{
		this.code = code;
		this.message = message;
	}

	public int getCode() { return code; }

	public String getMessage() { return message; }
}
