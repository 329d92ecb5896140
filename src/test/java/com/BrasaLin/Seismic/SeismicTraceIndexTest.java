package com.BrasaLin.Seismic;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;

import java.io.File;
import java.nio.ByteBuffer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SeismicTraceIndexTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	// more traces than a block holds in memory, and the block file cannot be written: the indexing fails
	@Test
	public void aBlockThatCannotBeWrittenFailsTheIndexing() throws Exception
	{
		File workspace = folder.newFolder("workspace");
		SeismicTraceIndex index = new SeismicTraceIndex(workspace.getPath() + File.separator);
		index.configure(1000.0, 20, 28, 4.0F, 4);
		assertTrue(workspace.delete());
		// the index's header names are its blanked string table: time, shot and channel share one entry
		Ensemble ensemble = new Ensemble();
		int entry = ensemble.dictionary().addEntry(null, null, DataType.Int);
		for (int i = 0; i < 150; i++)
		{
			EnsembleTrace trace = ensemble.addTrace();
			trace.header().putInt(entry, i);
			trace.rawRecord = ByteBuffer.allocate(28);
		}
		try
		{
			index.indexTraces(ensemble);
			fail("traces were dropped without an error");
		}
		catch (Exception expected)
		{
		}
	}
}
