/*
 * Keeps one double value in step with a slider of 1000 integer steps and a text field: the slider
 * position maps linearly onto minimum to maximum, and showValue maps the value back. Moving the
 * slider, pressing Enter in the field or clicking the optional check box tells the listener. The
 * updating flag stops showValue's own slider move from being read back as a user change.
 */
package com.SoldeBex.Windows.Parameter;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.BorderLayout;
import java.text.DecimalFormat;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;

/**
 * Slider with a value field for one number between a minimum and a maximum, with an optional check box.
 * A value typed outside the range widens the range unless the range is locked.
 */
public class SliderWidget extends JPanel {
	private static final long serialVersionUID = 1L;
	private static final int STEPS = 1000;

	private IParameterWidgetListener listener;
	private JCheckBox checkBox = null;
	private JSlider slider;
	private JTextField valueField = new JTextField(7);
	private DecimalFormat format = new DecimalFormat("0.###");
	private double value;
	private double minimum;
	private double maximum;
	private boolean rangeLocked = true;
	private boolean updating = false;

	public SliderWidget(IParameterWidgetListener aListener, String aCheckLabel, String aLabel, int aOrientation, double aValue, double aMinimum, double aMaximum) {
		super(new BorderLayout(3, 3));

		try {
			listener = aListener;
			minimum = aMinimum;
			maximum = aMaximum;
			// The start value is clamped into the range, so 15 with range 0 to 10 starts at 10.
			value = Math.max(aMinimum, Math.min(aMaximum, aValue));
			slider = new JSlider(aOrientation, 0, STEPS, 0);

			JPanel labels = new JPanel(new BorderLayout(3, 3));

			if (aCheckLabel != null) {
				checkBox = new JCheckBox(aCheckLabel);
				checkBox.addActionListener(e -> notifyListener());
				labels.add(checkBox, BorderLayout.WEST);
			}

			if (aLabel != null)
				labels.add(new JLabel(aLabel), BorderLayout.CENTER);

			add(labels, BorderLayout.WEST);
			add(slider, BorderLayout.CENTER);
			add(valueField, BorderLayout.EAST);

			showValue();

			slider.addChangeListener(e -> sliderMoved());
			valueField.addActionListener(e -> valueTyped());
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public double getDoubleValue() {
		return value;
	}

	public boolean isCheckSelected() {
		return checkBox != null && checkBox.isSelected();
	}

	public void setRangeLocked(boolean aLocked) {
		rangeLocked = aLocked;
	}

	private void sliderMoved() {
		try {
			if (updating)
				return;

			// Linear map of the step to the range: with minimum 0, maximum 10 and the slider at
			// 250, value is 2.5.
			value = minimum + (maximum - minimum) * slider.getValue() / STEPS;
			valueField.setText(format.format(value));

			// While the thumb is dragged only the text follows; the listener hears once, when the
			// drag ends.
			if (!slider.getValueIsAdjusting())
				notifyListener();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	private void valueTyped() {
		try {
			double typed = Double.parseDouble(valueField.getText().trim());

			// With range 0 to 10, a typed 15 becomes 10 when locked; when unlocked it stays 15 and
			// maximum grows to 15.
			if (rangeLocked) {
				typed = Math.max(minimum, Math.min(maximum, typed));
			} else {
				minimum = Math.min(minimum, typed);
				maximum = Math.max(maximum, typed);
			}

			value = typed;
		} catch (NumberFormatException e) {
		}

		// Text that is no number leaves value unchanged, so showValue puts the old value back in
		// the field, and the listener is still told.
		showValue();
		notifyListener();
	}

	private void showValue() {
		updating = true;
		valueField.setText(format.format(value));
		// Skipped when maximum does not exceed minimum, so an empty range never divides by zero;
		// the slider then keeps its position.
		if (maximum > minimum)
			slider.setValue((int) Math.round(STEPS * (value - minimum) / (maximum - minimum)));
		updating = false;
	}

	private void notifyListener() {
		if (listener != null)
			listener.handleParameterWidgetChanged(this);
	}
}
