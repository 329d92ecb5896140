/*
 * Stacks titled sections in a vertical box; each section pairs a toggle button with its content,
 * and the toggle hides or shows the content.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * A column of titled sections; the title button of a section shows or hides it.
 */
public class SectionPanel extends JPanel
{
	protected Box column = Box.createVerticalBox();

	public SectionPanel()
	{
		super(new BorderLayout());
		// Placing the box at NORTH keeps the sections at their preferred height at the top instead
		// of stretching them over the panel.
		add(column, BorderLayout.NORTH);
	}

	public void addSection(String title, final JComponent content)
	{
		try
		{
			// The toggle starts selected, so new content is visible.
			final JToggleButton button = new JToggleButton(title, true);
			button.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					content.setVisible(button.isSelected());
					// The panel must be revalidated so the layout shrinks or grows to fit the
					// hidden or shown content.
					revalidate();
				}
			});
			JPanel section = new JPanel();
			section.setLayout(new BoxLayout(section, BoxLayout.Y_AXIS));
			section.add(button);
			section.add(content);
			column.add(section);
			revalidate();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
