/*
 * Gives the source panel of a TableEditorPane a column layout file and a text file, runs the load,
 * and checks the rows it parses. It then reassigns a field to a column by clicking a text cell,
 * and checks that the panel's edits to the layout are written back to the layout file. Each layout
 * line holds a column name, a type and a 1-based field position.
 */
package com.BrasaLin.Windows.ASCII;

import static org.junit.Assert.assertEquals;

import com.SoldeBex.Data.DataType;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TableEditorPaneTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void theLayoutTurnsTheTextLinesIntoRowsAndItsEditsAreWrittenBack() throws Exception
	{
		File layout = folder.newFile("layout.txt");
		Files.write(layout.toPath(), Arrays.asList("id\tInt\t1", "value\tDouble\t2"));
		File text = folder.newFile("stations.txt");
		// The header line and the "no number" line are expected to be dropped, leaving 3 data
		// rows.
		Files.write(text.toPath(), Arrays.asList("ID VALUE NAME", "1 10.5 north", "2 20.5 east", "no number", "3 30.25 south"));

		TableEditorPane pane = new TableEditorPane();
		DataTablePanel panel = pane.sourcePanel;
		panel.setFilePath(layout.getPath());
		panel.setSearchText(text.getPath());
		panel.setSize(2);

		// the header line is skipped and the line without numbers is left out
		pane.runButton.doClick();
		assertEquals(3, pane.grid.getRowCount());
		assertEquals(30.25, pane.data.getDouble(2, 1), 0.0);
		// Row 2 comes from "3 30.25 south": id 3 from field 1 and value 30.25 from field 2.
		assertEquals(3, pane.data.getInt(2, 0));

		// a click on the third field of a data line gives it to the selected column, as text
		panel.table.setRowSelectionInterval(1, 1);
		// With layout row 1 ("value") selected, the click on field 3 of a data line moves that
		// column to field 3 and changes its type to Text. Row 1 then reads "east" from "2 20.5
		// east".
		panel.onTableEdit(panel.getTableView(), 2, 2);
		pane.runButton.doClick();
		assertEquals(DataType.Text, pane.data.column_type(1));
		assertEquals("east", pane.data.getString(1, 1));

		panel.table.setRowSelectionInterval(0, 0);
		panel.deleteButton.doClick();
		panel.addButton.doClick();
		panel.getModel().sort();
		panel.refreshView(false);
		// After the id row is deleted, a row is added and the model is sorted, the file holds the
		// added default row (Column2, Double, field 2) before value at field 3.
		assertEquals(Arrays.asList("Column2\tDouble\t2", "value\tText\t3"), Files.readAllLines(layout.toPath()));
	}
}
