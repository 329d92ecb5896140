/*
 * Shows one ensemble at a time, before and after a processing sequence, and can hand the whole
 * sequence to an action queue to run over every ensemble. The first and next buttons call
 * nextEnsemble. It prepares the sequence's first worker as a source when needed, reads its next
 * ensemble into panel 0 and then calls processCurrent. processCurrent feeds a clone of that
 * ensemble through the remaining workers in order and puts the result in panel 1. Any change
 * reported by the sequence worker reruns processCurrent on the ensemble last read. Pressing run
 * clears sourcePrepared, so the next step starts by preparing the source again.
 */
package com.BrasaLin.Windows.Java2D.Ensemble;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.ActionQueue;
import com.BrasaLin.Action.Sequence.EnsembleSequenceAction;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationPanel;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceWidget;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * The processing window: a sequence editor beside an ensemble display of two panels, the ensemble from the
 * sequence's source and the same ensemble after the other workers; it steps through the ensembles or runs
 * the sequence over all of them.
 */
public class EnsemblePanel extends JPanel implements ApplicationPanel, ActionListener, GenericObjectListener.Listener
{
	/**
	 * Two panels: index 0 shows the ensemble as read from the source, and index 1 shows the result
	 * of the later workers.
	 */
	protected EnsembleDisplay display = new EnsembleDisplay(2);
	/**
	 * Mirrors what the display was given, kept in step by setEnsemble.
	 */
	protected Ensemble[] ensembles = new Ensemble[2];
	protected SequenceWidget sequenceWidget;
	protected JButton firstButton, nextButton, runButton;
	protected JLabel statusLabel = new JLabel(" ");
	/**
	 * The ensemble last read from the source. processCurrent starts each run from a fresh clone of
	 * it, so reprocessing after an edit begins from the unprocessed input.
	 */
	protected Ensemble sourceEnsemble;
	/**
	 * Set only by a successful prepareSource call and cleared when run is pressed; while it is
	 * false, nextEnsemble prepares the source before reading.
	 */
	protected boolean sourcePrepared = false;

	public EnsemblePanel()
	{
		super(new BorderLayout());
		try
		{
			sequenceWidget = new SequenceWidget("Processing sequence", EnsembleWorker_Sequence.SequenceType.Processing);
			// Registering with the sequence worker is what makes edits to the sequence reach
			// handleGenericObjectListener and reprocess the shown ensemble.
			sequenceWidget.getWorker().addListener(this);

			LinearLayoutWidget buttons = LinearLayoutWidget.horz(3, null);
			firstButton = buttons.createButton("First ensemble", this, 0);
			nextButton = buttons.createButton("Next ensemble", this, 0);
			runButton = buttons.createButton("Run on all ensembles", this, 0);
			buttons.addComponent(statusLabel, 10);

			JPanel right = new JPanel(new BorderLayout());
			right.add(buttons, BorderLayout.NORTH);
			right.add(display, BorderLayout.CENTER);
			// The sequence editor goes on the left of the split, and the buttons with the
			// two-panel display on the right.
			add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, sequenceWidget, right), BorderLayout.CENTER);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public String getTitle() { return "Ensembles"; }

	public String getSubtitle() { return "Process the ensembles of a file"; }

	public String getDescription() { return "Runs a processing sequence over ensembles and shows them before and after"; }

	public boolean isClosable() { return true; }

	public SequenceWidget getSequenceWidget() { return sequenceWidget; }

	public Ensemble getEnsemble(int panel) { return ensembles[panel]; }

	public void setEnsemble(int panel, Ensemble ensemble)
	{
		ensembles[panel] = ensemble;
		display.setEnsemble(panel, ensemble);
	}

	/** Passes a copy of the source ensemble through the workers after the source and shows it. */
	protected void processCurrent()
	{
		if (sourceEnsemble == null) return;
		EnsembleWorker_Sequence sequence = sequenceWidget.getWorker();
		// Parameters are read from the widgets before every run, so edits not yet applied
		// elsewhere still take effect here.
		sequence.getParametersFromWidgets();
		Ensemble ensemble = sourceEnsemble.clone();
		// Worker 0 is the source, so processing starts at index 1. The loop also ends if a
		// worker's output is null, and null is then shown in panel 1.
		for (int i = 1; i < sequence.size() && ensemble != null; i++)
		{
			try
			{
				EnsembleWorker_Base worker = sequence.worker(i);
				worker.performWork(ensemble);
				// On failure the loop stops, and panel 1 shows the ensemble as it stood before the
				// failing worker, with that worker's message in the status line.
				if (!worker.success)
				{
					statusLabel.setText(worker.errorMessage);
					break;
				}
				// Each worker's first output becomes the input of the next worker.
				ensemble = worker.output(0);
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
				statusLabel.setText(e.toString());
				break;
			}
		}
		setEnsemble(1, ensemble);
	}

	/** Reads the next ensemble from the sequence's source (its first worker), from the start when asked. */
	protected void nextEnsemble(boolean fromStart)
	{
		EnsembleWorker_Sequence sequence = sequenceWidget.getWorker();
		// An empty sequence or one whose first worker is not an ensemble source cannot supply
		// input, so nothing is read.
		if (sequence.size() < 1 || !sequence.worker(0).isEnsembleSource())
		{
			statusLabel.setText("The sequence must begin with an ensemble source");
			return;
		}
		EnsembleWorker_Base source = sequence.worker(0);
		source.getParametersFromWidget();
		// Preparation restarts the source. It runs for the First button or when no preparation has
		// succeeded yet; otherwise reading continues from where the source stopped.
		if (fromStart || !sourcePrepared)
		{
			sourcePrepared = source.prepareSource();
			if (!sourcePrepared)
			{
				statusLabel.setText(source.errorMessage);
				return;
			}
		}
		if (!source.hasMoreEnsembles())
		{
			statusLabel.setText("No more ensembles");
			return;
		}
		// The copy is what panel 0 shows and what processCurrent clones again for each run.
		sourceEnsemble = source.nextEnsemble().clone();
		statusLabel.setText(source.statusMessage);
		setEnsemble(0, sourceEnsemble);
		processCurrent();
	}

	public void actionPerformed(ActionEvent event)
	{
		try
		{
			// Each event comes from one source, so at most one of these branches runs.
			if (event.getSource() == firstButton) nextEnsemble(true);
			if (event.getSource() == nextButton) nextEnsemble(false);
			if (event.getSource() == runButton)
			{
				EnsembleSequenceAction action = new EnsembleSequenceAction();
				action.sharedData.sequenceType = EnsembleWorker_Sequence.SequenceType.Processing;
				action.workerSequence = sequenceWidget.getWorker();
				// The queued run uses the same source worker, so stepping afterwards must prepare
				// it afresh.
				sourcePrepared = false;
				new ActionQueue().enqueue(action);
				statusLabel.setText("The sequence runs on all ensembles");
			}
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/** The sequence changed: the current ensemble is processed again. */
	public void handleGenericObjectListener(Object message, Object sender)
	{
		try
		{
			// processCurrent returns at once if no ensemble has been read yet.
			processCurrent();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
