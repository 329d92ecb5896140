/*
 * Tests the three-component rotation panel. Before each test, a project is opened and the panel is
 * reached through its menu item. The tests choose three SEG-Y files of constant samples 1, 2 and
 * 3. They check the rotated traces held in the panel's model, the file written by apply, the
 * refusal of files with unequal trace counts, and rotation again when an angle field's action
 * fires. openPanel runs before each test and close after, so every test gets a new window and
 * panel.
 */
package com.BrasaLin.Windows.Shear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ApplicationFrames.MainWindow;

import java.io.File;
import java.util.Arrays;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ShearPanelTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Set in openPanel and disposed in close for each test.
	 */
	protected MainWindow window;
	protected ShearPanel panel;

	// a SEG-Y file of traces sampled every 2 ms, every sample holding the value, written by the program's SEG-Y writer
	protected String writeSegy(String name, int traces, float value) throws Exception
	{
		// Ten samples at 2 ms, all equal to value, so any sample shows the component's value.
		Segy_Exporter exporter = new Segy_Exporter();
		exporter.fileName = new File(folder.getRoot(), name).getPath();
		exporter.sampleInterval = 2.0F;
		exporter.numSamples = 10;
		exporter.prepareFile();
		Ensemble ensemble = new Ensemble();
		float[] samples = new float[10];
		Arrays.fill(samples, value);
		for (int i = 0; i < traces; i++)
			ensemble.addTrace().data().insertArray(samples, 10);
		exporter.appendEnsemble(ensemble);
		return exporter.fileName;
	}

	/**
	 * Reads sample 5 of 10. Every sample of these traces is constant, so this gives the trace's
	 * value.
	 */
	protected float sample(Ensemble ensemble, int trace)
	{
		float[] samples = new float[10];
		ensemble.trace(trace).data().copyToArray(samples);
		return samples[5];
	}

	@Before
	public void openPanel() throws Exception
	{
		File project = folder.newFolder("project");
		new ParameterTree().save(new File(project, RefractionContext.PARAMETER_FILE).getPath());
		RefractionContext.openProject(project.getPath());
		window = new MainWindow();
		// Every menu is searched for the item by its text. The click leaves the panel as the
		// selected tab, which the cast below relies on.
		for (int m = 0; m < window.getJMenuBar().getMenuCount(); m++)
		{
			JMenu menu = window.getJMenuBar().getMenu(m);
			for (int i = 0; i < menu.getItemCount(); i++)
			{
				JMenuItem item = menu.getItem(i);
				if (item != null && "Three-component rotation".equals(item.getText())) item.doClick();
			}
		}
		panel = (ShearPanel) window.getTabs().getSelectedComponent();
	}

	@After
	public void close()
	{
		window.dispose();
	}

	protected void chooseFiles(String first, String second, String third)
	{
		panel.firstFileWidget.setFileName(first);
		panel.secondFileWidget.setFileName(second);
		panel.thirdFileWidget.setFileName(third);
		// The listener is called by hand with the third widget after all three names are set, so
		// the panel acts on a complete set of files.
		panel.handleGenericObjectListener(panel.thirdFileWidget, third);
	}

	@Test
	public void panelTurnsTheThreeComponentsAndWritesThemToTheOutputFile() throws Exception
	{
		// 90 degrees about the third axis: (x, y, z) becomes (y, -x, z)
		panel.firstAngleField.setText("90");
		// A second angle of 0 leaves only the turn about the third axis.
		panel.secondAngleField.setText("0");
		chooseFiles(writeSegy("x.sgy", 4, 1.0F), writeSegy("y.sgy", 4, 2.0F), writeSegy("z.sgy", 4, 3.0F));
		assertTrue(panel.model.filesValid);
		assertEquals(4, panel.model.firstEnsemble.traces.traceCount());
		// With inputs 1, 2 and 3, the components become 2, −1 and 3.
		assertEquals(2.0F, sample(panel.model.firstEnsemble.traces, 3), 1e-5F);
		assertEquals(-1.0F, sample(panel.model.secondEnsemble.traces, 3), 1e-5F);
		assertEquals(3.0F, sample(panel.model.thirdEnsemble.traces, 3), 1e-5F);

		String output = new File(folder.getRoot(), "turned.sgy").getPath();
		panel.fileField.setText(output);
		panel.applyButton.doClick();
		Segy result = new Segy();
		result.setFileName(output, false);
		// Four traces a component times three components gives 12 output traces.
		assertEquals(12, result.traceCount());
		Ensemble traces = new Ensemble();
		// Traces 0, 4 and 8 are the first of each four-trace block. So the output is written
		// component by component, not interleaved.
		result.populateEnsemble(traces, new long[] { 0, 4, 8 }, 3, true, false);
		assertEquals(2.0F, sample(traces, 0), 1e-5F);
		assertEquals(-1.0F, sample(traces, 1), 1e-5F);
		assertEquals(3.0F, sample(traces, 2), 1e-5F);
		// The progress bar ends at 12, the number of traces written.
		assertEquals(12, panel.progressBar.getValue());
	}

	@Test
	public void filesOfDifferentTraceCountsAreNotTurned() throws Exception
	{
		// The second file has three traces against four in the others.
		chooseFiles(writeSegy("x.sgy", 4, 1.0F), writeSegy("y.sgy", 3, 2.0F), writeSegy("z.sgy", 4, 3.0F));
		assertFalse(panel.model.filesValid);
		// A refused set leaves the first ensemble empty and the trace slider disabled.
		assertEquals(0, panel.model.firstEnsemble.traces.traceCount());
		assertFalse(panel.indexSlider.isEnabled());
	}

	@Test
	public void enterInAnAngleFieldTurnsTheComponentsByTheNewAngle() throws Exception
	{
		panel.firstAngleField.setText("90");
		panel.secondAngleField.setText("0");
		chooseFiles(writeSegy("x.sgy", 4, 1.0F), writeSegy("y.sgy", 4, 2.0F), writeSegy("z.sgy", 4, 3.0F));
		assertEquals(2.0F, sample(panel.model.firstEnsemble.traces, 3), 1e-5F);
		panel.firstAngleField.setText("0");
		// postActionEvent fires the field's action as Enter would. The model must take angle 0 and
		// turn again from the input, giving back x's 1.
		panel.firstAngleField.postActionEvent();
		assertEquals(0.0, panel.model.firstAngle, 1e-9);
		assertEquals(1.0F, sample(panel.model.firstEnsemble.traces, 3), 1e-5F);
	}
}
