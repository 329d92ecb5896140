/*
 * Panel that lists the time and amplitude of each sample of one trace of the shared Segy. A
 * one-based spinner picks the trace, and each change calls showTrace with the zero-based index.
 * When the Segy calls its listeners, the spinner's maximum is reset to the trace count and the
 * first trace is shown.
 */
package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;

/**
 * Trace tab of the SEG-Y viewer: the samples of one trace of the open SEG-Y file, with their times.
 */
@SuppressWarnings("serial")
public class SegyTracePanel extends JPanel implements ChangeListener, GenericObjectListener.Listener
{
	protected Segy segy;
	protected Segy_Dictionary dictionary;
	/**
	 * Value, minimum and maximum all start at 1, until a file's trace count raises the maximum.
	 */
	protected SpinnerNumberModel traceModel = new SpinnerNumberModel(1, 1, 1, 1);
	protected JSpinner traceSpinner = new JSpinner(traceModel);
	protected DefaultTableModel model = new DefaultTableModel(new Object[] { "Time (ms)", "Amplitude" }, 0);
	protected JTable table = new JTable(model);

	public SegyTracePanel(Segy segy, Segy_Dictionary dictionary)
	{
		super(new BorderLayout());
		this.segy = segy;
		this.dictionary = dictionary;
		try
		{
			segy.getListenerController().addListener(this);
			JPanel top = new JPanel(new BorderLayout());
			top.add(new JLabel("Trace "), BorderLayout.WEST);
			top.add(traceSpinner, BorderLayout.CENTER);
			add(top, BorderLayout.NORTH);
			add(new JScrollPane(table), BorderLayout.CENTER);
			traceSpinner.addChangeListener(this);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	@Override
	public void handleGenericObjectListener(Object source, Object value)
	{
		try
		{
			// The maximum is kept at 1 or more, so a file with no traces still leaves a valid 1..1
			// range.
			traceModel.setMaximum((int) Math.max(1, segy.traceCount()));
			// setValue fires stateChanged only when the value changes, so showTrace(0) is called
			// directly to refresh a new file when the spinner already reads 1.
			traceModel.setValue(1);
			showTrace(0);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	@Override
	public void stateChanged(ChangeEvent e)
	{
		showTrace(traceModel.getNumber().intValue() - 1);
	}

	public void showTrace(int index)
	{
		try
		{
			// Rows are cleared first, so a failed read or an empty ensemble leaves an empty table
			// instead of the previous trace.
			model.setRowCount(0);
			Ensemble ensemble = new Ensemble();
			segy.populateEnsemble(ensemble, new long[] { index }, 1, true, false);
			if (ensemble.traceCount() < 1) return;
			float[] samples = new float[ensemble.trace(0).data().length()];
			ensemble.trace(0).data().copyToArray(samples);
			float interval = ensemble.trace(0).data().getSampleInterval();
			float first = ensemble.trace(0).data().getFirstSampleCoord_Initial();
			// Each time is first + i * interval; first 0 and interval 2 give 0, 2, 4 and so on.
			for (int i = 0; i < samples.length; i++)
				model.addRow(new Object[] { first + i * interval, samples[i] });
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
