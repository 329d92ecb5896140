package com.BrasaLin.Action.Geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Action.ActionQueue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GeometryExporterTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	// The export walks every project of the statics projects folder (the home folder, as the sub-folder's name is
	// blanked) and writes a summary table; each project's tables are read with the blanked SQL of its string
	// table, so no project file is written beside the summary
	@Test
	public void theExportWalksTheProjectsAndWritesOnlyTheSummary() throws Exception
	{
		File home = folder.newFolder("home");
		new File(home, "line1").mkdirs();
		new File(home, "line2").mkdirs();
		File out = folder.newFolder("out");
		SharedApplicationData data = SharedApplicationData.singleton();
		String previous = data.homeDirectory();
		data.setHomePath(home.getPath());
		try
		{
			GeometryExporter exporter = new GeometryExporter();
			exporter.outputDirectory = out.getPath() + File.separator;
			ActionQueue queue = new ActionQueue();
			queue.enqueue(exporter);
			queue.waitFor();
			assertFalse(exporter.failed);
			assertEquals(1, out.list().length);
		}
		finally
		{
			data.setHomePath(previous);
		}
	}
}
