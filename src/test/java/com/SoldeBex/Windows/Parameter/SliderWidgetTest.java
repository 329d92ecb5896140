/*
 * Drives a SliderWidget through its own slider and text field and checks the value it holds and
 * the change it reports to its listener.
 */
package com.SoldeBex.Windows.Parameter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.awt.Component;

import javax.swing.JSlider;
import javax.swing.JTextField;

import org.junit.Test;

public class SliderWidgetTest {
	private Object changed;
	/**
	 * The listener records which widget reported a change.
	 */
	private IParameterWidgetListener listener = source -> changed = source;

	/**
	 * Gives the widget's first child of the given type, or null if it has none.
	 */
	private static <T> T child(SliderWidget widget, Class<T> type) {
		for (Component c : widget.getComponents())
			if (type.isInstance(c))
				return type.cast(c);
		return null;
	}

	@Test
	public void sliderMoveIsReportedWithItsValue() {
		SliderWidget widget = new SliderWidget(listener, null, "Velocity", 0, 3000.0, 1000.0, 21000.0);
		assertEquals(3000.0, widget.getDoubleValue(), 1e-9);
		assertFalse(widget.isCheckSelected());

		// The slider runs from 0 to 1000 over the range 1000 to 21000, so 500 gives 1000 + 20000 *
		// 500 / 1000 = 11000.
		child(widget, JSlider.class).setValue(500);

		assertSame(widget, changed);
		assertEquals(11000.0, widget.getDoubleValue(), 1e-9);
		// The field shows the value without decimals.
		assertEquals("11000", child(widget, JTextField.class).getText());
	}

	@Test
	public void typedValueOutsideRangeIsClampedOnlyWhenLocked() {
		SliderWidget locked = new SliderWidget(listener, null, "Shift", 0, 0.0, -2000.0, 2000.0);
		locked.setRangeLocked(true);
		JTextField field = child(locked, JTextField.class);
		field.setText("2500");
		// Posting the action event acts as pressing Enter in the field.
		field.postActionEvent();
		// Locked, the typed 2500 is clamped to the maximum of 2000, and the change is still
		// reported.
		assertEquals(2000.0, locked.getDoubleValue(), 1e-9);
		assertSame(locked, changed);

		SliderWidget open = new SliderWidget(listener, null, "Velocity", 0, 3000.0, 100.0, 30000.0);
		open.setRangeLocked(false);
		field = child(open, JTextField.class);
		field.setText("45000");
		field.postActionEvent();
		// Unlocked, the typed value is kept beyond the maximum of 30000, while the slider stops at
		// its top of 1000.
		assertEquals(45000.0, open.getDoubleValue(), 1e-9);
		assertEquals(1000, child(open, JSlider.class).getValue());

		field.setText("fast");
		field.postActionEvent();
		// Text that is not a number leaves the value as it was.
		assertEquals(45000.0, open.getDoubleValue(), 1e-9);
	}
}
