package com.BrasaLin.Job;

// Told when a job record in the job database changes
public interface JobListener
{
	public void jobChanged(String label, JobRecord jobOld, JobRecord jobNew);
}
