package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Base of the panels that write a value of each shot or receiver station to the project's tables, worked out from
 * the traces of the project: the layer, the percentage of the largest change, and a button for shots and for receivers.
 */
public abstract class DelayTimeBase extends LinearLayoutWidget implements ActionListener
{
	/**
	 * The values a panel wrote: group, column, station and value of each, one line a value.
	 */
	public static class ChangeLog
	{
		public ArrayList<String> lines = new ArrayList<String>();

		public void record(String group, String column, int id, double value)
		{
			this.lines.add(group + "\t" + column + "\t" + id + "\t" + value);
		}
	}

	public final int panelType;
	protected Ensemble ensemble = new Ensemble();
	protected int dataType = 1;
	protected JTextField layerField = new JTextField("1");
	protected JTextField percentField = new JTextField("50");
	protected JButton shotButton = new JButton("Apply to shots");
	protected JButton receiverButton = new JButton("Apply to receivers");
	protected JLabel statusLabel = new JLabel("");
	protected ChangeLog results = new ChangeLog();

	public DelayTimeBase(int panelType)
	{
		super(LinearLayoutWidget.Direction.Vertical, 3, null);
		this.panelType = panelType;
		try
		{
			addHorzPair(new JLabel("Layer"), 0, this.layerField, 10);
			addHorzPair(new JLabel("Largest change (%)"), 0, this.percentField, 10);
			addHorzPair(this.shotButton, 10, this.receiverButton, 10);
			addComponent(this.statusLabel, 0);
			addStretch(10);
			this.shotButton.addActionListener(this);
			this.receiverButton.addActionListener(this);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * A token that stops a pass; none is set.
	 */
	public static String getFlowToken()
	{
		return null;
	}

	/**
	 * A flag that stops a run; none is set.
	 */
	public static String getAbortFlag()
	{
		return null;
	}

	public DatabaseConnection getDatabase()
	{
		return RefractionContext.getInstance().getDatabase();
	}

	public ChangeLog getResults()
	{
		return this.results;
	}

	public abstract void applyShotDelay();

	public abstract void applyReceiverDelay();

	/**
	 * Reads the traces of the project with the headers of their stations into the ensemble.
	 */
	protected void loadEnsemble()
	{
		RefractionContext context = RefractionContext.getInstance();
		this.dataType = Tools_Widget.extractInteger(this.layerField, 1, 1, 9);
		context.loadTraces(this.ensemble, 0, (int) context.getTraceData().traceTable().rowCount(), true);
		context.updateEnsemble(this.ensemble, true, true);
		context.finishEnsemble(this.ensemble);
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			this.results = new ChangeLog();
			loadEnsemble();
			if (event.getSource() == this.shotButton)
				applyShotDelay();
			else if (event.getSource() == this.receiverButton)
				applyReceiverDelay();
			RefractionContext.getInstance().setModified(true);
			this.statusLabel.setText(this.results.lines.size() + " values written");
			Messenger.broadcast(Messenger.Message.ColumnsModified, this, null);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
