/*
 * Sets a font derived from a component's current font on that component and, if asked, on every
 * component nested in it. Exceptions are reported to ExceptionMonitor instead of being thrown.
 * Each overload leads into the five-argument method, and all but that one pass override false. So
 * the size change comes from SharedApplicationData's preferredValue rather than the caller's
 * aDiff. When recursing, the parent's derived font is handed to each child, so children receive
 * that same font rather than their own size plus the difference.
 */
package com.SoldeBex.Tools;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;

public class Tools_FontChanger {
	public static void changeSizeOfFont(Component aComponent, int aDiff, boolean aRecursive) {
		try {
			changeSizeOfFont(aComponent, aDiff, null, aRecursive, false);
		} catch (Exception xx) {
			ExceptionMonitor.add(xx);
		}
	}

	public static void changeSizeOfFont(Component aComponent, int aDiff) {
		try {
			changeSizeOfFont(aComponent, aDiff, null, false);
		} catch (Exception xx) {
			ExceptionMonitor.add(xx);
		}
	}

	/**
	 * Example: with preferredValue 2 and a 12-point parent, a 14-point font is applied to the
	 * parent and to every descendant, whatever their own sizes. A non-null aFont skips the
	 * derivation entirely, and a component with no font fails at getSize and is reported.
	 */
	public static void changeSizeOfFont(Component aComponent, int aDiff, Font aFont, boolean aRecursive, boolean aOverride) {
		ExceptionMonitor[] retVal = Tools_Widget.getMonitors();

		try {
			// Without override the application-wide value replaces the given difference
			if (!aOverride)
				aDiff = SharedApplicationData.singleton().preferredValue;

			if (aComponent == null)
				return;

			Font font = aFont;

			if (font == null) {
				Font original = aComponent.getFont();
				font = new Font(original.getName(), original.getStyle(), original.getSize() + aDiff);
			}

			try {
				aComponent.setFont(font);
				if (!aRecursive)
					return;

				if (aComponent instanceof Container) {
					Component[] children = ((Container) aComponent).getComponents();

					if (children == null)
						return;

					for (Component child : children) {
						try {
							changeSizeOfFont(child, aDiff, font, true);

							// When Tools_Widget holds a monitor array, only the first child is
							// processed; otherwise all children are.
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

	public static void changeSizeOfFont(Component aComponent, int aDiff, Font aFont, boolean aRecursive) {
		try {
			changeSizeOfFont(aComponent, aDiff, aFont, aRecursive, false);
		} catch (Exception xx) {
			ExceptionMonitor.add(xx);
		}
	}

	private static Exception passThrough(Exception x) {
		return x;
	}
}
