package com.SoldeBex.Windows.Parameter;

import javax.swing.JTextField;

/**
 * Text field holding an integer within a range.
 */
public class TextFieldInt extends JTextField {
	private static final long serialVersionUID = 1L;

	private int minimum = Integer.MIN_VALUE;
	private int maximum = Integer.MAX_VALUE;

	public void setRange(int aMinimum, int aMaximum) {
		minimum = aMinimum;
		maximum = aMaximum;
	}

	/**
	 * The typed integer held within the range; aDefault when the text is no integer. The field then shows the value returned.
	 */
	public int getInt(int aDefault) {
		int value;

		try {
			value = Math.max(minimum, Math.min(maximum, Integer.parseInt(getText().trim())));
		} catch (NumberFormatException e) {
			value = aDefault;
		}

		setText(Integer.toString(value));
		return value;
	}
}
