/*
 * Converts between world coordinates and the inline/crossline bin numbers of a rotated rectangular
 * grid, with setters and getters for its geometry, a text save and a clone. Each conversion writes
 * its answer into public fields instead of returning it. A caller therefore reads inlineIndex and
 * crosslineIndex right after setWorldLocation, or worldX and worldY right after
 * setInlineCrossline, on the same instance.
 */
package com.SoldeBex.Math;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.BufferedWriter;
import java.io.FileWriter;

/**
 * Survey bin grid: origin, inline angle (radians from the x axis), bin sizes and the inline/crossline
 * numbers at the origin. setWorldLocation gives the bin of a world point (inlineIndex along the inline axis,
 * crosslineIndex across it); setInlineCrossline gives the world point worldX, worldY of a bin.
 */
public class Grid3D_Conversion implements Cloneable
{
	protected double originX = 0.0;
	protected double originY = 0.0;
	protected double inlineAngle = 0.0;
	protected double inlineBinSize = 1.0;
	protected double crosslineBinSize = 1.0;
	protected int inlineAtOrigin = 0;
	protected int crosslineAtOrigin = 0;

	/**
	 * Outputs of the last conversion, shared by every caller of this instance.
	 */
	public int inlineIndex;
	public int crosslineIndex;
	public double worldX;
	public double worldY;

	public void setOrigin(double ad_x, double ad_y)
	{
		originX = ad_x;
		originY = ad_y;
	}

	public double originX()
	{
		return originX;
	}

	public double originY()
	{
		return originY;
	}

	public void setInlineAngle(double ad_radians)
	{
		inlineAngle = ad_radians;
	}

	public double inlineAngle()
	{
		return inlineAngle;
	}

	public void setBinSize(double ad_inline, double ad_crossline)
	{
		inlineBinSize = ad_inline;
		crosslineBinSize = ad_crossline;
	}

	public double inlineBinSize()
	{
		return inlineBinSize;
	}

	public double crosslineBinSize()
	{
		return crosslineBinSize;
	}

	public void setInlineAtOrigin(int ai_inline)
	{
		inlineAtOrigin = ai_inline;
	}

	public int inlineAtOrigin()
	{
		return inlineAtOrigin;
	}

	public void setCrosslineAtOrigin(int ai_crossline)
	{
		crosslineAtOrigin = ai_crossline;
	}

	public int crosslineAtOrigin()
	{
		return crosslineAtOrigin;
	}

	public void setWorldLocation(double ad_x, double ad_y)
	{
		double ld_dx = ad_x - originX;
		double ld_dy = ad_y - originY;
		// Rotates the offset from the origin by minus the inline angle: along is its component on
		// the inline axis, across the one perpendicular to it.
		double ld_along = ld_dx * Math.cos(inlineAngle) + ld_dy * Math.sin(inlineAngle);
		double ld_across = -ld_dx * Math.sin(inlineAngle) + ld_dy * Math.cos(inlineAngle);
		// Rounds to the nearest bin, with halves going up: with angle 0, bin size 25,
		// inlineAtOrigin 100 and x 60 beyond originX, 60/25 + 0.5 = 2.9 floors to 2, giving inline
		// 102.
		int li_inline = inlineAtOrigin + (int) Math.floor(ld_along / inlineBinSize + 0.5);
		int li_crossline = crosslineAtOrigin + (int) Math.floor(ld_across / crosslineBinSize + 0.5);
		inlineIndex = li_inline;
		crosslineIndex = li_crossline;
	}

	public void setInlineCrossline(int ai_inline, int ai_crossline)
	{
		// The inverse of setWorldLocation, landing on the bin centre: inline 102 in the example
		// above gives along 50 and worldX originX + 50.
		double ld_along = (ai_inline - inlineAtOrigin) * inlineBinSize;
		double ld_across = (ai_crossline - crosslineAtOrigin) * crosslineBinSize;
		worldX = originX + ld_along * Math.cos(inlineAngle) - ld_across * Math.sin(inlineAngle);
		worldY = originY + ld_along * Math.sin(inlineAngle) + ld_across * Math.cos(inlineAngle);
	}

	public void save(String as_file)
	{
		try (BufferedWriter bw = new BufferedWriter(new FileWriter(as_file)))
		{
			// Writes one "name value" line per geometry field; the conversion outputs are not
			// saved.
			bw.write("originX " + originX); bw.newLine();
			bw.write("originY " + originY); bw.newLine();
			bw.write("inlineAngle " + inlineAngle); bw.newLine();
			bw.write("inlineBinSize " + inlineBinSize); bw.newLine();
			bw.write("crosslineBinSize " + crosslineBinSize); bw.newLine();
			bw.write("inlineAtOrigin " + inlineAtOrigin); bw.newLine();
			bw.write("crosslineAtOrigin " + crosslineAtOrigin); bw.newLine();
			bw.close();
		}
		catch (Exception err) {
			ExceptionMonitor.add(err);
		}
	}

	public Grid3D_Conversion clone()
	{
		try
		{
			// A shallow copy is enough because every field is a primitive, so the clone's geometry
			// and outputs change independently of this one.
			return (Grid3D_Conversion) super.clone();
		}
		catch (Exception err) {
			ExceptionMonitor.add(err);
			return null;
		}
	}
}
