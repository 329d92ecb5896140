package com.BrasaLin.Action.Tomography.VNS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Seismic.Segy.Segy;
import com.BrasaLin.Math.BinGeometry;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.File;
import java.io.PrintWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SegyTomographyExportTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	// opens a project whose VNS model has 2 ensembles of 3 traces, each of three layers
	public static void openVnsProject(File project) throws Exception
	{
		new ParameterTree().save(new File(project, RefractionContext.PARAMETER_FILE).getPath());
		try (PrintWriter writer = new PrintWriter(new File(project, "vns.model")))
		{
			writer.println("2 3 3");
			writer.println("1000 2000 50 50");
			writer.println("0 50 100");
			for (int node = 0; node < 6; node++)
				writer.println("100");
			for (int node = 0; node < 6; node++)
				writer.println("1000 2000 3000");
		}
		RefractionContext.openProject(project.getPath());
	}

	@Test
	public void vnsModelWrittenToSegyReadsBackAsVelocityTraces() throws Exception
	{
		openVnsProject(folder.newFolder("project"));
		SegyTomographyExport export = new SegyTomographyExport();
		export.outputLabel = new File(folder.getRoot(), "vns.sgy").getPath();
		export.maxDepth = 100;
		export.minDepth = 0;
		export.sampleSpacing = 25;
		export.exportVelocity = true;
		assertTrue(export.execute(null));

		Segy segy = new Segy();
		segy.setFileName(export.outputLabel);
		assertTrue(segy.isFileOK());
		assertEquals(6, segy.traceCount());
		assertEquals(5, segy.samplesPerTrace());
		Ensemble read = new Ensemble();
		segy.populateEnsemble(read, new long[] { 0, 5 }, 2, true, false);
		float[] expected = { 1000, 1000 / 0.75f, 2000, 1000 / (0.5f + 1 / 3.0f) * 2, 3000 };
		float[] samples = new float[5];
		for (int t = 0; t < 2; t++)
		{
			read.trace(t).data().copyToArray(samples);
			for (int s = 0; s < 5; s++)
				assertEquals(expected[s], samples[s], 0.01);
		}
	}

	@Test
	public void inlineGridExportWritesEveryCrosslineOfTheBinGrid() throws Exception
	{
		openVnsProject(folder.newFolder("project"));
		BinGeometry grid = RefractionContext.getInstance().getBinGeometry();
		grid.extend(1000, 2000);
		grid.extend(1002, 2002);
		SegyTomographyExport export = new SegyTomographyExport();
		export.outputLabel = new File(folder.getRoot(), "grid.sgy").getPath();
		export.maxDepth = 100;
		export.exportVelocity = true;
		export.gridByInline = true;
		assertTrue(export.execute(null));

		// a trace for each bin of the 3 by 3 grid, the last crossline included
		Segy segy = new Segy();
		segy.setFileName(export.outputLabel);
		assertEquals(9, segy.traceCount());
	}
}
