/*
 * Three text fields for start, end and step, laid out in a titled grid.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * A start, end and step range of offsets; reset() empties it (no range).
 */
@SuppressWarnings("serial")
public class RangeWidget extends LinearLayoutWidget {

	protected JTextField startField = new JTextField("");
	protected JTextField endField = new JTextField("");
	protected JTextField stepField = new JTextField("");

	public RangeWidget() {
		super(Direction.Vertical, 3, "Offset range");
		try {
			// A three-row grid, one row for each field added below.
			GridLayoutWidget grid = createGridLayoutWidget(3, 0);
			grid.addSimple(0, new JLabel("Start"), startField);
			grid.addSimple(1, new JLabel("End"), endField);
			grid.addSimple(2, new JLabel("Step"), stepField);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Each getter parses its own field through Tools_Widget.extractDouble with the same arguments,
	 * 0.0, 0.0 and 1.0e6, so all three fields are read alike.
	 */
	public double getStart() {
		return Tools_Widget.extractDouble(startField.getText(), 0.0, 0.0, 1.0e6);
	}

	public double getEnd() {
		return Tools_Widget.extractDouble(endField.getText(), 0.0, 0.0, 1.0e6);
	}

	public double getStep() {
		return Tools_Widget.extractDouble(stepField.getText(), 0.0, 0.0, 1.0e6);
	}

	/**
	 * Clears the text only, so what the getters return next rests on how extractDouble treats
	 * empty text.
	 */
	public void reset() {
		startField.setText("");
		endField.setText("");
		stepField.setText("");
	}
}
