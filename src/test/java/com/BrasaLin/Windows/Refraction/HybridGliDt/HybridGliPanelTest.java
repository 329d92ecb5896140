/*
 * Checks that choosing a refraction folder in the hybrid GLI panel makes it the hybrid GLI model's
 * current one, and that HybridTimeShiftWorker then shifts traces by the delay times in that
 * folder. findMenu finds the menu object among the item listeners. The test clicks its component
 * item to open the panel as the last tab, selects the folder, and runs a three-trace ensemble
 * through a processing sequence.
 */
package com.BrasaLin.Windows.Refraction.HybridGliDt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.BrasaLin.Ensemble.Worker.ModelTimeShifts.HybridTimeShiftWorker;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.DelayTime.DelayTimeProcessorTest;
import com.BrasaLin.Windows.ApplicationFrames.MainWindow;

import java.awt.event.ActionListener;
import java.io.File;
import java.io.PrintWriter;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HybridGliPanelTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Returns the first HybridGliMenu listener found on any item of any menu, or null when there
	 * is none.
	 */
	protected static HybridGliMenu findMenu(JMenuBar bar)
	{
		for (int m = 0; m < bar.getMenuCount(); m++)
		{
			JMenu menu = bar.getMenu(m);
			for (int i = 0; i < menu.getItemCount(); i++)
				if (menu.getItem(i) != null)
					for (ActionListener listener : menu.getItem(i).getActionListeners())
						if (listener instanceof HybridGliMenu)
							return (HybridGliMenu) listener;
		}
		return null;
	}

	@Test
	public void theChosenFolderGivesTheTimeShiftsOfTheHybridWorker() throws Exception
	{
		File path = new File(DelayTimeProcessorTest.createProject(folder.newFolder("line")));
		File refraction = new File(path, "deep");
		refraction.mkdirs();
		try (PrintWriter writer = new PrintWriter(new File(refraction, RefractionContext.DELAY_TIME_FILE)))
		{
			// Each line pairs an id with a delay: 100 → 10, 101 → 4, 102 → 6.
			writer.println("100 10");
			writer.println("101 4");
			writer.println("102 6");
		}
		RefractionContext.openProject(path.getPath());

		HybridGliPanel[] panel = new HybridGliPanel[1];
		MainWindow[] window = new MainWindow[1];
		SwingUtilities.invokeAndWait(() -> {
			window[0] = new MainWindow();
			HybridGliMenu menu = findMenu(window[0].getJMenuBar());
			assertNotNull(menu);
			menu.componentItem.doClick();
			JTabbedPane tabs = window[0].getTabs();
			panel[0] = (HybridGliPanel) tabs.getComponentAt(tabs.getTabCount() - 1);
			// The selection is made on the event thread, and the check below expects the model's
			// current name to be "deep" once the lambda returns.
			panel[0].folderCombo.setSelectedItem("deep");
		});
		assertEquals("deep", RefractionContext.getInstance().hybridGliModel().getCurrentName());
		// The refraction combo holds one item per layer name of the model.
		assertEquals(RefractionContext.getInstance().hybridGliModel().layerNames().size(), panel[0].refractionCombo.getItemCount());

		Ensemble ensemble = new Ensemble();
		int shot = ensemble.dictionary().addEntry(Tools_Ensemble.SHOT, Tools_Ensemble.ID, DataType.Int);
		int receiver = ensemble.dictionary().addEntry(Tools_Ensemble.RECEIVER, Tools_Ensemble.ID, DataType.Int);
		for (int id : new int[] { 101, 102, 103 })
		{
			EnsembleTrace trace = ensemble.addTrace();
			trace.data().insertArray(new float[10], 10);
			trace.data().setSampleInterval(1.0F);
			// Every trace belongs to shot 100, with receivers 101, 102 and 103.
			trace.header().putInt(shot, 100);
			trace.header().putInt(receiver, id);
		}
		EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Processing);
		sequence.add(new HybridTimeShiftWorker());
		Ensemble output = sequence.work(ensemble);

		// shot delay 10 ms plus the receiver's; a receiver without a delay time is left alone
		assertEquals(-14.0, output.trace(0).data().getTotalFirstSampleShifts(), 1e-6);
		assertEquals(-16.0, output.trace(1).data().getTotalFirstSampleShifts(), 1e-6);
		assertEquals(0.0, output.trace(2).data().getTotalFirstSampleShifts(), 1e-6);
		// The window is disposed on the event thread, as it was built there.
		SwingUtilities.invokeAndWait(() -> window[0].dispose());
	}
}
