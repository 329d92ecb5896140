/*
 * Panel that shows a SEG-Y file's trace headers in a table and rebuilds the table whenever the
 * shared Segy calls its listeners. The constructor makes sure the dictionary has its default
 * entries, attaches the dictionary to the Segy and registers this panel as a listener. open only
 * sets the file name; the table is rebuilt in refresh when the listener call arrives. refresh
 * reads up to MAX_TRACES traces and builds one column per header-dictionary entry, after a
 * trace-number column.
 */
package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Trace-header tab of the SEG-Y viewer: opens a SEG-Y file and lists the header values of its
 * first traces, one row a trace, one column a dictionary entry.
 */
@SuppressWarnings("serial")
public class SegyHeaderPanel extends JPanel implements ActionListener, GenericObjectListener.Listener
{
	/**
	 * The most rows refresh reads; a longer file shows only its first 1000 traces.
	 */
	public static final int MAX_TRACES = 1000;

	protected Segy segy;
	protected Segy_Dictionary dictionary;
	protected JButton openButton = new JButton("Open SEG-Y file...");
	protected JLabel fileLabel = new JLabel(" ");
	protected DefaultTableModel model = new DefaultTableModel();
	protected JTable table = new JTable(model);

	public SegyHeaderPanel(Segy segy, Segy_Dictionary dictionary)
	{
		super(new BorderLayout());
		this.segy = segy;
		this.dictionary = dictionary;
		try
		{
			// Default entries are added only when the shot-ID entry is missing, so a dictionary
			// that is already set up keeps its entries.
			if (!dictionary.hasEntry(Tools_Ensemble.SHOT, Tools_Ensemble.ID)) dictionary.addDefaultEntries();
			segy.setSegyDictionary(dictionary);
			segy.getListenerController().addListener(this);
			JPanel top = new JPanel(new BorderLayout());
			top.add(openButton, BorderLayout.WEST);
			top.add(fileLabel, BorderLayout.CENTER);
			add(top, BorderLayout.NORTH);
			add(new JScrollPane(table), BorderLayout.CENTER);
			openButton.addActionListener(this);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			// Only openButton has this listener, so no source check is needed; a cancelled or
			// empty choice does nothing.
			String fileName = Tools_Chooser.getFileName();
			if (fileName != null && fileName.length() > 0) open(fileName);
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}

	// opens the SEG-Y file; the tabs of the file refresh
	public void open(String fileName)
	{
		// No table work is done here; refresh runs when the Segy's listener controller calls
		// handleGenericObjectListener.
		segy.setFileName(fileName);
	}

	public JTable getTable()
	{
		return table;
	}

	@Override
	public void handleGenericObjectListener(Object source, Object value)
	{
		refresh();
	}

	public void refresh()
	{
		try
		{
			fileLabel.setText(segy.fileName() + "  (" + segy.traceCount() + " traces, " + segy.samplesPerTrace() + " samples, " + segy.sampleInterval() + " ms)");
			// Capping at MAX_TRACES keeps the cast to int in range.
			int count = (int) Math.min(MAX_TRACES, segy.traceCount());
			long[] indices = new long[count];
			for (int i = 0; i < count; i++) indices[i] = i;
			Ensemble ensemble = new Ensemble();
			segy.populateEnsemble(ensemble, indices, count, false, false);
			EnsembleHeaderDictionary headers = ensemble.dictionary();
			// Column 0 holds the trace number, so header entry c goes in column c + 1.
			String[] columns = new String[headers.size() + 1];
			columns[0] = "Trace";
			for (int c = 0; c < headers.size(); c++)
				columns[c + 1] = headers.getEntry(c).tableName + " " + headers.getEntry(c).columnName;
			// Rows are sized from the ensemble's trace count, which is not assumed to equal count.
			Object[][] rows = new Object[ensemble.traceCount()][columns.length];
			for (int r = 0; r < ensemble.traceCount(); r++)
			{
				// traceIndex is zero-based; adding 1 shows trace numbers from 1.
				rows[r][0] = ensemble.trace(r).traceIndex + 1;
				for (int c = 0; c < headers.size(); c++)
					rows[r][c + 1] = ensemble.trace(r).header().getDouble(c);
			}
			// setDataVector replaces both the rows and the column names, so the columns follow the
			// dictionary of the file just read.
			model.setDataVector(rows, columns);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
