/*
 * Checks that a recursive font size change on a panel also reaches the label inside it.
 */
package com.SoldeBex.Tools;

import static org.junit.Assert.assertEquals;

import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.Test;

public class Tools_FontChangerTest {
	// asked to recurse, the change reaches the panel's children too
	@Test
	public void recursiveChangeReachesTheChildren() {
		JPanel panel = new JPanel();
		panel.setFont(new Font(Font.DIALOG, Font.PLAIN, 20));
		JLabel label = new JLabel("x");
		label.setFont(new Font(Font.DIALOG, Font.PLAIN, 12));
		panel.add(label);
		Tools_FontChanger.changeSizeOfFont(panel, -2, true);
		// The label ends with the panel's font, not its own 12-point font shrunk by 2.
		assertEquals(panel.getFont(), label.getFont());
	}
}
