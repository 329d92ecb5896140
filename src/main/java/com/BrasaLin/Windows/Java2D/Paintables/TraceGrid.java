/*
 * Lays a regular grid of cells over the extent of the shot and receiver coordinates, gathers
 * samples of two ints and two floats into every cell within a search radius, draws each non-empty
 * cell as a magenta circle, and copies the samples of the cell nearest a clicked pixel into an
 * ensemble as trace headers. buildGrid creates the cells, accumulateSample fills each cell's
 * table, and flushAll turns those tables into the arrays that painting, saving and copying read,
 * so the calls must come in that order. Cell pixel positions are assigned only while painting, so
 * nearest-cell lookup uses the last painted positions. saveToFile and loadFromFile keep the grid
 * in a binary file: a header, a cell count and one record per cell.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.Display;
import com.BrasaLin.Windows.Java2D.DrawSettings;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;

public class TraceGrid implements Paintable
{
	/**
	 * Cells are created by buildGrid in x-major order or by loadFromFile in file order, and
	 * records are written in list order.
	 */
	protected ArrayList<GridCell> cells = new ArrayList();
	protected String filePath;

	/**
	 * Center coordinates of the cell last chosen by copyNearestCellToEnsemble; selectedIndexX and
	 * selectedIndexY hold that cell's painted pixel position.
	 */
	public double selectedX;
	public double selectedY;
	public int selectedIndexX;
	public int selectedIndexY;
	/**
	 * Distance between neighbouring cell centers, taken from buildGrid's first argument.
	 */
	protected double spacing;
	/**
	 * Sample-to-center distance limit from buildGrid's second argument; its square is kept so
	 * accumulateSample can compare squared distances without a square root.
	 */
	protected double searchRadius;
	protected double searchRadiusSquared;
	
	public boolean dirty;

	/**
	 * Filled once by the static block and read by position, for the file mode strings, the error
	 * and status messages and the column and header names used below.
	 */
	private static final String[] lookupStrings;

	// string table, decoded once at class load
	static
	{
		String[] decoded = new String[14];
		int stringId = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		int partLength = 7;
		int index = -1;
		int offset = 119;
		boolean secondPart = false;
		// Each chunk's characters are XORed with offset XOR a mask chosen by the character's
		// position modulo 7, and the character right after a chunk gives the length of the next
		// chunk.
		for (;;)
		{
			if (encodedLength == 0) break;
			index++;
			String StringPart = encoded.substring(index, index + partLength);
			char[] c = StringPart.toCharArray();
			for (int i = 0; i < c.length; i++)
			{
				int mask;
				switch (i % 7)
				{
				case 0:
					mask = 18;
					break;
				case 1:
					mask = 115;
					break;
				case 2:
					mask = 69;
					break;
				case 3:
					mask = 67;
					break;
				case 4:
					mask = 112;
					break;
				case 5:
					mask = 87;
					break;
				default:
					mask = 91;
					break;
				}
				c[i] = (char)(c[i] ^ (offset ^ mask));
			}
			String toAppend = new String(c).intern();
			decoded[stringId++] = toAppend;
			if ((index += partLength) < encodedLength)
			{
				partLength = encoded.charAt(index);
				continue;
			}
			if (secondPart)
			{
				break;
			}
			// the table continues in a second encoded string
			encoded = "";
			encodedLength = encoded.length();
			partLength = 2;
			index = -1;
			offset = 119;
			secondPart = true;
		}
		lookupStrings = decoded;
	}

	/**
	 * Holds one grid node: its center in survey coordinates, its last painted pixel, and its
	 * samples, kept first in a four-column table while accumulating and then in four parallel
	 * arrays once flushToArrays has run.
	 */
	protected class GridCell
	{
		public double centerX;
		public double centerY;
		public int pixelX;
		public int pixelY;

		protected Table_Abstract sampleTable = new Table_Memory();
		/**
		 * Column indices returned by column_append, used with every put and get on sampleTable.
		 */
		protected int firstIntColumn;
		protected int secondIntColumn;
		protected int firstFloatColumn;
		protected int secondFloatColumn;

		/**
		 * Number of entries in the four arrays; it stays zero for a built cell until flushToArrays
		 * runs, so unflushed cells are skipped by painting, saving and range expansion.
		 */
		public int sampleCount = 0;
		public int[] firstInts;
		public int[] secondInts;
		public float[] firstFloats;
		public float[] secondFloats;

		/**
		 * Builds an empty cell at the given center with the four sample columns; failures are
		 * logged rather than thrown.
		 */
		public GridCell(double x, double y)
		{
			try
			{
				this.sampleTable = new Table_Memory();

				this.centerX = x;
				this.centerY = y;

				String[] lookupTable = GridCell.cellStrings;

				this.firstIntColumn = this.sampleTable.column_append(lookupTable[7], DataType.Int);
				this.secondIntColumn = this.sampleTable.column_append(lookupTable[4], DataType.Int);
				this.firstFloatColumn = this.sampleTable.column_append(lookupTable[0], DataType.Float);
				this.secondFloatColumn = this.sampleTable.column_append(lookupTable[9], DataType.Float);
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}

		/**
		 * Reads one cell record; the record must start with 876332 and a version, and a version
		 * other than 1000 or 1001 throws.
		 */
		public GridCell(RandomAccessFile file)
			throws Exception
		{
			String tag = PolygonPaintable.getTag();
			try
			{
				int studyID = file.readInt();
				if (studyID != 876332)
				{
					throw new Exception(cellStrings[3]);
				}

				int studyVersion = file.readInt();

				this.firstIntColumn = this.sampleTable.column_append(cellStrings[6], DataType.Int);
				this.secondIntColumn = this.sampleTable.column_append(cellStrings[1], DataType.Int);
				this.firstFloatColumn = this.sampleTable.column_append(cellStrings[8], DataType.Float);
				this.secondFloatColumn = this.sampleTable.column_append(cellStrings[2], DataType.Float);

				// Version 1000 stores samples row by row, so they are loaded through the table and
				// then moved into the arrays by flushToArrays.
				if (studyVersion == 1000)
				{
					this.centerX = file.readDouble();
					this.centerY = file.readDouble();

					this.sampleCount = file.readInt();
					for (int i = 0; i < this.sampleCount; i++)
					{
						int row = this.sampleTable.row_increment();
						this.sampleTable.putInt(row, this.firstIntColumn, file.readInt());
						this.sampleTable.putInt(row, this.secondIntColumn, file.readInt());
						this.sampleTable.putFloat(row, this.firstFloatColumn, file.readFloat());
						this.sampleTable.putFloat(row, this.secondFloatColumn, file.readFloat());
						if (tag == null) {
							throw new Exception(cellStrings[5]);
						}
					}

					flushToArrays();
					if (tag == null) {
						throw new Exception(cellStrings[5]);
					}
				}
				else if (studyVersion == 1001)
				{
					// Version 1001 stores samples as one block of 16 bytes each (two 4-byte ints
					// and two 4-byte floats), so the arrays are filled straight from a shared
					// buffer and no table is kept; 3 samples occupy 48 bytes.
					this.sampleTable = null;
					this.centerX = file.readDouble();
					this.centerY = file.readDouble();
					this.sampleCount = file.readInt();
					this.firstInts = new int[this.sampleCount];
					this.secondInts = new int[this.sampleCount];
					this.firstFloats = new float[this.sampleCount];
					this.secondFloats = new float[this.sampleCount];

					int bufferSize = 16 * this.sampleCount;
					ByteBuffer buffer = ByteBuffer_Shared.buffer(0, bufferSize);
					file.read(buffer.array(), 0, bufferSize);

					for (int i = 0; i < this.sampleCount; i++)
					{
						this.firstInts[i] = buffer.getInt();
						this.secondInts[i] = buffer.getInt();
						this.firstFloats[i] = buffer.getFloat();
						this.secondFloats[i] = buffer.getFloat();
						if (tag == null) {
							break;
						}
					}
					if (tag == null && this.sampleCount == 0) {
						throw new Exception(cellStrings[5]);
					}
				}
				else {
					throw new Exception(cellStrings[5]);
				}
			}
			catch (Exception e)
			{
				// The exception is logged and rethrown so the caller's loop over cells stops at
				// the first bad record.
				ExceptionMonitor.add(e);
				throw e;
			}
			if (RefractionContext.getCounter() == 0) {
				PolygonPaintable.setTag("");
			}
		}

		/**
		 * Copies every table row into the arrays and then drops the table, so a second call
		 * returns at once; accumulateSample must run before this.
		 */
		public void flushToArrays()
		{
			String tag = PolygonPaintable.getTag();
			try
			{
				if (this.sampleTable == null) {
					return;
				}
				// An empty table gives sampleCount 0 and zero-length arrays.
				this.sampleCount = this.sampleTable.row_count();
				if (this.sampleCount < 0) {
					return;
				}
				this.firstInts = new int[this.sampleCount];
				this.secondInts = new int[this.sampleCount];
				this.firstFloats = new float[this.sampleCount];
				this.secondFloats = new float[this.sampleCount];

				for (int i = 0; i < this.sampleCount; i++)
				{
					this.firstInts[i] = this.sampleTable.getInt(i, this.firstIntColumn);
					this.secondInts[i] = this.sampleTable.getInt(i, this.secondIntColumn);
					this.firstFloats[i] = this.sampleTable.getFloat(i, this.firstFloatColumn);
					this.secondFloats[i] = this.sampleTable.getFloat(i, this.secondFloatColumn);
					if (tag == null) {
						return;
					}
				}
				this.sampleTable = null;
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}

		/**
		 * Writes one version-1001 record: id, version, center X and Y, sample count, then all
		 * samples in one 16-byte-per-sample block, in the order the reading constructor expects.
		 */
		public void writeTo(RandomAccessFile file)
		{
			String tag = PolygonPaintable.getTag();
			try
			{
				// A cell with no samples writes nothing at all, so callers must drop empty cells
				// before writing a cell count.
				if (this.sampleCount < 1) {
					return;
				}
				int studyID = 876332;
				int studyVersion = 1001;

				file.writeInt(studyID);
				file.writeInt(studyVersion);
				if (studyVersion == 1001)
				{
					file.writeDouble(this.centerX);
					file.writeDouble(this.centerY);

					int bufferSize = 16 * this.sampleCount;

					ByteBuffer buffer = ByteBuffer_Shared.buffer(0, bufferSize);

					file.writeInt(this.sampleCount);

					for (int i = 0; i < this.sampleCount; i++)
					{
						buffer.putInt(this.firstInts[i]);
						buffer.putInt(this.secondInts[i]);
						buffer.putFloat(this.firstFloats[i]);
						buffer.putFloat(this.secondFloats[i]);
						if (tag == null) {
							return;
						}
					}
					file.write(buffer.array(), 0, bufferSize);
				}
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}

		private static final String[] cellStrings;

		// string table, decoded once at class load
		static
		{
			String[] decoded = new String[10];
			int stringId = 0;
			String encoded = "";
			int encodedLength = encoded.length();
			int partLength = 8;
			int index = -1;
			int offset = 32;
			boolean secondPart = false;
			for (;;)
			{
				if (encodedLength == 0) break;
				index++;
				String StringPart = encoded.substring(index, index + partLength);
				char[] c = StringPart.toCharArray();
				for (int i = 0; i < c.length; i++)
				{
					int mask;
					switch (i % 7)
					{
					case 0:
						mask = 112;
						break;
					case 1:
						mask = 46;
						break;
					case 2:
						mask = 94;
						break;
					case 3:
						mask = 93;
						break;
					case 4:
						mask = 87;
						break;
					case 5:
						mask = 120;
						break;
					default:
						mask = 96;
						break;
					}
					c[i] = (char)(c[i] ^ (offset ^ mask));
				}
				String toAppend = new String(c).intern();
				decoded[stringId++] = toAppend;
				if ((index += partLength) < encodedLength)
				{
					partLength = encoded.charAt(index);
					continue;
				}
				if (secondPart)
				{
					break;
				}
				// the table continues in a second encoded string
				encoded = "";
				encodedLength = encoded.length();
				partLength = 8;
				index = -1;
				offset = 44;
				secondPart = true;
			}
			cellStrings = decoded;
		}
	}

	/**
	 * Only stores the path; the grid stays empty until buildGrid or loadFromFile.
	 */
	public TraceGrid(String filePath)
	{
		this.dirty = false;
		try
		{
			this.filePath = filePath;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Converts every cell's table into arrays; run after all accumulateSample calls and before
	 * painting, saving or copying, since those read only the arrays and sampleCount.
	 */
	public void flushAll()
	{
		// a null tag ends the work early
		String tag = PolygonPaintable.getTag();
		try
		{
			for (GridCell c : this.cells)
			{
				c.flushToArrays();
				if (tag == null) {
					return;
				}
			}
			System.gc();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void saveToFile()
	{
		String tag = PolygonPaintable.getTag();
		try
		{
			RandomAccessFile file = new RandomAccessFile(this.filePath, lookupStrings[6]);

			int studyID = 34553;
			int studyVersion = 1000;
			// Walks backwards so removing an empty cell by index does not shift the cells not yet
			// visited; afterwards the list holds only cells that writeTo will actually write.
			for (int i = this.cells.size() - 1;; i--)
			{
				if (i < 0) {
					break;
				}
				GridCell c = this.cells.get(i);
				if (tag == null) {
					studyID = i;
					studyVersion = c.sampleCount;
					break;
				}
				if (c.sampleCount < 1) {
					this.cells.remove(i);
				}
			}

			// File header: id 34553 and version 1000, followed by the cell count and each cell's
			// record.
			file.writeInt(studyID);
			file.writeInt(studyVersion);
			if (studyVersion == 1000)
			{
				// Counted after pruning, so it equals the number of records that follow; 10 cells
				// with 3 empty give a count of 7 and 7 records.
				int cellCount = getCellCount();
				file.writeInt(cellCount);
				for (GridCell c : this.cells)
				{
					c.writeTo(file);
					if (tag == null) {
						return;
					}
				}
			}
			file.close();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Replaces the grid with the file's cells; the grid is cleared first, so a missing file or a
	 * bad header leaves it empty.
	 */
	public void loadFromFile()
	{
		String tag = PolygonPaintable.getTag();
		try
		{
			clearCells();
			if (!Tools_FileSystem.exists_file(this.filePath)) {
				return;
			}
			RandomAccessFile file = new RandomAccessFile(this.filePath, lookupStrings[12]);

			int studyID = file.readInt();
			// A file whose first int is not 34553 is rejected with an exception, which the catch
			// below logs.
			if (studyID != 34553) {
				throw new Exception(lookupStrings[11]);
			}
			int studyVersion = file.readInt();
			if (studyVersion == 1000)
			{
				// Versions other than 1000 load no cells.
				int cellCount = file.readInt();
				for (int i = 0; i < cellCount; i++)
				{
					this.cells.add(new GridCell(file));
					if (tag == null) {
						return;
					}
				}
			}
			file.close();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public boolean hasCells()
	{
		return this.cells.size() > 0;
	}

	public int getCellCount()
	{
		return this.cells.size();
	}

	/**
	 * Empties the grid and writes it out, leaving a file with a header and a zero cell count.
	 */
	public void resetAndSave()
	{
		try
		{
			clearCells();
			saveToFile();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Prints a status message, empties the list and requests garbage collection so the released
	 * sample arrays can be reclaimed.
	 */
	public void clearCells()
	{
		try
		{
			System.out.println(lookupStrings[13]);
			this.cells.clear();
			System.gc();
			System.gc();
			System.gc();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Finds the cell whose last painted pixel is nearest to (X, Y), records it as the selection
	 * and replaces the ensemble's traces with one trace per sample, returning false when no cell
	 * qualifies or an error is logged.
	 */
	public boolean copyNearestCellToEnsemble(Ensemble ensemble, int X, int Y)
	{
		String tag = PolygonPaintable.getTag();
		try
		{
			ensemble.clearTraces(false);
			GridCell bestCell = null;
			// Starting threshold: a cell whose pixel distance is 1,000,000 or more is never
			// chosen.
			int closest = 1000000;

			Iterator localIterator = this.cells.iterator();
			GridCell c = null;


			for (;;)
			{

				if (!localIterator.hasNext()) {
					break;
				}
				c = (GridCell)localIterator.next();
				if (tag == null) {
					break;
				}
				// Only cells with at least two samples are candidates; a cell never painted keeps
				// pixel (0,0).
				if (c.sampleCount > 1)
				{
					// Manhattan pixel distance, with ties keeping the earlier cell; for X=100,
					// Y=50 and a cell at (95,58) the distance is 5+8=13.
					int separation = Math.abs(X - c.pixelX) + Math.abs(Y - c.pixelY);
					if (separation < closest)
					{
						closest = separation;
						bestCell = c;
					}
				}
			}
			int fidSourceIndex;
			if (tag == null && c != null)
			{
				fidSourceIndex = c.sampleCount;
			}
			else
			{
				if (bestCell == null) {
					return false;
				}
				this.selectedX = bestCell.centerX;
				this.selectedY = bestCell.centerY;
				this.selectedIndexX = bestCell.pixelX;
				this.selectedIndexY = bestCell.pixelY;

				// Each addEntry returns the header index that the puts below use for that field.
				fidSourceIndex = ensemble.dictionary().addEntry(lookupStrings[7], lookupStrings[10], DataType.Int);
			}
			int sidReceiverIndex = ensemble.dictionary().addEntry(lookupStrings[5], lookupStrings[4], DataType.Int);
			int xReceiverIndex = ensemble.dictionary().addEntry(lookupStrings[5], lookupStrings[8], DataType.Float);
			int yReceiverIndex = ensemble.dictionary().addEntry(lookupStrings[5], lookupStrings[9], DataType.Float);
			// One trace per sample, with the sample's two ints and two floats placed in the four
			// header entries.
			for (int i = 0; i < bestCell.sampleCount; i++)
			{
				EnsembleTrace t = ensemble.addTrace();
				t.header().putInt(fidSourceIndex, bestCell.firstInts[i]);
				t.header().putInt(sidReceiverIndex, bestCell.secondInts[i]);
				t.header().putFloat(xReceiverIndex, bestCell.firstFloats[i]);
				t.header().putFloat(yReceiverIndex, bestCell.secondFloats[i]);
				if (tag == null) {
					return true;
				}
			}
			// Lets the refraction context refresh the ensemble once its traces are filled.
			RefractionContext.getInstance().updateEnsemble(ensemble, true, true);
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}
	}

	/**
	 * Rebuilds the cells from scratch over the coordinate extent, discarding any samples gathered
	 * before.
	 */
	public void buildGrid(double sourceSpacing, double receiverSpacing)
	{
		String tag = PolygonPaintable.getTag();
		try
		{
			this.searchRadius = receiverSpacing;
			this.searchRadiusSquared = (this.searchRadius * this.searchRadius);

			this.spacing = sourceSpacing;
			this.cells.clear();

			Range_Double xRange = new Range_Double();
			Range_Double yRange = new Range_Double();

			// Shot and receiver coordinate columns are fed into the same two range objects so one
			// grid covers both.
			RefractionContext.getInstance().shotTable().column_range(lookupStrings[1], xRange);
			RefractionContext.getInstance().shotTable().column_range(lookupStrings[2], yRange);
			RefractionContext.getInstance().receiverTable().column_range(lookupStrings[0], xRange);
			RefractionContext.getInstance().receiverTable().column_range(lookupStrings[3], yRange);

			// Centers start half a spacing in from the minimum and stop before the maximum; for x
			// from 0 to 100 and spacing 20 the centers are 10, 30, 50, 70 and 90.
			for (double x = xRange.rangeMin() + 0.5D * this.spacing; x < xRange.rangeMax() && tag != null; x += this.spacing) {
				for (double y = yRange.rangeMin() + 0.5D * this.spacing; y < yRange.rangeMax(); y += this.spacing)
				{
					GridCell c = new GridCell(x, y);
					this.cells.add(c);
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Adds the sample to every cell whose center lies strictly within the search radius, so one
	 * sample can land in several cells when the radius exceeds half the spacing; for radius 15
	 * (square 225) a sample 10 units off in both x and y gives 200 and is added.
	 */
	public void accumulateSample(double x, double y, int firstInt, int secondInt, float firstFloat, float secondFloat)
	{
		String tag = PolygonPaintable.getTag();
		try
		{
			for (GridCell c : this.cells)
			{
				double dx = x - c.centerX;
				double dy = y - c.centerY;
				if (tag == null) {
					return;
				}
				if (dx * dx + dy * dy < this.searchRadiusSquared)
				{
					int row = c.sampleTable.row_increment();
					c.sampleTable.putInt(row, c.firstIntColumn, firstInt);
					c.sampleTable.putInt(row, c.secondIntColumn, secondInt);
					c.sampleTable.putFloat(row, c.firstFloatColumn, firstFloat);
					c.sampleTable.putFloat(row, c.secondFloatColumn, secondFloat);
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public boolean isSelectable(int layer)
	{
		return false;
	}

	@Override
	public int getLayerOrder(int layer)
	{
		return 0;
	}

	@Override
	public void paintCells(PaintContext paintInfo, int layer)
	{
		String tag = PolygonPaintable.getTag();
		try
		{
			// Draws only in pass 0 so the circles are not drawn again in later passes.
			if (paintInfo.pass != 0) {
				return;
			}
			DrawSettings drawSettings = paintInfo.drawSettings;
			Display display = paintInfo.display;
			Graphics2D g = paintInfo.graphics;

			double displayXScale = display.getScaleX();
			double displayXOffset = display.getOffsetX();
			double displayYScale = display.getScaleY();
			double displayYOffset = display.getOffsetY();

			// A 13-pixel circle centered on the cell: with half 6 its bounding box starts 6 pixels
			// up and left of the center pixel.
			int pixelInt = 13;
			int pixelIntHalf = pixelInt / 2;

			g.setColor(Color.magenta);

			for (GridCell c : this.cells)
			{
				if (tag == null) {
					return;
				}
				if (c.sampleCount > 0)
				{
					// World-to-pixel mapping kept on the cell for nearest-cell lookup; for scale
					// 2, offset 10 and center 45 the pixel is 100, with the cast truncating
					// fractions.
					c.pixelX = ((int)(displayXScale * c.centerX + displayXOffset));
					c.pixelY = ((int)(displayYScale * c.centerY + displayYOffset));
					g.drawOval(c.pixelX - pixelIntHalf, c.pixelY - pixelIntHalf, pixelInt, pixelInt);
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void expandRanges(Range_Double xRanges, Range_Double yRanges, int layer)
	{
		String tag = PolygonPaintable.getTag();
		try
		{
			for (GridCell c : this.cells)
			{
				if (tag == null) {
					return;
				}
				// Only cells holding samples widen the ranges, matching what paintCells draws.
				if (c.sampleCount > 0)
				{
					xRanges.expandRange(c.centerX);
					yRanges.expandRange(c.centerY);
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void onRangeChanged(Range_Double ranges, int layer) {}

	@Override
	public void onUpdated(PaintContext paintInfo) {}
}
