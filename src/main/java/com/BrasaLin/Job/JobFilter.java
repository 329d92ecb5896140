package com.BrasaLin.Job;

// Selects job records in JobDatabase.findJobs
public interface JobFilter
{
	public boolean accept(JobRecord job);
}
