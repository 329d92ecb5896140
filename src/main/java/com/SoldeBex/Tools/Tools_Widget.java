/*
 * Static Swing helpers for setting the application frame's cursor, applying enabled state or a
 * background to a component tree, and parsing numbers from text or text fields within a range. The
 * tree walks go depth-first through Container children and report failures to ExceptionMonitor
 * rather than throwing. The shared monitors array, read through getMonitors, controls how far
 * those walks go: when it is non-null, each level stops after its first child. The numeric parsers
 * never throw and fall back to a default.
 */
package com.SoldeBex.Tools;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;

import javax.swing.JFrame;
import javax.swing.JTextField;

public class Tools_Widget {
	/**
	 * Stays null until setMonitors is called; Tools_FontChanger and Tools_XML read it through
	 * getMonitors too.
	 */
	private static ExceptionMonitor[] monitors = null;

	static {
		// The array is replaced only when one is already present, so starting from null this block
		// leaves it null.
		if (getMonitors() != null)
			setMonitors(new ExceptionMonitor[1]);

	}

	/**
	 * aCursor must be one of Cursor's predefined type constants. Any other value makes
	 * getPredefinedCursor throw, which is reported and leaves the cursor unchanged. Nothing
	 * happens while no application frame is available.
	 */
	public static void setCursor(int aCursor) {
		try {
			JFrame appFrame = SharedApplicationData.singleton().appFrame();

			if (appFrame == null)
				return;

			Cursor cursor = Cursor.getPredefinedCursor(aCursor);
			appFrame.setCursor(cursor);
		} catch (Exception xx) {
			ExceptionMonitor.add(xx);
		}
	}

	/**
	 * The state is set on aComponent before its descendants; a component that is not a Container
	 * stops after itself.
	 */
	public static void setEnabled(Component aComponent, boolean aEnabled, boolean aRecursive) {
		ExceptionMonitor[] retVal = getMonitors();

		try {
			if (aComponent == null)
				return;

			try {
				aComponent.setEnabled(aEnabled);
				if (!aRecursive)
					return;

				if (aComponent instanceof Container) {
					Component[] children = ((Container) aComponent).getComponents();

					if (children == null)
						return;

					for (Component child : children) {
						try {
							setEnabled(child, aEnabled, true);

							// With a monitor array set, only the first child at each level (its
							// first child, and so on) is visited.
							if (retVal != null)
								break;
						} catch (Exception x) {
							throw passThrough(x);
						}
					}
				}
			} catch (Exception x) {
				throw passThrough(x);
			}
		} catch (Exception xx) {
			ExceptionMonitor.add(xx);
		}
	}

	/**
	 * Same walk as setEnabled; a null aBackground is passed to setBackground as is.
	 */
	public static void changeBackground(Component aComponent, Color aBackground, boolean aRecursive) {
		ExceptionMonitor[] retVal = getMonitors();

		try {
			if (aComponent == null)
				return;

			try {
				aComponent.setBackground(aBackground);
				if (!aRecursive)
					return;

				if (aComponent instanceof Container) {
					Component[] children = ((Container) aComponent).getComponents();

					if (children == null)
						return;

					for (Component child : children) {
						try {
							changeBackground(child, aBackground, true);

							if (retVal != null)
								break;
						} catch (Exception x) {
							throw passThrough(x);
						}
					}
				}
			} catch (Exception x) {
				throw passThrough(x);
			}
		} catch (Exception xx) {
			ExceptionMonitor.add(xx);
		}
	}

	/**
	 * Null or non-numeric text yields aDefault. The upper bound is tested first, so if aMin
	 * exceeds aMax every result is aMax or aMin. Example: "150" with range 0 to 100 returns 100,
	 * while "abc" returns aDefault.
	 */
	public static int extractInteger(String aText, int aDefault, int aMin, int aMax) {
		try {
			int temp = Integer.parseInt(aText);

			if (temp > aMax)
				return aMax;
			else if (temp < aMin)
				return aMin;
			else
				return temp;
		} catch (Exception x) {
			return aDefault;
		}
	}

	/**
	 * Unlike the String overload, this corrects the field. An out-of-range value is replaced by
	 * the bound and unparsable text by aDefault, while in-range text stays as typed. parseInt does
	 * not trim, so " 5" counts as unparsable.
	 */
	public static int extractInteger(JTextField aTextField, int aDefault, int aMin, int aMax) {
		try {
			String text = aTextField.getText();

			int temp = Integer.parseInt(text);

			if (temp > aMax) {
				aTextField.setText(Integer.toString(aMax));
				return aMax;
			}

			if (temp < aMin) {
				aTextField.setText(Integer.toString(aMin));
				return aMin;
			}

			return temp;
		} catch (Exception xx) {
			xx.printStackTrace();

			// A null field fails here as well; that second error is ignored so aDefault is still
			// returned.
			try {
				aTextField.setText(Integer.toString(aDefault));
			} catch (Exception xxx) {
			}

			return aDefault;
		}
	}

	/**
	 * Double.parseDouble accepts surrounding whitespace and "NaN". NaN fails both comparisons, so
	 * it is returned and the field keeps its text. A clamped value is written back in
	 * Double.toString form, for example 100.0.
	 */
	public static double extractDouble(JTextField aTextField, double aDefault, double aMin, double aMax) {
		try {
			String text = aTextField.getText();

			double temp = Double.parseDouble(text);

			if (temp > aMax) {
				aTextField.setText(Double.toString(aMax));
				return aMax;
			}

			if (temp < aMin) {
				aTextField.setText(Double.toString(aMin));
				return aMin;
			}

			return temp;
		} catch (Exception x) {
			try {
				aTextField.setText(Double.toString(aDefault));
			} catch (Exception xx) {
			}

			return aDefault;
		}
	}

	/**
	 * Same clamping as the integer String overload, with NaN passing through unclamped.
	 */
	public static double extractDouble(String aText, double aDefault, double aMin, double aMax) {
		try {
			double temp = Double.parseDouble(aText);

			if (temp > aMax)
				return aMax;
			else if (temp < aMin)
				return aMin;
			else
				return temp;
		} catch (Exception x) {
			return aDefault;
		}
	}

	/**
	 * Replaces the array read by the tree walks here and by the loops in Tools_FontChanger and
	 * Tools_XML.
	 */
	public static void setMonitors(ExceptionMonitor[] monitors) {
		Tools_Widget.monitors = monitors;
	}

	public static ExceptionMonitor[] getMonitors() {
		return monitors;
	}

	private static Exception passThrough(Exception x) {
		return x;
	}
}
