package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Tools.DockArea;

import java.util.EnumMap;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;

/**
 * The side panel of a window: one titled tab for each dock area, in the order of the areas;
 * a panel added to an area that is taken replaces it.
 */
public class DockPanel extends JTabbedPane
{
	protected EnumMap<DockArea, JComponent> panels = new EnumMap<DockArea, JComponent>(DockArea.class);
	protected EnumMap<DockArea, String> titles = new EnumMap<DockArea, String>(DockArea.class);

	public void addPanel(DockArea area, JComponent panel, String title)
	{
		try
		{
			panels.put(area, panel);
			titles.put(area, title == null ? area.text : title);
			removeAll();
			for (DockArea a : panels.keySet()) addTab(titles.get(a), panels.get(a));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
