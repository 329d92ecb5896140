package com.BrasaLin.Action.Import;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GridTraceImporterTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	// An input file that is gone by the time its lines are read: the import fails instead of going on to save
	// empty tables as a success
	@Test
	public void anInputFileThatCannotBeReadFailsTheImport() throws Exception
	{
		GridTraceImporter importer = new GridTraceImporter();
		importer.inputFile = new File(folder.getRoot(), "grid.txt").getPath();
		importer.loadLines(null);
		assertTrue(importer.failed);
		assertNotNull(importer.errorMessage);
	}
}
