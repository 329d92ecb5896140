/*
 * Keeps each job record as the file directory/<id>.job through JobRecord.save and load. Add,
 * cancel and remove first read the old record, then write or delete the file, then tell the
 * listeners of that id and those kept under "", passing the old and new records. The synchronized
 * methods run notification while holding the instance lock.
 */
package com.BrasaLin.Job;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

// Job records stored as files in the job data directory, with the listeners of their changes
public class JobDatabase
{
	public static final String RECORD_SUFFIX = ".job";

	protected String directory;
	protected HashMap<String, ArrayList<JobListener>> listeners = new HashMap<String, ArrayList<JobListener>>();

	public JobDatabase(String directory)
	{
		this.directory = directory;
	}

	protected String recordPath(String jobId)
	{
		return this.directory + File.separator + jobId + RECORD_SUFFIX;
	}

	public synchronized void addJob(JobRecord job) throws Exception
	{
		// This read happens before the save so that listeners receive the prior record, or null if
		// there was no file.
		JobRecord old = getJobInfo(job.getJobId());
		JobRecord.save(recordPath(job.getJobId()), job);
		notifyListeners(job.getJobId(), old, job);
	}

	public synchronized void cancelJob(JobRecord job) throws Exception
	{
		JobRecord old = getJobInfo(job.getJobId());
		// The status change is made on the caller's own object.
		job.setStatus(JobState.FinishedHalted);
		JobRecord.save(recordPath(job.getJobId()), job);
		notifyListeners(job.getJobId(), old, job);
	}

	public synchronized boolean containsJob(JobRecord job)
	{
		return new File(recordPath(job.getJobId())).exists();
	}

	public synchronized void removeJob(String jobId) throws Exception
	{
		JobRecord old = getJobInfo(jobId);
		// The result of delete is not checked, and listeners get a null new record either way.
		new File(recordPath(jobId)).delete();
		notifyListeners(jobId, old, null);
	}

	// The record of a job id or of a record file; null when there is none
	public synchronized JobRecord getJobInfo(String jobIdOrPath) throws Exception
	{
		File file = new File(recordPath(jobIdOrPath));
		// An id is tried as directory/id.job first; failing that, the argument is taken as a plain
		// path.
		if (!file.exists())
			file = new File(jobIdOrPath);
		if (!file.isFile())
			return null;
		return JobRecord.load(file.getPath());
	}

	public synchronized ArrayList<String> listJobs()
	{
		ArrayList<String> jobIds = new ArrayList<String>();
		File[] files = new File(this.directory).listFiles();
		// listFiles gives null for a missing or unreadable directory, which yields an empty list.
		if (files == null)
			return jobIds;
		for (File file : files)
		{
			String name = file.getName();
			// Only regular files count, and "x.job" yields the id "x".
			if (file.isFile() && name.endsWith(RECORD_SUFFIX))
				jobIds.add(name.substring(0, name.length() - RECORD_SUFFIX.length()));
		}
		java.util.Collections.sort(jobIds);
		return jobIds;
	}

	public synchronized ArrayList<String> findJobs(JobFilter filter) throws Exception
	{
		ArrayList<String> found = new ArrayList<String>();
		for (String jobId : listJobs())
		{
			JobRecord job = getJobInfo(jobId);
			// Files that load returns null for are skipped.
			if (job != null && filter.accept(job))
				found.add(jobId);
		}
		return found;
	}

	// Adds a listener of the job id ("" for every job)
	public synchronized void putConfig(String jobId, JobListener listener)
	{
		ArrayList<JobListener> list = this.listeners.get(jobId);
		if (list == null)
		{
			list = new ArrayList<JobListener>();
			this.listeners.put(jobId, list);
		}
		if (!list.contains(listener))
			list.add(listener);
	}

	// Adds the listener unless the job id has one already
	public synchronized boolean registerConfig(String jobId, JobListener listener)
	{
		ArrayList<JobListener> list = this.listeners.get(jobId);
		// Success needs an absent or empty list; lists emptied by dropConfig stay as keys but
		// count as free.
		if (list != null && !list.isEmpty())
			return false;
		putConfig(jobId, listener);
		return true;
	}

	public synchronized void dropConfig(JobListener listener)
	{
		for (ArrayList<JobListener> list : this.listeners.values())
			list.remove(listener);
	}

	protected void notifyListeners(String jobId, JobRecord jobOld, JobRecord jobNew)
	{
		// Copying first lets a listener change registrations during jobChanged without breaking
		// the loop.
		ArrayList<JobListener> targets = new ArrayList<JobListener>();
		if (this.listeners.containsKey(jobId))
			targets.addAll(this.listeners.get(jobId));
		// A listener registered under both the id and "" is called twice.
		if (!jobId.isEmpty() && this.listeners.containsKey(""))
			targets.addAll(this.listeners.get(""));
		for (JobListener listener : targets)
			listener.jobChanged(jobId, jobOld, jobNew);
	}
}
