/*
 * Places components on a GridBagLayout by row and column, each filling its cell with the same gap
 * on every side, under an optional titled border. Every add goes through the seven-argument
 * addComponent. The shorter overloads default the weights to zero and the spans to one. The
 * addSimple overloads lay one row out across columns 0 upward through addRow.
 */
package com.SoldeBex.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class GridLayoutWidget extends JPanel {
	private static final long serialVersionUID = 1L;

	private int gap;

	public GridLayoutWidget(int aGap) {
		this(aGap, null);
	}

	public GridLayoutWidget(int aGap, String aTitle) {
		super(new GridBagLayout());

		try {
			gap = aGap;

			if (aTitle != null)
				setBorder(BorderFactory.createTitledBorder(aTitle));
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void addComponent(Component aComponent, int aRow, int aColumn) {
		addComponent(aComponent, aRow, aColumn, 0.0, 0.0, 1, 1);
	}

	/**
	 * Weights come in the order vertical then horizontal, after row then column; swapping them
	 * stretches the wrong axis.
	 */
	public void addComponent(Component aComponent, int aRow, int aColumn, double aWeightY, double aWeightX) {
		addComponent(aComponent, aRow, aColumn, aWeightY, aWeightX, 1, 1);
	}

	public void addComponent(Component aComponent, int aRow, int aColumn, double aWeightY, double aWeightX, int aRowSpan, int aColumnSpan) {
		try {
			GridBagConstraints c = new GridBagConstraints();
			c.gridx = aColumn;
			c.gridy = aRow;
			c.weightx = aWeightX;
			c.weighty = aWeightY;
			c.gridwidth = aColumnSpan;
			c.gridheight = aRowSpan;
			c.fill = GridBagConstraints.BOTH;
			// The gap is applied on all four sides of every cell, so neighbours end up two gaps
			// apart.
			c.insets = new Insets(gap, gap, gap, gap);
			add(aComponent, c);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void addSimple(int aRow, Component aFirst, Component aSecond) {
		// The first component, with weight 0, keeps its preferred width and the second, with
		// weight 10, takes all spare width; the longer overloads split that width evenly among
		// columns 1 upward.
		addRow(aRow, new Component[] { aFirst, aSecond }, new int[] { 0, 10 });
	}

	public void addSimple(int aRow, Component aFirst, Component aSecond, Component aThird) {
		addRow(aRow, new Component[] { aFirst, aSecond, aThird }, new int[] { 0, 10, 10 });
	}

	public void addSimple(int aRow, Component aFirst, Component aSecond, Component aThird, Component aFourth) {
		addRow(aRow, new Component[] { aFirst, aSecond, aThird, aFourth }, new int[] { 0, 10, 10, 10 });
	}

	public void addSimple(int aRow, Component aFirst, Component aSecond, Component aThird, Component aFourth, Component aFifth) {
		addRow(aRow, new Component[] { aFirst, aSecond, aThird, aFourth, aFifth }, new int[] { 0, 10, 10, 10, 10 });
	}

	/**
	 * The caller's weights go column by column, so 0, 1 and 3 give the third column three quarters
	 * of the spare width and the first none.
	 */
	public void addSimple(int aRow, Component aFirst, Component aSecond, Component aThird, int aWeight1, int aWeight2, int aWeight3) {
		addRow(aRow, new Component[] { aFirst, aSecond, aThird }, new int[] { aWeight1, aWeight2, aWeight3 });
	}

	public void addSimple(int aRow, Component aFirst, Component aSecond, Component aThird, Component aFourth, int aWeight1, int aWeight2, int aWeight3, int aWeight4) {
		addRow(aRow, new Component[] { aFirst, aSecond, aThird, aFourth }, new int[] { aWeight1, aWeight2, aWeight3, aWeight4 });
	}

	public void addSimple(int aRow, Component aFirst, Component aSecond, Component aThird, Component aFourth, Component aFifth, int aWeight1, int aWeight2, int aWeight3, int aWeight4, int aWeight5) {
		addRow(aRow, new Component[] { aFirst, aSecond, aThird, aFourth, aFifth }, new int[] { aWeight1, aWeight2, aWeight3, aWeight4, aWeight5 });
	}

	public JButton createButton(String aText, ActionListener aListener, int aRow, int aColumn) {
		JButton button = new JButton(aText);

		try {
			// The button is returned even when wiring or placing it fails; the error only goes to
			// ExceptionMonitor.
			if (aListener != null)
				button.addActionListener(aListener);

			addComponent(button, aRow, aColumn);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}

		return button;
	}

	public JLabel createLabel(String aText, int aRow, int aColumn) {
		JLabel label = new JLabel(aText);
		addComponent(label, aRow, aColumn);
		return label;
	}

	public JTextField createTextField(String aText, int aRow, int aColumn, double aWeightY, double aWeightX, int aRowSpan, int aColumnSpan) {
		JTextField field = new JTextField(aText);
		addComponent(field, aRow, aColumn, aWeightY, aWeightX, aRowSpan, aColumnSpan);
		return field;
	}

	private void addRow(int aRow, Component[] aComponents, int[] aWeights) {
		// Row weights stay 0, so rows never grow taller; aWeights needs at least as many entries
		// as aComponents, as every caller passes.
		for (int column = 0; column < aComponents.length; column++)
			addComponent(aComponents[column], aRow, column, 0.0, aWeights[column]);
	}
}
