/*
 * Shows each line of a text file split into fields, in columns whose widths fit the lines now on
 * screen, and turns mouse clicks into calls on the owning panel. setFilter fills the raw lines
 * held by the AsciiFormat and the split records side by side, so one index names the same line in
 * both lists; refresh then clamps the scroll position and repaints. Each paint recomputes the
 * gutter width and the right edge of every column, and click reads those values, so a click maps
 * to the columns as they were last drawn.
 */
package com.BrasaLin.Windows.ASCII;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

import javax.swing.JPanel;

/**
 * Grid of the fields of a text file's lines, drawn line by line from a scroll position. A click on a field gives it
 * to the selected column of the layout; a click on a line number makes that line the first one of the data.
 */
public class RecordGrid extends JPanel
{
	/**
	 * The owner of the grid.
	 */
	public static interface Listener
	{
		public void onTableEdit(RecordGrid source, int rowIndex, int columnIndex);

		public void onSizeChanged(RecordGrid source, int size);

		public void onScrollChanged(RecordGrid source);
	}

	/**
	 * Number of whole lines that fit in the panel's height, never below 1; set by refresh.
	 */
	public int visibleCount = 1;

	protected DataTablePanel owner;

	protected AsciiFormat checker;

	protected ArrayList<String[]> records = new ArrayList<String[]>();

	/**
	 * Index of the top shown record, kept by refresh between 0 and records.size() - visibleCount.
	 */
	protected int firstLine = 0;

	protected int gutterWidth = 0;

	/**
	 * Right pixel edge of each field column, rebuilt on every paint; column 0 starts at
	 * gutterWidth.
	 */
	protected ArrayList<Integer> fieldEnds = new ArrayList<Integer>();

	public RecordGrid(DataTablePanel owner, AsciiFormat checker)
	{
		this.owner = owner;
		this.checker = checker;

		try
		{
			setBackground(Color.WHITE);
			setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));

			MouseAdapter mouse = new MouseAdapter()
			{
				@Override
				public void mousePressed(MouseEvent event)
				{
					click(event.getX(), event.getY());
				}

				@Override
				public void mouseWheelMoved(MouseWheelEvent event)
				{
					// Each wheel notch moves three lines; scrollTo leaves keeping the value in
					// range to refresh.
					scrollTo(firstLine + 3 * event.getWheelRotation());
				}
			};

			addMouseListener(mouse);
			addMouseWheelListener(mouse);

			addComponentListener(new ComponentAdapter()
			{
				@Override
				public void componentResized(ComponentEvent event)
				{
					refresh();
				}
			});
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public ArrayList<String> getLines()
	{
		return checker.getLines();
	}

	public ArrayList<String[]> getRecords()
	{
		return records;
	}

	public double getUnitSize()
	{
		// Returns the index of the top shown line.
		return firstLine;
	}

	// Reads the lines of the text file into the layout's sample lines.
	public void setFilter(String fileName)
	{
		try
		{
			// Both lists are emptied and the scroll reset before the file check, so a missing file
			// leaves an empty grid.
			checker.getLines().clear();
			records.clear();
			firstLine = 0;

			if (new File(fileName).isFile())
			{
				BufferedReader reader = new BufferedReader(new FileReader(fileName));

				try
				{
					for (String line = reader.readLine(); line != null; line = reader.readLine())
					{
						checker.getLines().add(line);
						records.add(AsciiFormat.split(line));
					}
				}
				finally
				{
					// The finally block closes the file even when a read fails; the failure then
					// goes to ExceptionMonitor.
					reader.close();
				}
			}

			refresh();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void refresh()
	{
		try
		{
			visibleCount = Math.max(getHeight() / lineHeight(), 1);
			firstLine = Math.max(Math.min(firstLine, records.size() - visibleCount), 0);

			repaint();

			owner.onScrollChanged(this);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void scrollTo(int line)
	{
		try
		{
			firstLine = line;

			refresh();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected int lineHeight()
	{
		// Two pixels are added as line spacing; click and paint both use this height, so clicked
		// rows match drawn rows.
		return getFontMetrics(getFont()).getHeight() + 2;
	}

	protected void click(int x, int y)
	{
		try
		{
			int row = firstLine + y / lineHeight();

			if (row >= records.size())
			{
				return;
			}

			if (x < gutterWidth)
			{
				// A gutter click passes the one-based line number: a click on record index 4 sends
				// 5.
				owner.onSizeChanged(this, row + 1);
				repaint();

				return;
			}

			// Picks the first column whose right edge lies beyond x; clicks right of the last
			// column do nothing.
			for (int field = 0; field < fieldEnds.size(); field++)
			{
				if (x < fieldEnds.get(field))
				{
					owner.onTableEdit(this, row, field);

					return;
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);

		try
		{
			FontMetrics metrics = g.getFontMetrics(getFont());
			int height = lineHeight();
			// One line past the visible count is drawn so a partly visible last line also shows.
			int last = Math.min(firstLine + visibleCount + 1, records.size());

			// Wide enough for the largest line number drawn, plus 10 pixels.
			gutterWidth = metrics.stringWidth(Integer.toString(last)) + 10;

			fieldEnds.clear();

			for (int row = firstLine; row < last; row++)
			{
				String[] fields = records.get(row);

				for (int field = 0; field < fields.length; field++)
				{
					int width = metrics.stringWidth(fields[field]) + 12;

					if (field == fieldEnds.size())
					{
						fieldEnds.add(width);
					}

					// Each column is as wide as its widest visible field plus 12 pixels; a row
					// with more fields than any before adds columns.
					fieldEnds.set(field, Math.max(fieldEnds.get(field), width));
				}
			}

			for (int field = 0; field < fieldEnds.size(); field++)
			{
				// Turns widths into cumulative right edges: gutter 30 and widths 50 and 40 give
				// edges 80 and 120.
				fieldEnds.set(field, fieldEnds.get(field) + (field == 0 ? gutterWidth : fieldEnds.get(field - 1)));
			}

			for (int index = 0; index < checker.getRecords().size(); index++)
			{
				// Field numbers of the layout records are one-based; numbers outside the drawn
				// columns are skipped.
				int field = checker.getRecords().get(index).field - 1;

				if (field < 0 || field >= fieldEnds.size())
				{
					continue;
				}

				int start = field == 0 ? gutterWidth : fieldEnds.get(field - 1);

				// The layout's selected row is banded orange and the others pale green, each band
				// the full panel height.
				g.setColor(index == checker.selectedRow ? Color.ORANGE : new Color(200, 230, 200));
				g.fillRect(start, 0, fieldEnds.get(field) - start, getHeight());
			}

			// Lines before owner.getSize() - 1 are drawn grey as header lines.
			int headerLines = owner.getSize() - 1;

			for (int row = firstLine; row < last; row++)
			{
				int baseline = (row - firstLine) * height + metrics.getAscent() + 1;

				g.setColor(Color.GRAY);
				g.drawString(Integer.toString(row + 1), 4, baseline);

				g.setColor(row < headerLines ? Color.GRAY : Color.BLACK);

				String[] fields = records.get(row);

				for (int field = 0; field < fields.length; field++)
				{
					// Text starts 6 pixels into its column, half the padding added to each width.
					g.drawString(fields[field], (field == 0 ? gutterWidth : fieldEnds.get(field - 1)) + 6, baseline);
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
