package com.BrasaLin.Windows.Refraction.DelayTime;

import static org.junit.Assert.assertArrayEquals;

import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.DelayTime.DelayTimeProcessorTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DelayTimePanelTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void eachRowCountsThePicksOfTheReceivers() throws Exception
	{
		// two shots at the line's ends, nine receivers: picks beyond 100 m give two receivers 1, two 1 and five 2 picks
		RefractionContext.openProject(DelayTimeProcessorTest.createProject(folder.newFolder("line")));

		DelayTimePanel panel = new DelayTimePanel();

		assertArrayEquals(new int[] { 0, 4, 5 }, panel.rows.get(0).histogram.result.counts);
	}
}
