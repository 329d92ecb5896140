/*
 * Builds a delay time panel on a generated project and checks the pick count histogram of its
 * first row. It then clicks the panel's add button, opened through the main window's menu, and
 * waits on the context's actions before reading the receiver delays.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.Pecos;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.DelayTime.DelayTimeProcessorTest;
import com.BrasaLin.Windows.ApplicationFrames.MainWindow;

import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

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

		// counts[k] is the number of receivers with k picks: none with 0, four with 1 and five
		// with 2.
		assertArrayEquals(new int[] { 0, 4, 5 }, panel.rows.get(0).histogram.result.counts);
	}

	@Test
	public void theAddButtonRunsTheDelayTimesOfThePicks() throws Exception
	{
		RefractionContext context = RefractionContext.openProject(DelayTimeProcessorTest.createProject(folder.newFolder("line")));
		SwingUtilities.invokeAndWait(() -> {
			MainWindow window = new MainWindow();
			DelayTimeMenuTest.findMenu(window.getJMenuBar()).panelItem.doClick();
			JTabbedPane tabs = window.getTabs();
			((DelayTimePanel) tabs.getComponentAt(tabs.getTabCount() - 1)).addButton.doClick();
			window.dispose();
		});
		// The add button's work can still be running after the invokeAndWait block ends, so the
		// test waits for the context's actions before reading the table.
		context.getActions().waitFor();

		Table_Abstract receivers = context.receiverTable();
		assertEquals(DelayTimeProcessorTest.DELAY, receivers.getDouble(4, receivers.column_indexOfColumn(Pecos.getColNameDT(1))), 0.01);
	}
}
