package com.BrasaLin.Windows.Java2D.Ensemble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.BrasaLin.Ensemble.EnsembleHelper;
import com.BrasaLin.Ensemble.Worker.WorkerRegistry;
import com.BrasaLin.Ensemble.Worker.Synthetic.RefractionArrays;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceWidget;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;

import org.junit.Test;

public class EnsemblePanelTest
{
	static float header(Ensemble e, int trace, String column)
	{
		return e.trace(trace).header().getFloat(e.dictionary().getEntryIndex(Tools_Ensemble.TRACE, column));
	}

	@Test
	public void thePanelShowsTheFirstEnsembleBeforeAndAfterTheSequence() throws Exception
	{
		// built as the main window's showComponent builds it; workers added as the add button hands them over
		EnsemblePanel panel = (EnsemblePanel) Class.forName(EnsemblePanel.class.getName()).getDeclaredConstructor().newInstance();
		SequenceWidget editor = panel.getSequenceWidget();
		WorkerRegistry registry = WorkerRegistry.getInstance();
		editor.onWorkerSelected(registry.cloneWorker("RefractionArrays"));
		editor.onWorkerSelected(registry.cloneWorker("StaLtaPicker"));
		assertEquals(2, editor.getWorker().size());

		panel.firstButton.doClick();

		Ensemble input = panel.getEnsemble(0), output = panel.getEnsemble(1);
		assertEquals(48, input.traceCount());
		assertEquals(-1, input.dictionary().getEntryIndex(Tools_Ensemble.TRACE, EnsembleHelper.DEFAULT_PICK));
		// the picker finds the Ricker wavelet of the head wave, which starts before its peak at the arrival time
		float arrival = header(output, 30, RefractionArrays.ARRIVAL), pick = header(output, 30, EnsembleHelper.DEFAULT_PICK);
		assertTrue(pick > arrival - 25 && pick <= arrival);
	}
}
