package com.BrasaLin.Windows.Refraction.DelayTime;

import static org.junit.Assert.assertEquals;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.Pecos;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.DelayTime.DelayTimeProcessorTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ShotReceiverDelayTimeTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void eachValueIsWrittenAtTheRowOfTheTracesStation() throws Exception
	{
		RefractionContext context = RefractionContext.openProject(DelayTimeProcessorTest.createProject(folder.newFolder("line")));
		Table_Abstract shots = context.shotTable();
		int column = shots.column_append(Pecos.getColNameDT(1), DataType.Double);
		ShotReceiverDelayTime panel = new ShotReceiverDelayTime();
		// the panel's blanked names find the one header entry without a name: station id, offset and elevation alike
		int entry = panel.ensemble.dictionary().addEntry(null, null, DataType.Double);
		EnsembleTrace trace = panel.ensemble.addTrace();
		trace.traceIndex = 0;
		trace.header().putDouble(entry, 101.0);

		panel.applyShotDelay();

		// shot 101 is the second row; 101 + 50 % of the offset 101
		assertEquals(151.5, shots.getDouble(1, column), 1.0e-9);
	}
}
