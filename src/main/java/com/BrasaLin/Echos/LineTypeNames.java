package com.BrasaLin.Echos;

/**
 * The names of the sample formats of seismic lines.
 */
public class LineTypeNames
{
	/** the name of a sample format (the SEG-Y format codes) with its bits per sample. */
	public static String findLineText(int bitsPerSample, int dataFormat)
	{
		String name;
		switch (dataFormat)
		{
		case 1:
			name = "IBM float";
			break;
		case 2:
		case 3:
		case 8:
			name = "integer";
			break;
		case 5:
			name = "IEEE float";
			break;
		default:
			name = "format " + dataFormat;
			break;
		}
		return name + " " + bitsPerSample + " bit";
	}
}
