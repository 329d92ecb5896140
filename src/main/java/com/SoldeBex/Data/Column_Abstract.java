/*
 * Base for a column whose subclass stores values in its own form; every other type is converted to
 * and from the double accessors, so a subclass needs only getDouble and putDouble.
 */
package com.SoldeBex.Data;

/**
 * One column of values addressed by index; every type is kept through getDouble/putDouble
 * unless a subclass stores it otherwise.
 */
public abstract class Column_Abstract
{
	public abstract double getDouble(int ai_index);
	public abstract void putDouble(int ai_index, double ad_value);

	public long getLong(int ai_index)
	{
		return (long) getDouble(ai_index);
	}

	public void putLong(int ai_index, long al_value)
	{
		putDouble(ai_index, al_value);
	}

	public int getInt(int ai_index)
	{
		// Narrows through long, so 2.7 reads as 2 and -2.7 as -2.
		return (int) getLong(ai_index);
	}

	public void putInt(int ai_index, int ai_value)
	{
		putLong(ai_index, ai_value);
	}

	public float getFloat(int ai_index)
	{
		return (float) getDouble(ai_index);
	}

	public void putFloat(int ai_index, float af_value)
	{
		putDouble(ai_index, af_value);
	}

	public boolean getBool(int ai_index)
	{
		return getDouble(ai_index) != 0.0;
	}

	public void putBool(int ai_index, boolean ab_value)
	{
		putDouble(ai_index, ab_value ? 1.0 : 0.0);
	}

	public String getString(int ai_index)
	{
		double ld_value = getDouble(ai_index);
		// Whole numbers below 1e15 print without a fraction, so 3.0 gives "3" while 2.5 gives
		// "2.5".
		if(ld_value == Math.rint(ld_value) && Math.abs(ld_value) < 1E15)
		{return Long.toString((long) ld_value);}
		return Double.toString(ld_value);
	}
}
