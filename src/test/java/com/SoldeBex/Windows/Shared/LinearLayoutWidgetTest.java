/*
 * Lays out LinearLayoutWidget rows and columns and a grid made from one, and checks where the
 * children end up.
 */
package com.SoldeBex.Windows.Shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.Test;

public class LinearLayoutWidgetTest {
	@Test
	public void verticalStacksChildrenTopToBottom() {
		LinearLayoutWidget layout = LinearLayoutWidget.vert(3, null);
		JLabel first = layout.createLabel("first", JLabel.LEFT, 0);
		JButton second = layout.createButton("second", null, 0);
		layout.setSize(300, 400);
		layout.doLayout();

		// The second child starts at or below the bottom of the first, and both share the same
		// left edge.
		assertTrue(second.getY() >= first.getY() + first.getHeight());
		assertEquals(first.getX(), second.getX());
	}

	@Test
	public void horizontalRowGivesExtraSpaceToWeightedChild() {
		LinearLayoutWidget layout = LinearLayoutWidget.horz(0, null);
		JLabel label = layout.createLabel("name", JLabel.LEFT, 0);
		JTextField field = layout.createTextField("", null, 10);
		layout.setSize(500, 40);
		layout.doLayout();

		assertEquals(label.getY(), field.getY());
		// The field starts where the label ends, so the label sits at the left edge with no gap
		// between the two.
		assertEquals(label.getWidth(), field.getX());
		// The field stretches to the right edge of the 500-pixel row, taking all the extra width.
		assertEquals(500, field.getX() + field.getWidth());
	}

	@Test
	public void gridRowPutsComponentsSideBySide() {
		GridLayoutWidget grid = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null).createGridLayoutWidget(0, 0);
		JLabel label = new JLabel("name");
		JTextField field = new JTextField();
		// Both components go side by side in row 0.
		grid.addSimple(0, label, field);
		// The label goes in row 1, column 0, under the label of row 0.
		JLabel below = grid.createLabel("below", 1, 0);
		grid.setSize(400, 100);
		grid.doLayout();

		assertEquals(label.getY(), field.getY());
		assertTrue(field.getX() >= label.getX() + label.getWidth());
		assertTrue(below.getY() >= label.getY() + label.getHeight());
		// Both labels share column 0, so they have the same left edge.
		assertEquals(label.getX(), below.getX());
	}
}
