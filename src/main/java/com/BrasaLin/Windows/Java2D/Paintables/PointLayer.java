/*
 * Draws each row of a table at the pixel for its x and y column values. Rows can show one of the
 * point symbols, black outlines on filled symbols, lines joining consecutive rows, and text
 * labels. Columns are given by name and looked up on every call, so a missing table or column
 * makes painting, fitting and picking do nothing. paintCells remembers the display it last drew
 * with, and findIndex uses that display to match a pixel to the nearest row, returning -1 before
 * the first paint.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.BrasaLin.Windows.Java2D.Display;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * The rows of a table drawn as symbols at their x and y columns, optionally joined by lines
 * and labelled with a third column.
 */
public class PointLayer implements Paintable
{
	/** the rows are a filtered selection of their table. */
	public boolean filtered = false;
	/** the layer shows the source points beside the selected ones. */
	public boolean includeSource = false;
	public Color color = Color.blue;
	public Java2D_PointSymbol symbol = Java2D_PointSymbol.FilledOval;
	public int symbolSize = 6;
	public boolean visible = true;
	public boolean drawLines = false;
	public boolean drawLabels = false;
	public boolean selectable = true;
	public boolean drawOutline = true;
	public boolean drawLegend = true;

	protected Table_Abstract table;
	protected String xColumn;
	protected String yColumn;
	protected String labelColumn;
	/** rows with another value in this column are not joined by a line. */
	protected String groupColumn;
	protected String title;
	/**
	 * Set on every paintCells call, even when hidden or in pass 1, so picking uses the transform
	 * of the latest paint.
	 */
	protected Display lastDisplay;

	public void setTable(Table_Abstract table) { this.table = table; }

	public void setXColumn(String name) { xColumn = name; }

	public void setYColumn(String name) { yColumn = name; }

	public void setLabelColumn(String name) { labelColumn = name; }

	public void setGroupColumn(String name) { groupColumn = name; }

	public void setTitle(String title) { this.title = title; }

	/** back to the default look. */
	public void initialize()
	{
		color = Color.blue;
		symbol = Java2D_PointSymbol.FilledOval;
		symbolSize = 6;
		visible = true;
		drawLines = false;
		drawLabels = false;
		drawOutline = true;
		drawLegend = true;
	}

	protected int column(String name) throws Exception
	{
		// Gives -1 for no table, a null name or a missing column; callers treat any negative index
		// as nothing to use.
		if (table == null || name == null || !table.column_exists(name)) return -1;
		return table.column_indexOfColumn(name);
	}

	/** the row drawn nearest to the pixel within the symbol size, or -1. */
	public int findIndex(int pixelX, int pixelY)
	{
		try
		{
			int cx = column(xColumn);
			int cy = column(yColumn);
			if (cx < 0 || cy < 0 || lastDisplay == null) return -1;
			int best = -1;
			// The search radius is the symbol size in pixels, compared squared: with size 6, rows
			// more than 6 pixels away are ignored. Because the test is <=, a later row at an equal
			// distance replaces an earlier one.
			double bestDistance = symbolSize * symbolSize;
			for (int row = 0; row < table.row_count(); row++)
			{
				double dx = lastDisplay.toPixelX(table.getDouble(row, cx)) - pixelX;
				double dy = lastDisplay.toPixelY(table.getDouble(row, cy)) - pixelY;
				if (dx * dx + dy * dy <= bestDistance)
				{
					bestDistance = dx * dx + dy * dy;
					best = row;
				}
			}
			return best;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return -1;
	}

	public boolean isSelectable(int layer) { return selectable; }

	public int getLayerOrder(int layer) { return layer; }

	public void paintCells(PaintContext context, int layer)
	{
		try
		{
			lastDisplay = context.display;
			if (!visible || context.pass != 0) return;
			int cx = column(xColumn);
			int cy = column(yColumn);
			if (cx < 0 || cy < 0) return;
			int cl = column(labelColumn);
			int cg = column(groupColumn);
			Graphics2D g = context.graphics;
			g.setColor(color);
			// Symbols span symbolSize pixels from x - r; with size 6, r = 3, so a symbol covers
			// x-3 to x+3.
			int r = symbolSize / 2;
			int lastX = 0;
			int lastY = 0;
			for (int row = 0; row < table.row_count(); row++)
			{
				int x = context.display.toPixelX(table.getDouble(row, cx));
				int y = context.display.toPixelY(table.getDouble(row, cy));
				// Each row is joined to the row before it. With a group column, a change of group
				// string breaks the line: groups A, A, B join rows 0 and 1 but not rows 1 and 2.
				if (drawLines && row > 0 && (cg < 0 || table.getString(row, cg).equals(table.getString(row - 1, cg)))) g.drawLine(lastX, lastY, x, y);
				lastX = x;
				lastY = y;
				// The symbol is chosen by equality tests; a symbol value matched by none of them
				// draws no mark, though lines and labels are still drawn.
				if (symbol == Java2D_PointSymbol.FilledOval) g.fillOval(x - r, y - r, symbolSize, symbolSize);
				if (symbol == Java2D_PointSymbol.FilledSquare) g.fillRect(x - r, y - r, symbolSize, symbolSize);
				if (symbol == Java2D_PointSymbol.HollowOval) g.drawOval(x - r, y - r, symbolSize, symbolSize);
				if (symbol == Java2D_PointSymbol.HollowSquare) g.drawRect(x - r, y - r, symbolSize, symbolSize);
				if (symbol == Java2D_PointSymbol.X)
				{
					g.drawLine(x - r, y - r, x + r, y + r);
					g.drawLine(x + r, y - r, x - r, y + r);
				}
				if (symbol == Java2D_PointSymbol.Plus)
				{
					g.drawLine(x - r, y, x + r, y);
					g.drawLine(x, y - r, x, y + r);
				}
				if (drawOutline && (symbol == Java2D_PointSymbol.FilledOval || symbol == Java2D_PointSymbol.FilledSquare))
				{
					// The outline is drawn in black and the layer colour is restored, so later
					// lines, labels and symbols keep the layer colour.
					g.setColor(Color.black);
					if (symbol == Java2D_PointSymbol.FilledOval) g.drawOval(x - r, y - r, symbolSize, symbolSize);
					else g.drawRect(x - r, y - r, symbolSize, symbolSize);
					g.setColor(color);
				}
				if (drawLabels && cl >= 0) g.drawString(table.getString(row, cl), x + r + 2, y);
			}
			// The legend title sits at a fixed pixel position at the top left of the canvas, not
			// at a world position.
			if (drawLegend && title != null) g.drawString(title, 4, 12);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void expandRanges(Range_Double xRange, Range_Double yRange, int layer)
	{
		try
		{
			int cx = column(xColumn);
			int cy = column(yColumn);
			if (cx < 0 || cy < 0) return;
			// Every row widens the ranges, whether or not the layer is visible.
			for (int row = 0; row < table.row_count(); row++)
			{
				xRange.expandRange(table.getDouble(row, cx));
				yRange.expandRange(table.getDouble(row, cy));
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void onRangeChanged(Range_Double range, int layer) { }

	public void onUpdated(PaintContext context) { }
}
