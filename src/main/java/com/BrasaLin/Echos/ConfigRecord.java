package com.BrasaLin.Echos;

/**
 * The configuration of one station: its code and position.
 */
public class ConfigRecord
{
	protected String code;
	public double x;
	public double y;
	public double z;

	public ConfigRecord(String code, double x, double y, double z)
	{
		this.code = code;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public String getCode()
	{
		return code;
	}
}
