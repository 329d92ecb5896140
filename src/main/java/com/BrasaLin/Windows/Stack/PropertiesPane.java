/*
 * Lists facts about the running environment in a two-column table inside a scroll pane. It also
 * supplies the title, subtitle, description and closable flag the application panel interface asks
 * for. The fixed rows come first, then every system property sorted by name.
 */
package com.BrasaLin.Windows.Stack;

import com.SoldeBex.Application.Environment;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationPanel;

import java.util.Map;
import java.util.TreeMap;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Properties of the program's environment: computer, operating system, Java and the system properties.
 */
@SuppressWarnings("serial")
public class PropertiesPane extends JScrollPane implements ApplicationPanel
{
	/**
	 * Two named columns and no rows at the start.
	 */
	protected DefaultTableModel model = new DefaultTableModel(new Object[] { "Property", "Value" }, 0);

	public PropertiesPane()
	{
		try
		{
			model.addRow(new Object[] { "Computer", Environment.computerName });
			model.addRow(new Object[] { "Operating system", Environment.operatingSystem });
			// Version and vendor share one cell, separated by a space.
			model.addRow(new Object[] { "Java", Environment.javaVersion + " " + Environment.javaVendor });
			// The properties pass through toStrings, so the rows come out in alphabetical key
			// order.
			for (Map.Entry<String, String> entry : toStrings(Environment.properties).entrySet())
				model.addRow(new Object[] { entry.getKey(), entry.getValue() });
			// The table is built only after all rows are in the model. If an earlier step throws,
			// no table is shown.
			setViewportView(new JTable(model));
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/**
	 * String.valueOf turns every key and value into text, null included. Keys that give the same
	 * text collapse into one row, where the last one put wins.
	 */
	protected static Map<String, String> toStrings(Map<Object, Object> properties)
	{
		TreeMap<String, String> strings = new TreeMap<String, String>();
		for (Map.Entry<Object, Object> entry : properties.entrySet())
			strings.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
		return strings;
	}

	@Override public String getTitle() { return "Properties"; }

	@Override public String getSubtitle() { return "Properties of the program's environment"; }

	@Override public String getDescription() { return "Computer, operating system, Java and system properties"; }

	/**
	 * Reports the pane as closable.
	 */
	@Override public boolean isClosable() { return true; }
}
