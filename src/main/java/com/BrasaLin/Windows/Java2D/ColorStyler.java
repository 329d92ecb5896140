package com.BrasaLin.Windows.Java2D;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * Maps a sample amplitude to a colour: standard is blue for positive and red for negative
 * amplitudes, alternate is black for positive and white for negative ones.
 */
public class ColorStyler
{
	protected Color[] positive = new Color[256];
	protected Color[] negative = new Color[256];
	protected float gain = 255.0F;

	protected ColorStyler(boolean grey)
	{
		for (int i = 0; i < 256; i++)
		{
			if (grey)
			{
				positive[i] = new Color(255 - i, 255 - i, 255 - i);
				negative[i] = Color.white;
			}
			else
			{
				positive[i] = new Color(255 - i, 255 - i, 255);
				negative[i] = new Color(255, 255 - i, 255 - i);
			}
		}
	}

	public static ColorStyler standard()
	{
		return new ColorStyler(false);
	}

	public static ColorStyler alternate()
	{
		return new ColorStyler(true);
	}

	/** sets the amplitude that gets the full colour. */
	public void setScale(float maximum)
	{
		gain = 255.0F / Math.max(1.0e-20F, maximum);
	}

	public void applyColor(Graphics2D graphics, float value)
	{
		int index = (int)Math.min(255.0F, Math.abs(value) * gain);
		graphics.setColor(value >= 0.0F ? positive[index] : negative[index]);
	}
}
