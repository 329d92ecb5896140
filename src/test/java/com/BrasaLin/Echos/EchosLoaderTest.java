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

	/** waits for the message dialog, returns its message and closes it. */
	static String closeMessage() throws Exception
	{
		for (int n = 0; n < 100; n++)
		{
			for (Window w : Window.getWindows())
			{
				if (w instanceof JDialog && w.isShowing())
				{
					JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
					String message = String.valueOf(pane.getMessage());
					SwingUtilities.invokeAndWait(() -> w.dispose());
					return message;
				}
			}
			Thread.sleep(100);
		}
		return null;
	}

	@Test
	public void echosWizardReportsTheMissingInstallation() throws Exception
	{
		MainWindow window = new MainWindow();
		JMenuItem item = findItem(window, "Echos values to stations...");
		SwingUtilities.invokeLater(() -> item.doClick());
		String message = closeMessage();
		assertNotNull(message);
		assertTrue(message.contains("The Echos installation was not found"));
		SwingUtilities.invokeAndWait(() -> { });
		assertFalse(EchosLoader.isEnvironmentSet());
		window.dispose();
	}
}
