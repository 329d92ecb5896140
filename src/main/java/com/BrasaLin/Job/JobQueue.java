package com.BrasaLin.Job;

import java.util.ArrayList;

// The started job runners
public class JobQueue
{
	protected ArrayList<JobRunner> runners = new ArrayList<JobRunner>();

	public synchronized void addRunner(JobRunner runner)
	{
		for (int i = this.runners.size() - 1; i >= 0; i--)
			if (!this.runners.get(i).isAlive())
				this.runners.remove(i);
		this.runners.add(runner);
	}

	// Asks the running job of the job id to stop
	public synchronized void stopJob(String jobId)
	{
		for (JobRunner runner : this.runners)
			if (runner.record.getJobId().equals(jobId))
				runner.job.setStopRequested(true);
	}
}
