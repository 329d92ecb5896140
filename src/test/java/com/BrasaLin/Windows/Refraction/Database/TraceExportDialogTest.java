package com.BrasaLin.Windows.Refraction.Database;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TraceExportDialogTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	// a column file that breaks off at a short line keeps its columns: the part read before it is not saved over them
	@Test
	public void aColumnFileThatFailsToLoadIsNotSavedOver() throws Exception
	{
		File file = folder.newFile("columns.txt");
		String text = "3,4\nTRACE,offset,4,Int\nTRACE\nTRACE,cdp,4,Int\n";
		Files.write(file.toPath(), text.getBytes());
		// the dialog makes its default column file, whose name the blanked tables leave "null", in the working folder
		File made = new File("null");
		boolean existed = made.exists();
		TraceExportDialog[] dialog = new TraceExportDialog[1];
		SwingUtilities.invokeAndWait(() -> {
			dialog[0] = new TraceExportDialog();
			dialog[0].pathField.setText(file.getPath());
			dialog[0].loadColumnsFile();
			dialog[0].dispose();
		});
		if (!existed)
			made.delete();
		assertEquals(text, new String(Files.readAllBytes(file.toPath())));
	}
}
