package com.BrasaLin.Windows.Synthetic;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SyntheticModelTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	// 4 km long, 500 m deep model of 25 m cells
	protected static SyntheticModel model()
	{
		SyntheticModel model = new SyntheticModel();
		model.resize(160, 20, 25.0);
		return model;
	}

	// last time written for a receiver at the offset from the first shot
	protected double forwardTime(SyntheticModel model, double offset) throws Exception
	{
		File file = new File(folder.getRoot(), "times.txt");
		model.runForwardModel(file.getPath(), 3000.0, 0.0, 100.0, 10000.0, 1111);
		BufferedReader reader = new BufferedReader(new FileReader(file));
		double time = Double.NaN;
		for (String line; (line = reader.readLine()) != null; )
		{
			String[] values = line.trim().split(" ");
			if (Math.abs(Double.parseDouble(values[1]) - Double.parseDouble(values[0]) - offset) < 1.0) time = Double.parseDouble(values[2]);
		}
		reader.close();
		return time;
	}

	@Test
	public void directWaveInAUniformModel() throws Exception
	{
		SyntheticModel model = model();
		model.setThirdLayerSpeed(2000.0);
		assertEquals(2000.0 / 2000.0, forwardTime(model, 2000.0), 0.02);
	}

	@Test
	public void headWaveAlongTheRefractor() throws Exception
	{
		SyntheticModel model = model();
		model.applyFirstLayer(100.0, 1000.0, 0.0, 1000.0);
		model.setThirdLayerSpeed(4000.0);
		// intercept 2 h cos(ic) / v1 with sin(ic) = v1 / v2; shot and receivers lie at the centre of the top cells
		double intercept = 2.0 * (100.0 - 12.5) * Math.sqrt(1.0 - 1.0 / 16.0) / 1000.0;
		assertEquals(3000.0 / 4000.0 + intercept, forwardTime(model, 3000.0), 0.03);
	}
}
