package com.BrasaLin.Windows.Java2D;

/**
 * The x and y values of the samples of a Plot.
 */
public class SampleBuffer
{
	public double[] x;
	public double[] y;
	public int count = 0;

	public SampleBuffer(int capacity)
	{
		x = new double[capacity];
		y = new double[capacity];
	}
}
