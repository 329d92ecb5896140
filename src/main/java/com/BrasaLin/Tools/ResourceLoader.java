/*
 * Finds resources relative to this class and builds labelled Swing buttons on a linear layout
 * widget; any failure is passed to the exception monitor and the method returns null.
 */
package com.BrasaLin.Tools;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;

// resources on the class path and the tool buttons made from them.
public class ResourceLoader {

	public static URL getResourceUrl(String path) {
		try {
			// A path without a leading slash resolves against this class's package, and a missing
			// resource gives null.
			return ResourceLoader.class.getResource(path);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return null;
	}

	public static ImageIcon loadIcon(String path) {
		URL url = getResourceUrl(path);
		return url == null ? null : new ImageIcon(url);
	}

	// adds a button of the given kind to the widget.
	public static JButton createButton(LinearLayoutWidget parent, DockArea kind, String toolTip, ActionListener listener) {
		try {
			// The button shows the kind's text and no icon is set, even when it is reached through
			// addIconButton.
			JButton button = new JButton(kind.text);
			button.setToolTipText(toolTip);
			button.addActionListener(listener);
			parent.addComponent(button, 0);
			return button;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return null;
	}

	public static JButton addIconButton(LinearLayoutWidget parent, DockArea kind, ActionListener listener) {
		return createButton(parent, kind, null, listener);
	}
}
