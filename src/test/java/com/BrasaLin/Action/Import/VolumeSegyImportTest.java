package com.BrasaLin.Action.Import;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.SoldeBex.Windows.Shared.IProgressMonitor;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class VolumeSegyImportTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	protected IProgressMonitor monitor = new IProgressMonitor()
	{
		public void setMessage_Level1(String message) { }
		public void setMessage_Level2(String message) { }
		public void setPercentDone(double percent) { }
	};

	// A SEG-Y file of three traces: the import loop stops before the first trace (on its blanked file open mode),
	// so the import fails instead of going on as a success with no trace stored
	@Test
	public void anImportLoopThatStopsFailsTheImport() throws Exception
	{
		VolumeSegyImport action = new VolumeSegyImport();
		action.segy.setFileName(SegyImporterTest.writeSegy(new File(folder.getRoot(), "volume.sgy")));
		action.importSegy(action.segy, this.monitor);
		assertEquals(0, action.tracesStored);
		assertTrue(action.failed);
	}
}
