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
}
