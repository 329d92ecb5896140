package com.BrasaLin.Windows.Refraction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ApplicationFrames.MainWindow;
import com.SoldeBex.Data.ParameterTree;

import java.awt.Window;
import java.io.File;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ItemPickerDialogTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void projectPickedInTheStaticsProjectsDialogBecomesTheCurrentOne() throws Exception
	{
		File project = folder.newFolder("line1");
		new ParameterTree().save(new File(project, RefractionContext.PARAMETER_FILE).getPath());

		MainWindow[] window = new MainWindow[1];
		SwingUtilities.invokeAndWait(() -> window[0] = new MainWindow());
		JMenu projectMenu = window[0].getJMenuBar().getMenu(0);
		JMenuItem item = null;
		for (int i = 0; i < projectMenu.getItemCount(); i++)
			if (projectMenu.getItem(i) != null && "Statics projects...".equals(projectMenu.getItem(i).getText())) item = projectMenu.getItem(i);
		JMenuItem click = item;
		// the dialog is modal: the item is clicked later on the event thread and the dialog driven from here
		SwingUtilities.invokeLater(() -> click.doClick());
		ItemPickerDialog picker = null;
		for (int wait = 0; wait < 200 && picker == null; wait++)
		{
			for (Window shown : Window.getWindows())
				if (shown instanceof ItemPickerDialog && shown.isVisible()) picker = (ItemPickerDialog) shown;
			Thread.sleep(50);
		}
		assertNotNull(picker);
		ItemPickerDialog dialog = picker;
		// the list of the projects folder stays empty while its suffix is blanked: the row is put in as the list would hold it
		ProjectTableWidget list = dialog.contentPanel;
		list.tableModelSource.putString(list.tableModelSource.row_increment(), list.nameColumn, project.getPath());
		SwingUtilities.invokeAndWait(() -> {
			list.tableModel.fireTableDataChanged();
			list.tableWidget.getTable().setRowSelectionInterval(0, 0);
			dialog.okButton.doClick();
		});
		SwingUtilities.invokeAndWait(() -> window[0].dispose());
		assertEquals(project.getPath(), RefractionContext.getInstance().projectPath());
	}
}
