/*
 * Opens an SqlQueryDialog on a fresh database, types four SQL commands into its field and runs
 * each through the execute button's action. It then reads the table back through the same
 * connection to check that the commands took effect.
 */
package com.BrasaLin.Windows.JDBC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.SoldeBex.Data.Table_Abstract;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcTableSource;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SqlQueryDialogTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	// the dialog shows itself from its constructor; the test finds it, runs the commands and closes it
	static SqlQueryDialog showingDialog() throws Exception
	{
		// Polls every 50 ms for up to 200 rounds, about ten seconds, for a showing SqlQueryDialog.
		for (int i = 0; i < 200; i++)
		{
			for (Window window : Window.getWindows())
				if (window instanceof SqlQueryDialog && window.isShowing())
					return (SqlQueryDialog) window;
			Thread.sleep(50);
		}
		throw new AssertionError("the dialog did not show");
	}

	@Test
	public void commandsRunOnTheDatabaseOfTheDialog() throws Exception
	{
		DatabaseConnection database = new JdbcTableSource(false, new File(folder.getRoot(), "project").getPath());
		// The dialog is built on its own thread, so the test thread can go on to find it while the
		// constructor shows it.
		Thread opener = new Thread(() -> new SqlQueryDialog("command", null, "SQL query", database));
		opener.start();
		SqlQueryDialog dialog = showingDialog();
		SwingUtilities.invokeAndWait(() -> {
			// After the update, z is 13.5 for id 1 and 15.0 for id 2, so row 1 of the ordered
			// query holds 15.0.
			for (String sql : new String[] { "CREATE TABLE heights (id INT, z DOUBLE)", "INSERT INTO heights VALUES (1, 12.5)", "INSERT INTO heights VALUES (2, 14.0)", "UPDATE heights SET z = z + 1" })
			{
				dialog.commandField.setText(sql);
				dialog.actionPerformed(new ActionEvent(dialog.executeButton, ActionEvent.ACTION_PERFORMED, ""));
			}
			dialog.dispose();
		});
		opener.join(10000);

		assertTrue(database.tableExists("heights"));
		Table_Abstract table = database.query("heights", "SELECT z FROM heights ORDER BY id", 0);
		assertEquals(2, table.row_count());
		assertEquals(15.0, table.getDouble(1, 0), 0.0);
		database.close();
	}
}
