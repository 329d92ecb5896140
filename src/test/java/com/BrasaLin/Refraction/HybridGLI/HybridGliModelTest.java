/*
 * Builds a project folder with a parameter file and a delay-time file for one refraction named
 * "deep", and opens it through RefractionContext. It then adds that refraction to the context's
 * HybridGliModel and applies the model to a three-trace shot gather. Each trace is expected to be
 * shifted by minus the sum of its shot and receiver delays.
 */
package com.BrasaLin.Refraction.HybridGLI;

import static org.junit.Assert.assertEquals;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.File;
import java.io.PrintWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HybridGliModelTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void timeShiftsAreTheShotAndReceiverDelaysOfTheCurrentRefraction() throws Exception
	{
		File project = folder.newFolder("project");
		// An empty parameter file is written into the project folder before openProject reads the
		// folder.
		new ParameterTree().save(new File(project, RefractionContext.PARAMETER_FILE).getPath());
		File refraction = new File(project, "deep");
		refraction.mkdirs();
		try (PrintWriter writer = new PrintWriter(new File(refraction, RefractionContext.DELAY_TIME_FILE)))
		{
			// Each row pairs a station id with a delay. The expected shifts below treat 1 as the
			// shot with delay 10, and 101 and 102 as receivers with delays 4 and 6.
			writer.println("1 10");
			writer.println("101 4");
			writer.println("102 6");
		}
		RefractionContext context = RefractionContext.openProject(project.getPath());
		HybridGliModel model = context.hybridGliModel();
		model.addRefraction("deep", 3000.0);

		Ensemble ensemble = new Ensemble();
		int shot = ensemble.dictionary().addEntry(Tools_Ensemble.SHOT, Tools_Ensemble.ID, DataType.Int);
		int receiver = ensemble.dictionary().addEntry(Tools_Ensemble.RECEIVER, Tools_Ensemble.ID, DataType.Int);
		int[] receivers = { 101, 102, 103 };
		for (int id : receivers)
		{
			EnsembleTrace trace = ensemble.addTrace();
			trace.header().putInt(shot, 1);
			trace.header().putInt(receiver, id);
		}
		model.apply(ensemble, true, true, false, false);

		// Worked number: -(10 + 4) = -14 for receiver 101, and -(10 + 6) = -16 for receiver 102.
		assertEquals(-14.0, ensemble.trace(0).data().getTotalFirstSampleShifts(), 1e-6);
		assertEquals(-16.0, ensemble.trace(1).data().getTotalFirstSampleShifts(), 1e-6);
		// Receiver 103 has no row in the delay file, and its trace is expected to stay at 0. It is
		// not shifted by the shot delay alone.
		assertEquals(0.0, ensemble.trace(2).data().getTotalFirstSampleShifts(), 1e-6);
	}
}
