package com.SoldeBex.Math;

/**
 * Azimuth window, limits in radians; when symmetric the opposite direction is selected as well.
 */
public class AzimuthSelector
{
	protected double minimum = 0.0;
	protected double maximum = 2.0 * Math.PI;
	protected boolean symmetric = false;

	public void setLimits(double ad_minimum, double ad_maximum, boolean ab_symmetric)
	{
		minimum = ad_minimum;
		maximum = ad_maximum;
		symmetric = ab_symmetric;
	}

	//true when the azimuth, in degrees as the trace headers hold it, lies inside the window
	public boolean accept(double ad_azimuthDegrees)
	{
		double ad_azimuth = Math.toRadians(ad_azimuthDegrees);
		if(inside(ad_azimuth))
		{return true;}
		return symmetric && inside(ad_azimuth + Math.PI);
	}

	protected boolean inside(double ad_azimuth)
	{
		double ld_twoPi = 2.0 * Math.PI;
		double ld_angle = ((ad_azimuth - minimum) % ld_twoPi + ld_twoPi) % ld_twoPi;
		double ld_width = maximum - minimum;
		if(ld_width >= ld_twoPi)
		{return true;}
		return ld_angle <= ((ld_width % ld_twoPi) + ld_twoPi) % ld_twoPi;
	}
}
