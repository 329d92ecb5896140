/*
 * Collects the survey owner and name in two text fields and keeps the page incomplete until both
 * hold non-blank text. On leaving, it stores the trimmed values in the shared EchoRecord and opens
 * the survey from them, so the next page can list its lines. Pressing Enter in either field
 * broadcasts through the page's listener.
 */
package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Echos.EchosLoader;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Wizard page naming the Echos survey (owner and name); leaving it opens the survey.
 */
public class ParametersPage extends LinearLayoutWidget implements WizardPage, ActionListener
{
	protected EchoRecord record;
	protected JTextField ownerField = new JTextField(20);
	protected JTextField surveyField = new JTextField(20);
	protected GenericObjectListener listener = new GenericObjectListener();

	public ParametersPage(EchoRecord record)
	{
		super(LinearLayoutWidget.Direction.Vertical, 3, null);
		try
		{
			this.record = record;
			ownerField.setText(record.owner);
			surveyField.setText(record.surveyName);
			addHorzPair(new JLabel("Survey owner"), 0, ownerField, 10);
			addHorzPair(new JLabel("Survey name"), 0, surveyField, 10);
			addStretch(10);
			ownerField.addActionListener(this);
			surveyField.addActionListener(this);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public GenericObjectListener getListener() { return listener; }

	public boolean isComplete()
	{
		// Trimmed, so a field holding only spaces still counts as empty.
		return ownerField.getText().trim().length() > 0 && surveyField.getText().trim().length() > 0;
	}

	public void onEnter() { }

	public void onLeave()
	{
		try
		{
			record.owner = ownerField.getText().trim();
			record.surveyName = surveyField.getText().trim();
			// If opening throws, the exception is only recorded and record.survey keeps whatever
			// value it had before.
			record.survey = EchosLoader.openSurvey(record.owner, record.surveyName, 0);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public void applySettings() { }

	public void actionPerformed(ActionEvent e)
	{
		// JTextField fires this on Enter; the page itself is the sender and no argument is passed.
		listener.broadcast(this, null);
	}
}
