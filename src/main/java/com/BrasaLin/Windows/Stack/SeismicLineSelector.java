/*
 * Lists the stacked seismic lines of the current model stack in a combo box, with a button that
 * reloads the names. When the selection changes, the listener given at construction is notified
 * with this selector as source and a null value. It must then call getSeismicData, which opens the
 * chosen line from the stack directory and caches it. Errors go to ExceptionMonitor rather than
 * being thrown.
 */
package com.BrasaLin.Windows.Stack;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Stack.ModelStack;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * The project's stacked seismic lines: choose one (the listener hears of it) or refresh the list.
 */
@SuppressWarnings("serial")
public class SeismicLineSelector extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener
{
	// status text of a running stack; null while none runs
	protected static String status = null;

	protected ComboStringListWrapper lineCombo = new ComboStringListWrapper();
	protected JButton refreshButton = new JButton("Refresh");
	protected GenericObjectListener broadcaster = new GenericObjectListener();
	/**
	 * Cache of the last opened line; it is kept until the selected path changes.
	 */
	protected SeismicLine seismicData;

	public static String getStatus()
	{
		return status;
	}

	/**
	 * The order matters: names are loaded before the saved index is applied, and this selector
	 * subscribes to the combo only afterwards.
	 */
	public SeismicLineSelector(boolean openFirst, GenericObjectListener.Listener listener, int selectedLine)
	{
		super(Direction.Horizontal, 3, null);
		try
		{
			broadcaster.addListener(listener);
			addComponent(lineCombo, 100);
			addComponent(refreshButton, 0);
			refreshButton.addActionListener(this);
			refresh();
			// An index outside 0 to count-1, such as -1, is ignored and the combo keeps its
			// default choice.
			if (selectedLine >= 0 && selectedLine < lineCombo.getItemCount()) lineCombo.setSelectedIndex(selectedLine);
			lineCombo.listener().addListener(this);
			// Opens the chosen line at once so the cache is filled.
			if (openFirst) getSeismicData();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public void refresh()
	{
		try
		{
			ModelStack lines = RefractionContext.getInstance().getModelStack();
			// With no model stack the current list is left as it is.
			if (lines == null) return;
			lines.refresh();
			lineCombo.setStringArray(lines.getNames());
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	// the chosen line, opened from its folder
	public SeismicLine getSeismicData()
	{
		try
		{
			String name = lineCombo.getSelectedString();
			if (name == null || name.length() < 1) return null;
			// The name is appended directly to the directory string.
			String path = RefractionContext.getInstance().getModelStack().getDirectory() + name;
			// A new SeismicLine is built only when nothing is cached or the root path differs.
			if (seismicData == null || !seismicData.getRootPath().equals(path)) seismicData = new SeismicLine(path);
			return seismicData;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}

	@Override
	public void handleGenericObjectListener(Object source, Object value)
	{
		// The combo's value is dropped; listeners get null.
		broadcaster.broadcast(this, null);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		refresh();
	}
}
