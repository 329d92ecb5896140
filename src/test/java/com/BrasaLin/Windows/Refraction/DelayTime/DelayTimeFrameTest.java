/*
 * Opens a project with a two-line delay time file, opens the delay time frame from the main
 * window's picks item, clicks apply and answers the two questions that follow. It then checks that
 * delay times from the file reached the shot and receiver tables. The click runs later on the
 * event thread because the questions are modal and would hold the test thread, while answer polls
 * the open windows from the test thread meanwhile.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.Pecos;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.DelayTime.DelayTimeProcessorTest;
import com.BrasaLin.Windows.ApplicationFrames.MainWindow;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.PrintWriter;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DelayTimeFrameTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Depth-first search of the component tree that returns the first JOptionPane found, or null.
	 */
	protected static JOptionPane findPane(Component component)
	{
		if (component instanceof JOptionPane)
			return (JOptionPane) component;
		if (component instanceof Container)
			for (Component child : ((Container) component).getComponents())
			{
				JOptionPane pane = findPane(child);
				if (pane != null)
					return pane;
			}
		return null;
	}

	// answers the next question that shows
	protected static void answer(int value) throws Exception
	{
		// Polls up to 200 times with 50 ms pauses, about ten seconds, for a showing window that
		// holds an option pane.
		for (int i = 0; i < 200; i++)
		{
			for (Window shown : Window.getWindows())
			{
				JOptionPane pane = shown.isShowing() ? findPane(shown) : null;
				if (pane != null)
				{
					// Setting the pane's value closes its modal dialog and makes the pending
					// question return that answer.
					SwingUtilities.invokeAndWait(() -> pane.setValue(value));
					return;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no question showed");
	}

	@After
	public void close() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			for (Window shown : Window.getWindows())
				shown.dispose();
		});
	}

	@Test
	public void appliedDelayTimesOfThePicksViewReachTheStationTables() throws Exception
	{
		File path = new File(DelayTimeProcessorTest.createProject(folder.newFolder("line")));
		try (PrintWriter writer = new PrintWriter(new File(path, RefractionContext.DELAY_TIME_FILE)))
		{
			writer.println("100 4.0 9.0");
			writer.println("101 5.0 10.0");
		}
		RefractionContext context = RefractionContext.openProject(path.getPath());
		MainWindow[] window = new MainWindow[1];
		SwingUtilities.invokeAndWait(() -> window[0] = new MainWindow());
		DelayTimeFrame frame = DelayTimeToolsTest.open(DelayTimeMenuTest.findMenu(window[0].getJMenuBar()).picksItem, DelayTimeFrame.class);
		assertTrue(frame.applyButton.isEnabled());

		SwingUtilities.invokeLater(frame.applyButton::doClick);
		answer(JOptionPane.YES_OPTION);
		answer(JOptionPane.NO_OPTION);
		// Waits up to five seconds for the frame to close after the answers, before the tables are
		// read.
		for (int i = 0; i < 100 && frame.isShowing(); i++)
			Thread.sleep(50);

		Table_Abstract shots = context.shotTable();
		assertEquals(10.0, shots.getDouble(1, shots.column_indexOfColumn(Pecos.getColNameDT(2))), 0.0);
		Table_Abstract receivers = context.receiverTable();
		assertEquals(4.0, receivers.getDouble(0, receivers.column_indexOfColumn(Pecos.getColNameDT(1))), 0.0);
	}
}
