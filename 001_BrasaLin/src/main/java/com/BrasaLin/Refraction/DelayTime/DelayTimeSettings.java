package com.BrasaLin.Refraction.DelayTime;

/**
 * The delay times the delay-time processing of the project works with.
 */
public class DelayTimeSettings
{
	protected DelayTimeData data = new DelayTimeData();

	public DelayTimeData getDelayTimeData()
	{
		return this.data;
	}

	public void setData(DelayTimeData data)
	{
		this.data = (data == null) ? new DelayTimeData() : data;
	}
}
