/*
 * Clicks the main window's Echos menu items on the Swing event thread and checks that each reports
 * a missing Echos installation in a message dialog. Because that dialog is modal, the click is
 * queued, and the test thread polls for the dialog, reads its message and disposes of it so the
 * click's handler can return.
 */
package com.BrasaLin.Echos;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.BrasaLin.Windows.ApplicationFrames.MainWindow;

import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class EchosLoaderTest
{
	/**
	 * Searches every menu of the bar for an item with the exact text. getItem returns null for
	 * separators, which is why the null check comes first. If nothing matches, the test fails.
	 */
	static JMenuItem findItem(MainWindow window, String text)
	{
		for (int m = 0; m < window.getJMenuBar().getMenuCount(); m++)
		{
			JMenu menu = window.getJMenuBar().getMenu(m);
			for (int i = 0; i < menu.getItemCount(); i++)
				if (menu.getItem(i) != null && text.equals(menu.getItem(i).getText())) return menu.getItem(i);
		}
		throw new AssertionError("no menu item " + text);
	}

	/** waits for the message dialog, returns its message and closes it (on the event thread). */
	static String closeMessage() throws Exception
	{
		String[] message = new String[1];
		// Polls up to 100 times, 100 ms apart, which is about ten seconds. The click runs later on
		// the event thread, and the dialog may not be showing yet. If no dialog appears, the
		// result is null.
		for (int n = 0; n < 100 && message[0] == null; n++)
		{
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows())
				{
					if (w instanceof JDialog && w.isShowing())
					{
						// The cast expects an option-pane dialog, whose first content component is
						// the JOptionPane. The dialog is disposed as soon as its message is read.
						message[0] = String.valueOf(((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).getMessage());
						w.dispose();
					}
				}
			});
		}
		return message[0];
	}

	@Test
	public void echosWizardReportsTheMissingInstallation() throws Exception
	{
		MainWindow window = new MainWindow();
		JMenuItem item = findItem(window, "Echos values to stations...");
		// invokeLater rather than invokeAndWait: the click opens a modal dialog, which would block
		// this thread until something closed it.
		SwingUtilities.invokeLater(() -> item.doClick());
		String message = closeMessage();
		assertNotNull(message);
		assertTrue(message.contains("The Echos installation was not found"));
		// Running an empty task to completion lets the click's handler finish on the event thread
		// before the environment flag is read.
		SwingUtilities.invokeAndWait(() -> { });
		assertFalse(EchosLoader.isEnvironmentSet());
		window.dispose();
	}

	@Test
	public void echosReportGoesThroughTheLoadersCheckOfTheInstallation() throws Exception
	{
		MainWindow window = new MainWindow();
		JMenuItem item = findItem(window, "Echos report...");
		SwingUtilities.invokeLater(() -> item.doClick());
		String message = closeMessage();
		assertNotNull(message);
		assertTrue(message.contains("The Echos installation was not found"));
		window.dispose();
	}
}
