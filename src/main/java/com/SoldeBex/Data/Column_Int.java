/*
 * Column that keeps its values as ints in a growing array and overrides the numeric accessors so
 * they go straight to that array. It saves its used part to a binary file as a count followed by
 * the values.
 */
package com.SoldeBex.Data;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Column of int values that grows as values are put, saved to and read from a binary file.
 */
public class Column_Int extends Column_Abstract
{
	protected String name;
	protected int[] values = new int[16];
	/**
	 * One past the highest index ever put; save and read use this count, not the array length.
	 */
	protected int count = 0;

	public Column_Int()
	{
	}

	public Column_Int(String as_name)
	{
		name = as_name;
	}

	public int getInt(int ai_index)
	{
		return values[ai_index];
	}

	public void putInt(int ai_index, int ai_value)
	{
		if(ai_index >= values.length)
		{values = Arrays.copyOf(values, Math.max(ai_index + 1, values.length * 2));}
		values[ai_index] = ai_value;
		count = Math.max(count, ai_index + 1);
	}

	public long getLong(int ai_index)
	{
		return getInt(ai_index);
	}

	public void putLong(int ai_index, long al_value)
	{
		putInt(ai_index, (int) al_value);
	}

	public double getDouble(int ai_index)
	{
		return getInt(ai_index);
	}

	public void putDouble(int ai_index, double ad_value)
	{
		// Rounds to the nearest int, so 2.5 is stored as 3 and -2.5 as -2.
		putInt(ai_index, (int) Math.round(ad_value));
	}

	//sorts the first ai_count values ascending
	public void sort(int ai_count)
	{
		Arrays.sort(values, 0, ai_count);
	}

	public void save(RandomAccessFile af) throws Exception
	{
		// Big-endian, the ByteBuffer default, which matches readInt in read.
		ByteBuffer lb = ByteBuffer.allocate(4 + 4 * count);
		lb.putInt(count);
		for(int i=0; i<count; i++)
		{lb.putInt(values[i]);}
		af.write(lb.array());
	}

	public void read(RandomAccessFile af) throws Exception
	{
		int li_count = af.readInt();
		byte[] lb_bytes = new byte[4 * li_count];
		af.readFully(lb_bytes);
		ByteBuffer lb = ByteBuffer.wrap(lb_bytes);
		values = new int[Math.max(16, li_count)];
		for(int i=0; i<li_count; i++)
		{values[i] = lb.getInt();}
		count = li_count;
	}
}
