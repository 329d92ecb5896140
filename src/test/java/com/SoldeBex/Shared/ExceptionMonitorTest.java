/*
 * Checks that the shared exception monitor keeps each added exception in order and appends its
 * message to a log file. Because the instance is shared, the test compares against the entry count
 * it finds before adding, and clearPath resets the log path after each test so the path does not
 * carry over to other tests.
 */
package com.SoldeBex.Shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExceptionMonitorTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void clearPath() {
		ExceptionMonitor.instance().setPath(null);
	}

	@Test
	public void keepsEachExceptionAndAppendsItToTheLog() throws Exception {
		File log = new File(folder.getRoot(), "exceptions.log");
		ExceptionMonitor.instance().setPath(log.getPath());
		int before = ExceptionMonitor.instance().getEntries().size();
		Exception first = new IllegalStateException("first failure");
		ExceptionMonitor.add(first);
		ExceptionMonitor.add(new IllegalArgumentException("second failure"));

		assertEquals(before + 2, ExceptionMonitor.instance().getEntries().size());
		// The stored entry holds the same exception object that was added.
		assertSame(first, ExceptionMonitor.instance().getEntries().get(before).exception);
		String text = new String(Files.readAllBytes(log.toPath()));
		// The log keeps the order in which the exceptions were added.
		assertTrue(text.indexOf("first failure") < text.indexOf("second failure"));
	}
}
