/*
 * Checks delay-time station data read from text files of a station id followed by one delay per
 * layer. The first test loads, merges, inserts bad rows and exports, then checks which rows count
 * as valid. The second test writes the delays of each trace's shot and receiver into that trace's
 * header.
 */
package com.BrasaLin.Refraction.DelayTime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.Pecos;

import java.io.File;
import java.io.PrintWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DelayTimeDataTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Writes the lines into a new file in the temporary folder and returns its path; newFile fails
	 * if the name already exists.
	 */
	protected String write(String name, String... lines) throws Exception
	{
		File file = folder.newFile(name);
		try (PrintWriter writer = new PrintWriter(file))
		{
			for (String line : lines)
				writer.println(line);
		}
		return file.getPath();
	}

	@Test
	public void mergedRowsReplaceTheirStationAndBadRowsAreFound() throws Exception
	{
		DelayTimeData data = new DelayTimeData();
		data.load(write("first.txt", "100 4.0 9.0", "101 5.0 10.0"));
		// Each row has two values after the station id, so there are 2 layers.
		assertEquals(2, data.layerCount());
		assertTrue(data.isValid());

		data.merge(write("second.txt", "101 6.0 11.0", "102 7.0 12.0"));
		// Station 101 is replaced (5.0 becomes 6.0) and 102 is added, so there are 3 stations.
		assertEquals(3, data.size());
		assertEquals(6.0, data.delayTime(101, 1), 0.0);
		// Station 103 is not in the data, so its delay is NaN.
		assertTrue(Double.isNaN(data.delayTime(103, 1)));

		// Neither inserted row is usable: "x" is not a number, and "98 1.0" has one value for two
		// layers.
		data.insert(write("bad.txt", "99 x 1.0", "98 1.0"));
		assertFalse(data.isValid());
		assertFalse(data.isRowValid(0));
		String exported = folder.getRoot().getPath() + File.separator + "export.txt";
		data.export(exported);
		DelayTimeData valid = new DelayTimeData();
		valid.load(exported);
		// Reloading the export gives back the 3 good stations and none of the bad rows.
		assertEquals(3, valid.size());
		assertTrue(valid.isValid());
	}

	@Test
	public void theDelaysOfTheStationsGoIntoTheTraceHeaders() throws Exception
	{
		DelayTimeData data = new DelayTimeData();
		data.load(write("delays.txt", "100 4.0 9.0", "200 5.0 10.0"));
		Ensemble ensemble = new Ensemble();
		// The trace names shot 100 and receiver 200 through these two ID entries.
		int shot = ensemble.dictionary().addEntry(Tools_Ensemble.SHOT, Tools_Ensemble.ID, DataType.Int);
		int receiver = ensemble.dictionary().addEntry(Tools_Ensemble.RECEIVER, Tools_Ensemble.ID, DataType.Int);
		EnsembleTrace trace = ensemble.addTrace();
		trace.header().putInt(shot, 100);
		trace.header().putInt(receiver, 200);

		data.update(ensemble);
		int shotDelay = ensemble.dictionary().getEntryIndex(Tools_Ensemble.SHOT, Pecos.getColNameDT(2));
		int receiverDelay = ensemble.dictionary().getEntryIndex(Tools_Ensemble.RECEIVER, Pecos.getColNameDT(1));
		// Shot 100's layer-2 delay is 9.0, and receiver 200's layer-1 delay is 5.0.
		assertEquals(9.0F, trace.header().getFloat(shotDelay), 0.0F);
		assertEquals(5.0F, trace.header().getFloat(receiverDelay), 0.0F);
	}
}
