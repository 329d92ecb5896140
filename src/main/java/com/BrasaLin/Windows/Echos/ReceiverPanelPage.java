/*
 * Offers the line names of an EnsembleSource in a combo and, on leaving, stores the chosen name in
 * the shared EchoRecord. The combo is filled once in the constructor, so lines added to the source
 * afterwards do not appear.
 */
package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Wizard.WizardPage;

import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * Wizard page choosing the line of the station tables that an import goes to.
 */
public class ReceiverPanelPage extends LinearLayoutWidget implements WizardPage
{
	protected EchoRecord record;
	protected EnsembleSource source;
	protected JComboBox<String> lineCombo = new JComboBox<String>();
	protected GenericObjectListener listener = new GenericObjectListener();

	public ReceiverPanelPage(String title, EchoRecord record, EnsembleSource source, String description)
	{
		super(LinearLayoutWidget.Direction.Vertical, 3, title);
		try
		{
			this.record = record;
			this.source = source;
			add(new JLabel(description));
			addHorzPair(new JLabel("Line"), 0, lineCombo, 10);
			addStretch(10);
			for (int i = 0; i < source.getCount(); i++) lineCombo.addItem(source.getName(i));
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public GenericObjectListener getListener() { return listener; }

	public boolean isComplete()
	{
		return lineCombo.getSelectedIndex() >= 0;
	}

	public void onEnter() { }

	public void onLeave()
	{
		applySettings();
	}

	public void applySettings()
	{
		// The line name goes into record.filePath; with an empty source nothing is selected and
		// the field keeps its earlier value.
		if (lineCombo.getSelectedIndex() >= 0) record.filePath = (String) lineCombo.getSelectedItem();
	}
}
