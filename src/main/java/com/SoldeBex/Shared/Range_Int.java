/*
 * Integer counterpart of Range_Double, keeping a closed interval [min, max] with a validity flag
 * but without printing, copying, centre or padding. The range starts invalid. expandRange sets
 * both bounds from the first value and then widens them to cover further ints, arrays or other
 * ranges. range, rangeMin and rangeMax throw while the range is invalid, and insideRange returns
 * false.
 */
package com.SoldeBex.Shared;

public class Range_Int
{

	/**
	 * min and max mean something only while this is true.
	 */
	protected boolean valid = false;
	protected int min = 0;;
	protected int max = 0;;

	private static final String[] labels;

	// Builds the label table from its encoded form
	static
	{
		String[] decoded = new String[2];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		int chunkLength = 15;
		int pos = -1;
		int seed = 97;
		while (true)
		{
			if (encodedLength == 0) break;
			pos++;
			char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
			for (int k = 0; k < chars.length; k++)
			{
				int key;
				switch (k % 7)
				{
				case 0:
					key = 15;
					break;
				case 1:
					key = 65;
					break;
				case 2:
					key = 81;
					break;
				case 3:
					key = 68;
					break;
				case 4:
					key = 106;
					break;
				case 5:
					key = 121;
					break;
				default:
					key = 58;
				}
				chars[k] = (char) (chars[k] ^ (seed ^ key));
			}
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < encodedLength)
			{
				chunkLength = encoded.charAt(pos);
				continue;
			}
			break;
		}
		labels = decoded;
	}

	/**
	 * Inclusive at both ends; an invalid range contains nothing.
	 */
	public boolean insideRange(int x)
	{
		if (!valid) return false;
		if (x<min) return false;
		if (x>max) return false;
		return true;
	}
	
	public void clearRange()
	{
		valid = false;
	}
	
	public boolean rangeValid()
	{
		return this.valid;
	}
	
	public int range() throws Exception
	{
		if (!valid) throw new Exception(labels[1]);
		// Computed in int arithmetic, so a width above Integer.MAX_VALUE wraps to a negative
		// result.
		return max - min;
	}
	
	public int rangeMin() throws Exception
	{
		if (!valid) throw new Exception(labels[1]);
		return min;
	}
	
	public int rangeMax() throws Exception
	{
		if (!valid) throw new Exception(labels[0]);
		return max;
	}
	
	public void expandRange(Range_Int ref)
	{
		try
		{
			if (ref==null) return;
			if (!ref.rangeValid()) return;
			// Expanding by both endpoints makes this range cover ref entirely.
			expandRange(ref.rangeMax());
			expandRange(ref.rangeMin());	
		}
		catch (Exception ex) { ex.printStackTrace(); }
	}
	
	public void expandRange(int[] X)
	{
		int[] flags = GenericObjectListener.getSettings();
		try
		{
			if (X==null) return;
			if (X.length<1) return;
			// Setting the first element first gives an invalid range real bounds before the loop
			// compares against them.
			expandRange(X[0]);
			for (int i=0;i<X.length;i++)
			{
				min = Math.min(min, X[i]);
				max = Math.max(max, X[i]);
				if (flags == null) return;
			}
		}
		catch (Exception E) { ExceptionMonitor.add(E); }
	}
	
	public void expandRange(int x)
	{
		int[] flags = GenericObjectListener.getSettings();
		if (valid)
		{
			min = Math.min(min,x);
			max = Math.max(max,x);
			if (flags != null) return;
		}
		// Reached when the range was invalid, so x becomes the single-point range [x, x].
		min = x;
		max = x;
		valid = true;
	}
	
}
