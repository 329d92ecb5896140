/*
 * Keeps a grid of float rows in a binary file: a 16-byte header holding the row count, sample
 * count, minimum offset and maximum offset, followed by the rows in order, each sampleCount floats
 * long. The constructor and create both end in refresh, so the counts held in memory follow the
 * header. putRow and getRow locate a row from sampleCount, so they depend on refresh having read
 * the header first.
 */
package com.BrasaLin.Stack;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.File;
import java.io.RandomAccessFile;

/**
 * Trace stack of a seismic line on disk: one profile a station, each sampled evenly in offset
 * between a minimum and a maximum offset.
 */
public class TraceStack
{
	/**
	 * Two ints and two floats of four bytes each, in the order refresh reads them.
	 */
	protected static final int HEADER_SIZE = 16;

	protected String fileName;
	protected int rowCount = 0;
	protected int sampleCount = 0;
	protected float minOffset = 0.0F;
	protected float maxOffset = 0.0F;

	public TraceStack(String fileName)
	{
		this.fileName = fileName;
		refresh();
	}

	// rereads the dimensions from the file
	public void refresh()
	{
		try
		{
			// Cleared first so that a missing or short file reads as empty; the offsets keep their
			// last values.
			rowCount = 0;
			sampleCount = 0;
			if (!new File(fileName).exists()) return;
			RandomAccessFile file = new RandomAccessFile(fileName, "r");
			if (file.length() >= HEADER_SIZE)
			{
				rowCount = file.readInt();
				sampleCount = file.readInt();
				minOffset = file.readFloat();
				maxOffset = file.readFloat();
			}
			file.close();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	// makes an empty stack of the given size
	public void create(int rows, int samples, float minimumOffset, float maximumOffset)
	{
		try
		{
			RandomAccessFile file = new RandomAccessFile(fileName, "rw");
			try
			{
				file.setLength(0);
				file.writeInt(rows);
				file.writeInt(samples);
				file.writeFloat(minimumOffset);
				file.writeFloat(maximumOffset);
				// The rows start as zero bytes, so every sample reads as 0.0 until putRow writes
				// it.
				file.write(new byte[4 * rows * samples]);
			}
			finally { file.close(); }
			refresh();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public void putRow(int row, float[] values)
	{
		try
		{
			RandomAccessFile file = new RandomAccessFile(fileName, "rw");
			try
			{
				// Row r starts at byte 16 + 4·r·sampleCount; for example, row 2 of 100 samples
				// starts at byte 816.
				file.seek(HEADER_SIZE + 4L * row * sampleCount);
				// Writes exactly sampleCount floats: a shorter array is padded with zeros and a
				// longer one is cut.
				for (int i = 0; i < sampleCount; i++)
					file.writeFloat(i < values.length ? values[i] : 0.0F);
			}
			finally { file.close(); }
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public float[] getRow(int row)
	{
		float[] values = new float[sampleCount];
		try
		{
			// A row out of range gives sampleCount zeros.
			if (row < 0 || row >= rowCount) return values;
			RandomAccessFile file = new RandomAccessFile(fileName, "r");
			file.seek(HEADER_SIZE + 4L * row * sampleCount);
			for (int i = 0; i < sampleCount; i++)
				values[i] = file.readFloat();
			file.close();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
		return values;
	}

	public boolean isValid()
	{
		// Needs at least two samples and a positive offset span.
		return rowCount > 0 && sampleCount > 1 && maxOffset > minOffset;
	}

	public int getRowCount() { return rowCount; }

	public int getSampleCount() { return sampleCount; }

	public float getMinOffset() { return minOffset; }

	public float getMaxOffset() { return maxOffset; }
}
