package com.BrasaLin.Job;

// A (time, value) pair of a job's progress history
public class Sample
{
	public long time;
	public long value;

	public Sample(long time, long value)
	{
		this.time = time;
		this.value = value;
	}
}
