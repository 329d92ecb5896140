/*
 * Runs a job on its own thread and saves its record twice: as Working with a start time before
 * execute, then with its final status and end time after cleanup.
 */
package com.BrasaLin.Job;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.Date;

// Thread that runs a job and keeps its record file up to date
public class JobRunner extends Thread
{
	protected BaseJob job;
	protected JobRecord record;
	protected String recordPath;

	public JobRunner(BaseJob job, ParameterTree parameters, JobRecord record, String recordPath)
	{
		this.job = job;
		this.record = record;
		this.recordPath = recordPath;
		job.setParameters(parameters);
	}

	@Override
	public void run()
	{
		try
		{
			this.record.startTime = new Date();
			this.record.setStatus(JobState.Working);
			JobRecord.save(this.recordPath, this.record);
			try
			{
				this.job.execute();
				// A job that returns after a stop request counts as halted, not succeeded; only
				// this path marks the record complete.
				this.record.setStatus(this.job.isStopRequested() ? JobState.FinishedHalted : JobState.FinishedSuccess);
				this.record.setComplete(true);
			}
			catch (Exception e)
			{
				this.record.setError(e);
				this.record.setStatus(JobState.FinishedFailure);
			}
			// Runs after success or failure, but if it throws, the final save is skipped.
			this.job.cleanup();
			this.record.setEndTime(new Date());
			this.record.setLastModified(new Date());
			JobRecord.save(this.recordPath, this.record);
		}
		catch (Exception e)
		{
			// Also reached when the first save fails, and then the job never executes.
			ExceptionMonitor.add(e);
		}
	}
}
