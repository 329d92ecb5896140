/*
 * Edits the station settings for shots or receivers: a key column plus, in configuration mode, a
 * station file, and otherwise a line column and a project column. Nothing is written into the
 * record when the page is left; callers read the result through getQuery or getSelection, which
 * take the field texts at call time.
 */
package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Echos.ConfigRecord;
import com.BrasaLin.Echos.ConfigSelection;
import com.BrasaLin.Echos.EchoQuery;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.io.BufferedReader;
import java.io.FileReader;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Wizard page for the shots or the receivers: the station key column and either the line column
 * copied into a project column or (configuration mode) the text file of station configurations,
 * one "code x y z" a line.
 */
public class ShotPanelPage extends LinearLayoutWidget implements WizardPage
{
	protected boolean configMode;
	protected EchoRecord record;
	protected EnsembleSource source;
	protected JTextField keyField = new JTextField(20);
	protected JTextField valueField = new JTextField(20);
	protected JTextField targetField = new JTextField(20);
	protected JTextField fileField = new JTextField(30);
	protected GenericObjectListener listener = new GenericObjectListener();

	public ShotPanelPage(boolean configMode, String title, String description, EchoRecord record, EnsembleSource source, boolean showTarget)
	{
		super(LinearLayoutWidget.Direction.Vertical, 3, title);
		try
		{
			this.configMode = configMode;
			this.record = record;
			this.source = source;
			add(new JLabel(description));
			addHorzPair(new JLabel("Station key column"), 0, keyField, 10);
			if (configMode) addHorzPair(new JLabel("Station file"), 0, fileField, 10);
			else
			{
				addHorzPair(new JLabel("Line column"), 0, valueField, 10);
				addHorzPair(new JLabel("Project column"), 0, targetField, 10);
				// When showTarget is false the project column cannot be typed, so getQuery falls
				// back to record.label.
				targetField.setEnabled(showTarget);
			}
			addStretch(10);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public EchoQuery getQuery()
	{
		String target = targetField.getText().trim();
		// A blank project column is replaced by record.label, so key "SP", line "LINE" and an
		// empty target give a query of "SP", "LINE" and the record's label.
		return new EchoQuery(keyField.getText().trim(), valueField.getText().trim(), target.length() > 0 ? target : record.label);
	}

	public ConfigSelection getSelection() throws Exception
	{
		ConfigSelection selection = new ConfigSelection(keyField.getText().trim());
		BufferedReader reader = new BufferedReader(new FileReader(fileField.getText().trim()));
		try
		{
			for (String line = reader.readLine(); line != null; line = reader.readLine())
			{
				// The line is trimmed first so leading spaces do not produce an empty first field,
				// and runs of spaces, commas or semicolons count as one separator: "S1, 10.5;20
				// 3" gives S1, 10.5, 20 and 3.
				String[] values = line.trim().split("[\\s,;]+");
				// Blank lines and lines with fewer than four fields are skipped, and fields after
				// the fourth are ignored. A non-numeric coordinate throws out of the method, after
				// the finally block has closed the file.
				if (values.length < 4) continue;
				selection.getRecords().add(new ConfigRecord(values[0], Double.parseDouble(values[1]), Double.parseDouble(values[2]), Double.parseDouble(values[3])));
			}
		}
		finally
		{
			reader.close();
		}
		return selection;
	}

	public GenericObjectListener getListener() { return listener; }

	public boolean isComplete()
	{
		if (keyField.getText().trim().length() == 0) return false;
		// The key column is always required; the second required field depends on the mode chosen
		// at construction.
		return configMode ? fileField.getText().trim().length() > 0 : valueField.getText().trim().length() > 0;
	}

	public void onEnter() { }

	public void onLeave() { }

	public void applySettings() { }
}
