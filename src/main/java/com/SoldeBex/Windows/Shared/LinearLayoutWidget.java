/*
 * Stacks components in one line on a GridBagLayout: across for Horizontal, and down for any other
 * direction, null included. Each add takes the next slot from the position counter. A component's
 * weight sets its share of spare length along the line, while across the line it always stretches.
 * Most create methods build a component, wire an optional listener and add it in one call. Nested
 * horizontal pairs, grids and child lines give label-and-field rows and mixed layouts.
 */
package com.SoldeBex.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class LinearLayoutWidget extends JPanel {
	private static final long serialVersionUID = 1L;

	public enum Direction {
		Horizontal, Vertical
	}

	private Direction direction;
	private int gap;
	/**
	 * Next free slot along the line; grows by one per successful add.
	 */
	private int position = 0;

	public LinearLayoutWidget(Direction aDirection, int aGap, String aTitle) {
		super(new GridBagLayout());

		try {
			direction = aDirection;
			gap = aGap;

			if (aTitle != null)
				setBorder(BorderFactory.createTitledBorder(aTitle));
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public static LinearLayoutWidget horz(int aGap, String aTitle) {
		return new LinearLayoutWidget(Direction.Horizontal, aGap, aTitle);
	}

	public static LinearLayoutWidget vert(int aGap, String aTitle) {
		return new LinearLayoutWidget(Direction.Vertical, aGap, aTitle);
	}

	public void addComponent(Component aComponent, int aWeight) {
		try {
			boolean horizontal = direction == Direction.Horizontal;

			GridBagConstraints c = new GridBagConstraints();
			c.gridx = horizontal ? position : 0;
			c.gridy = horizontal ? 0 : position;
			// The cross-axis weight is always 1, so every slot spans the panel across the line.
			c.weightx = horizontal ? aWeight : 1.0;
			c.weighty = horizontal ? 1.0 : aWeight;
			// Weight 0 keeps the preferred length along the line but still stretches across it: in
			// a horizontal line a weight-0 label keeps its width while a weight-10 field beside it
			// takes all spare width.
			if (aWeight > 0)
				c.fill = GridBagConstraints.BOTH;
			else
				c.fill = horizontal ? GridBagConstraints.VERTICAL : GridBagConstraints.HORIZONTAL;
			c.insets = new Insets(gap, gap, gap, gap);
			add(aComponent, c);
			// Counted only after add succeeds, so a failed add leaves no empty slot.
			position++;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void addHorzPair(Component aFirst, int aFirstWeight, Component aSecond, int aSecondWeight) {
		// The pair goes in as a nested horizontal line with no gap and weight 0, so in a vertical
		// parent it spans the width but never takes spare height.
		LinearLayoutWidget pair = createHorizontal(0, null, 0);
		pair.addComponent(aFirst, aFirstWeight);
		pair.addComponent(aSecond, aSecondWeight);
	}

	public void addStretch(int aWeight) {
		// Glue shows nothing; with weight above 0 it absorbs spare length at its slot, so the
		// components on either side keep their sizes.
		addComponent(Box.createGlue(), aWeight);
	}

	public void createGapLabel(int aSize) {
		// A fixed gap of aSize pixels along the line; weight 0 keeps it from growing.
		if (direction == Direction.Horizontal)
			addComponent(Box.createRigidArea(new Dimension(aSize, 0)), 0);
		else
			addComponent(Box.createRigidArea(new Dimension(0, aSize)), 0);
	}

	public JButton createButton(String aText, ActionListener aListener, int aWeight) {
		JButton button = new JButton(aText);

		if (aListener != null)
			button.addActionListener(aListener);

		addComponent(button, aWeight);
		return button;
	}

	public JCheckBox createCheckBox(String aText, int aWeight, ItemListener aListener) {
		JCheckBox checkBox = new JCheckBox(aText);

		if (aListener != null)
			checkBox.addItemListener(aListener);

		addComponent(checkBox, aWeight);
		return checkBox;
	}

	public JLabel createLabel(String aText, int aAlignment, int aWeight) {
		JLabel label = new JLabel(aText, aAlignment);
		addComponent(label, aWeight);
		return label;
	}

	public JTextField createTextField(String aText, ActionListener aListener, int aWeight) {
		JTextField field = new JTextField(aText);

		if (aListener != null)
			field.addActionListener(aListener);

		addComponent(field, aWeight);
		return field;
	}

	public JComboBox<String> createSubComboBox(String aLabel, ItemListener aListener) {
		JComboBox<String> combo = new JComboBox<String>();

		if (aListener != null)
			combo.addItemListener(aListener);

		addHorzPair(new JLabel(aLabel), 0, combo, 10);
		return combo;
	}

	public JTextField createSubTextField(String aLabel, String aText, ActionListener aListener) {
		JTextField field = new JTextField(aText);

		if (aListener != null)
			field.addActionListener(aListener);

		addHorzPair(new JLabel(aLabel), 0, field, 10);
		return field;
	}

	public GridLayoutWidget createGridLayoutWidget(int aGap, int aWeight) {
		return createGridLayoutWidget(aGap, null, aWeight);
	}

	public GridLayoutWidget createGridLayoutWidget(int aGap, String aTitle, int aWeight) {
		GridLayoutWidget grid = new GridLayoutWidget(aGap, aTitle);
		addComponent(grid, aWeight);
		return grid;
	}

	public LinearLayoutWidget createLinearLayoutWidget(Direction aDirection, int aGap, String aTitle, int aWeight) {
		LinearLayoutWidget child = new LinearLayoutWidget(aDirection, aGap, aTitle);
		addComponent(child, aWeight);
		return child;
	}

	public LinearLayoutWidget createHorizontal(int aGap, String aTitle, int aWeight) {
		return createLinearLayoutWidget(Direction.Horizontal, aGap, aTitle, aWeight);
	}

	public LinearLayoutWidget createVertical(int aGap, String aTitle, int aWeight) {
		return createLinearLayoutWidget(Direction.Vertical, aGap, aTitle, aWeight);
	}

	public void refresh() {
		// Needed after adding to a panel already shown, so the layout is recomputed and redrawn.
		revalidate();
		repaint();
	}
}
