/*
 * Tests the job manager singleton, its database and the job runner thread, each test working in a
 * fresh temporary folder. One test takes a record through submit, read-back, cancel and remove,
 * and watches a change listener and a table model follow each step. Another checks that a listener
 * key can be held by only one listener at a time. The last two start jobs on runner threads and
 * read the outcome back from the record the runner writes. Tests that use the manager must call
 * setHomeOverride before submitting, because the database is cleared before each test.
 */
package com.BrasaLin.Job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.SoldeBex.Data.ParameterTree;

import java.util.ArrayList;
import java.util.Date;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JobDatabaseTest
{
	/**
	 * JUnit creates this folder before each test and deletes it afterwards, so record and
	 * parameter files never leak between tests.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	// the manager keeps its database: each test starts one in its own folder
	@Before
	public void newDatabase()
	{
		JobManager.getInstance().database = null;
	}

	@Test
	public void recordWrittenAndReadBack() throws Exception
	{
		JobManager manager = JobManager.getInstance();
		manager.setHomeOverride(folder.getRoot().getPath());
		ArrayList<String> changed = new ArrayList<String>();
		// The listener under the empty key collects the label of every change; the test expects
		// three calls, one each for submit, cancel and remove.
		manager.putJobConfig("", (label, jobOld, jobNew) -> changed.add(label));
		// The model is built before the submit, and its row count is checked as the database
		// changes: 1 row after submit, 0 after remove.
		JobTableModel table = new JobTableModel();

		JobRecord job = new JobRecord();
		job.setLabel("statics run");
		job.setStatus(JobState.Working);
		job.setMessage("layer 2", new Date());
		job.setScoreAndTime(42.0, new Date(5000));
		// Stores one sample with value 20 at position 10, read back below as the first sample's
		// value.
		job.addSample(10, 20);
		manager.submitJob(job);

		assertEquals(1, manager.listJobs().size());
		// listJobs yields ids that getJobInfo accepts, the same kind of value as job.getJobId().
		JobRecord read = manager.getJobInfo(manager.listJobs().get(0));
		assertEquals(job.getJobId(), read.getJobId());
		assertEquals("statics run", read.getLabel());
		assertEquals(JobState.Working, read.getStatus());
		assertEquals("layer 2", read.getMessage());
		assertEquals(42.0, read.getScore(), 0.0);
		assertEquals(20, read.getSamples().get(0).value);
		assertTrue(manager.hasJob(job));
		// The label the listener receives is the job id, not the record's label "statics run".
		assertEquals(job.getJobId(), changed.get(0));
		assertEquals(1, table.getRowCount());
		assertEquals("statics run", table.getValueAt(0, 0));

		// The job was never started, yet cancelling still moves its stored status to
		// FinishedHalted.
		manager.cancelJob(job);
		assertEquals(JobState.FinishedHalted, manager.getJobInfo(job.getJobId()).getStatus());
		assertEquals(1, manager.findJobs(j -> j.getStatus() == JobState.FinishedHalted).size());
		assertEquals(0, manager.findJobs(j -> j.getStatus() == JobState.Working).size());

		manager.removeJob(job.getJobId());
		assertFalse(manager.hasJob(job));
		assertNull(manager.getJobInfo(job.getJobId()));
		// Three changes so far: submit, cancel and remove.
		assertEquals(3, changed.size());
		assertEquals(0, table.getRowCount());
	}

	@Test
	public void registerConfigKeepsTheFirstListener()
	{
		JobDatabase database = new JobDatabase(folder.getRoot().getPath());
		JobListener first = (label, jobOld, jobNew) -> { };
		assertTrue(database.registerConfig("a", first));
		// A second listener under a key already taken is refused with false.
		assertFalse(database.registerConfig("a", (label, jobOld, jobNew) -> { }));
		// Dropping the first listener frees the key "a" for a new registration.
		database.dropConfig(first);
		assertTrue(database.registerConfig("a", first));
	}

	/**
	 * Fails with "no input" when fail is set; otherwise it throws unless the parameter "steps" is
	 * 3, so a success proves the runner passed the parameters on.
	 */
	static class CountingJob extends BaseJob
	{
		boolean fail;
		public String getTitle() { return "count"; }
		public void execute() throws Exception
		{
			if (fail)
				throw new Exception("no input");
			if (getParameters().int_get("steps", 0) != 3)
				throw new Exception("parameters not passed");
		}
		public void cleanup() { }
	}

	/**
	 * Loops in 10 ms steps until a stop is requested, so it ends only when the job is cancelled;
	 * its class name is what startJob is given.
	 */
	public static class WaitingJob extends BaseJob
	{
		public String getTitle() { return "wait"; }
		public void execute() throws Exception
		{
			while (!isStopRequested())
				Thread.sleep(10);
		}
		public void cleanup() { }
	}

	@Test
	public void aStartedJobStopsWhenCancelledAndItsRecordSaysSo() throws Exception
	{
		JobManager manager = JobManager.getInstance();
		manager.setHomeOverride(folder.getRoot().getPath());
		JobRecord job = new JobRecord();
		manager.submitJob(job);
		// An empty parameter tree is saved at the job's parameter path before the job starts.
		new ParameterTree().save(manager.getParamPath(job.getJobId()));

		manager.startJob(job.getJobId(), WaitingJob.class.getName());
		// The last runner in the queue is taken as the one just started.
		JobRunner runner = manager.getQueue().runners.get(manager.getQueue().runners.size() - 1);
		// the runner's first write of the record is awaited: two writes of one record at once collide
		JobRecord started = null;
		// Polls up to 200 times at 50 ms, about 10 s in all, until the stored status reads
		// Working.
		for (int wait = 0; wait < 200 && (started == null || started.getStatus() != JobState.Working); wait++)
		{
			Thread.sleep(50);
			started = manager.getJobInfo(job.getJobId());
		}
		manager.cancelJob(job);
		// Waits at most 10000 ms for the runner thread to end after the cancel.
		runner.join(10000);
		assertFalse(runner.isAlive());
		JobRecord record = manager.getJobInfo(job.getJobId());
		assertEquals(JobState.FinishedHalted, record.getStatus());
		assertTrue(record.isComplete());
	}

	@Test
	public void runnerRecordsTheOutcome() throws Exception
	{
		ParameterTree parameters = new ParameterTree();
		parameters.int_put("steps", 3);
		// The runner writes its record to this file, and the test reads it back with
		// JobRecord.load.
		String path = folder.getRoot().getPath() + "/run.job";

		JobRunner runner = new JobRunner(new CountingJob(), parameters, new JobRecord(), path);
		runner.start();
		runner.join();
		JobRecord done = JobRecord.load(path);
		assertNotNull(done);
		assertEquals(JobState.FinishedSuccess, done.getStatus());
		assertTrue(done.isComplete());

		CountingJob failing = new CountingJob();
		failing.fail = true;
		// The same path is reused, so the failing run overwrites the first run's record.
		runner = new JobRunner(failing, parameters, new JobRecord(), path);
		runner.start();
		runner.join();
		done = JobRecord.load(path);
		assertEquals(JobState.FinishedFailure, done.getStatus());
		// The exception thrown by execute is kept in the record with its message.
		assertEquals("no input", done.getError().getMessage());
	}
}
