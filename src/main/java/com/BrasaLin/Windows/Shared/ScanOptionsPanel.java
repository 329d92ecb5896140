/*
 * Three check boxes that choose where a scan checks its conditions, read back through three
 * getters.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import javax.swing.JCheckBox;

/**
 * Where a trace-table scan checks its conditions: at the start, the source and the midpoint.
 */
public class ScanOptionsPanel extends LinearLayoutWidget
{
	/**
	 * Only the start check is on when the panel is created, and the other two start off.
	 */
	protected JCheckBox startBox = new JCheckBox("Check at start", true);
	protected JCheckBox sourceBox = new JCheckBox("Check at source");
	protected JCheckBox midpointBox = new JCheckBox("Check at midpoint");

	public ScanOptionsPanel()
	{
		super(LinearLayoutWidget.Direction.Vertical, 2, "Scan options");
		addComponent(startBox, 0);
		addComponent(sourceBox, 0);
		addComponent(midpointBox, 0);
	}

	/**
	 * Primary, secondary and tertiary map to the start, source and midpoint boxes in that order.
	 */
	public boolean getPrimaryOption()
	{
		return startBox.isSelected();
	}

	public boolean getSecondaryOption()
	{
		return sourceBox.isSelected();
	}

	public boolean getTertiaryOption()
	{
		return midpointBox.isSelected();
	}
}
