/*
 * Lists the lines of the survey held in the shared EchoRecord each time the page is entered, and
 * writes the id of the chosen line into record.count when it is left. The combo items and lineIds
 * are parallel lists, so a combo index maps straight to a line id.
 */
package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Echos.XtLineInfo;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * Wizard page choosing the line of the opened survey.
 */
public class ProcessingPage extends LinearLayoutWidget implements WizardPage
{
	protected EchoRecord record;
	protected JComboBox<String> lineCombo = new JComboBox<String>();
	protected ArrayList<Long> lineIds = new ArrayList<Long>();
	protected GenericObjectListener listener = new GenericObjectListener();

	public ProcessingPage(EchoRecord record)
	{
		super(LinearLayoutWidget.Direction.Vertical, 3, null);
		try
		{
			this.record = record;
			addHorzPair(new JLabel("Line"), 0, lineCombo, 10);
			addStretch(10);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public GenericObjectListener getListener() { return listener; }

	public boolean isComplete()
	{
		return lineCombo.getSelectedIndex() >= 0;
	}

	public void onEnter()
	{
		try
		{
			// Rebuilt on each entry because the survey may have been reopened since the last
			// visit; with no survey the combo stays empty and the page is incomplete.
			lineCombo.removeAllItems();
			lineIds.clear();
			if (record.survey == null) return;
			for (int i = 0; i < record.survey.getLineCount(); i++)
			{
				XtLineInfo info = record.survey.getLine(i);
				lineCombo.addItem(info.getName());
				lineIds.add(info.getId());
				// Reselects the line stored earlier; when no id matches, the combo keeps its first
				// added item selected.
				if (info.getId() == record.count) lineCombo.setSelectedIndex(i);
			}
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public void onLeave()
	{
		applySettings();
	}

	public void applySettings()
	{
		int index = lineCombo.getSelectedIndex();
		// The stored id is narrowed from long to int.
		if (index >= 0) record.count = lineIds.get(index).intValue();
	}
}
