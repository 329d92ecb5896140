/*
 * Writes a small SEG-Y file of five ten-sample traces into a temporary folder and opens it through
 * a Segy object the viewer already listens to. It then checks the viewer's ensemble, its slider
 * range and how its start field is handled.
 */
package com.BrasaLin.Windows.Plugins;

import static org.junit.Assert.assertEquals;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EnsembleSequenceViewerTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void viewerShowsTheTracesOfTheFileItIsGiven() throws Exception
	{
		Segy_Exporter exporter = new Segy_Exporter();
		exporter.fileName = new File(folder.getRoot(), "line.sgy").getPath();
		exporter.sampleInterval = 2.0F;
		exporter.numSamples = 10;
		// The file is prepared with the sample interval and count set just above, before any
		// ensemble is appended to it.
		exporter.prepareFile();
		Ensemble ensemble = new Ensemble();
		// Each trace's first sample is its index, so trace 4 starts with 4.0, which the check
		// below reads back.
		for (int i = 0; i < 5; i++)
			ensemble.addTrace().data().insertArray(new float[] { i, 1, 2, 3, 4, 5, 6, 7, 8, 9 }, 10);
		exporter.appendEnsemble(ensemble);

		// as the Tools menu opens it: the viewer listens to the file, which is then opened
		Segy segy = new Segy();
		EnsembleSequenceViewer viewer = new EnsembleSequenceViewer(segy);
		segy.setFileName(exporter.fileName);
		assertEquals(5, viewer.processedEnsemble.traceCount());
		float[] samples = new float[10];
		viewer.processedEnsemble.trace(4).data().copyToArray(samples);
		assertEquals(4.0F, samples[0], 0.0F);
		assertEquals(5, viewer.traceSlider.getMaximum());

		// a start trace entered in the field moves the slider to it
		viewer.startField.setText("3");
		viewer.startField.postActionEvent();
		assertEquals("3", viewer.startField.getText());
		assertEquals(3, viewer.traceSlider.getValue());
	}
}
