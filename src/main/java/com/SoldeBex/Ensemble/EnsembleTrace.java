package com.SoldeBex.Ensemble;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;

/**
 * One trace of an ensemble: its samples, its header values (indexed by the ensemble's
 * dictionary), its status flags and the state of its painter.
 */
public class EnsembleTrace
{
	public boolean killed = false;
	public boolean dead = false;
	public boolean muted = false;
	public boolean noisy = false;
	public boolean biasFlagged = false;
	public boolean flagged = false;
	public boolean selected = false;
	public boolean inRange = true;
	public int A = -1;
	public int id = -1;
	public int key = -1;
	public int traceIndex = -1;
	public ByteBuffer rawRecord;
	public PaintInfo paintInfo = new PaintInfo();

	protected FloatArrayWrapper data = new FloatArrayWrapper();
	protected Header header = new Header();
	protected GeometryError geometryError;
	protected DelayTimePickError delayTimePickError;
	protected HashMap<String, FloatArrayWrapper> supplementalData;

	/**
	 * The header values of a trace; grows to the index that is written.
	 */
	public static class Header extends Column_Abstract
	{
		protected double[] values = new double[16];

		public double getDouble(int ai_index)
		{
			if(ai_index >= values.length)
			{return 0.0;}
			return values[ai_index];
		}

		public void putDouble(int ai_index, double ad_value)
		{
			if(ai_index >= values.length)
			{values = Arrays.copyOf(values, Math.max(ai_index + 1, values.length * 2));}
			values[ai_index] = ad_value;
		}
	}

	/**
	 * Where and how the painter draws the trace.
	 */
	public static class PaintInfo
	{
		public boolean enabled = true;
		public boolean visible = true;
		public boolean hasSignal = true;
		public boolean selected = false;
		public boolean highlighted = false;
		public int pixelX;
		public double position;
		public float amplitudeScale = 1.0F;
		public double firstSamplePixel;
		public double samplePixelStep = 1.0;
		public double inverseSampleStep = 1.0;
		public double sampleOffset;
	}

	/**
	 * Delay-time pick residual of the trace.
	 */
	public static class DelayTimePickError
	{
		public float error;
		public int pickCount;
	}

	/**
	 * Shot and receiver positions, their offsets and the delays found by delay-time analysis.
	 */
	public static class GeometryError
	{
		public double shotX, shotY, receiverX, receiverY;
		public double shotOffsetX, shotOffsetY, receiverOffsetX, receiverOffsetY;
		public double initialShotOffsetX, initialShotOffsetY, initialReceiverOffsetX, initialReceiverOffsetY;
		public double offset, azimuth;
		public float pickTime;
		public int foldIndex;
		public float[] shotDelays = new float[10];
		public float[] receiverDelays = new float[10];

		//resets the computed offsets; the positions, pick time and delays that they are computed from stay
		public void clear()
		{
			shotOffsetX = shotOffsetY = receiverOffsetX = receiverOffsetY = 0.0;
			offset = azimuth = 0.0;
		}

		//offset and azimuth (degrees from north) between the corrected shot and receiver positions
		public void prepOffAz()
		{
			double ld_dx = (receiverX + receiverOffsetX) - (shotX + shotOffsetX);
			double ld_dy = (receiverY + receiverOffsetY) - (shotY + shotOffsetY);
			offset = Math.sqrt(ld_dx*ld_dx + ld_dy*ld_dy);
			azimuth = Math.toDegrees(Math.atan2(ld_dx, ld_dy));
		}
	}

	public FloatArrayWrapper data()
	{
		return data;
	}

	public Column_Abstract header()
	{
		return header;
	}

	public boolean hasData()
	{
		return data.length() > 0;
	}

	public boolean traceOkay()
	{
		return !killed && !dead;
	}

	public GeometryError geometryErrorData()
	{
		if(geometryError == null)
		{geometryError = new GeometryError();}
		return geometryError;
	}

	public DelayTimePickError delayTimePickErrorData()
	{
		if(delayTimePickError == null)
		{delayTimePickError = new DelayTimePickError();}
		return delayTimePickError;
	}

	//keeps a named array of values that belongs to the trace (e.g. a spectrum)
	public void putSupplementalData(String as_name, float[] af_values, float af_interval, float af_firstCoord)
	{
		try
		{
			if(supplementalData == null)
			{supplementalData = new HashMap<String, FloatArrayWrapper>();}
			FloatArrayWrapper lw_values = new FloatArrayWrapper();
			lw_values.insertArray(af_values, af_values.length);
			lw_values.setSampleInterval(af_interval);
			lw_values.setFirstSampleCoord(af_firstCoord);
			supplementalData.put(as_name, lw_values);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	//copies samples, header and flags into the other trace
	protected void copyTo(EnsembleTrace at_other)
	{
		float[] lf_samples = new float[data.length()];
		data.copyToArray(lf_samples);
		at_other.data.insertArray(lf_samples, lf_samples.length);
		at_other.data.setSampleInterval(data.getSampleInterval());
		at_other.data.setFirstSampleCoord(data.getFirstSampleCoord_Initial());
		at_other.data.addShiftToFirstSampleCoord(data.getTotalFirstSampleShifts());
		at_other.header.values = header.values.clone();
		at_other.killed = killed;
		at_other.dead = dead;
		at_other.muted = muted;
		at_other.noisy = noisy;
		at_other.biasFlagged = biasFlagged;
		at_other.flagged = flagged;
		at_other.selected = selected;
		at_other.inRange = inRange;
		at_other.A = A;
		at_other.id = id;
		at_other.key = key;
		at_other.traceIndex = traceIndex;
	}
}
