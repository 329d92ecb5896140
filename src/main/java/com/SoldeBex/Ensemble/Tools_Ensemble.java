package com.SoldeBex.Ensemble;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * Algorithms over a gather: moveout, offset and azimuth, inline/crossline, amplitude,
 * energy and noise statistics, header setters and trace flags.
 */
public class Tools_Ensemble
{
	//header names that these tools read and write
	public static final String TRACE = "TRACE";
	public static final String SHOT = "SHOT";
	public static final String RECEIVER = "RECEIVER";
	public static final String ID = "ID";
	public static final String X = "X";
	public static final String Y = "Y";
	public static final String OFFSET = "OFFSET";
	public static final String AZIMUTH = "AZIMUTH";
	public static final String INLINE = "INLINE";
	public static final String CROSSLINE = "CROSSLINE";
	public static final String KILL = "KILL";
	public static final String FIRST_VALID_SAMPLE = "FIRST_VALID_SAMPLE";
	public static final String DC_BIAS = "DC_BIAS";
	public static final String NOISE = "NOISE";

	//percent of the maximum amplitude above which a trace's mean counts as DC bias
	public static final double DC_BIAS_LIMIT = 10.0;

	protected ArrayRenormalization renormalizer = new ArrayRenormalization();

	//offset and azimuth (degrees from north) of each trace from the shot and receiver positions
	public static boolean computeAzimuthAndOffset(Ensemble ae)
	{
		try
		{
			EnsembleHeaderDictionary ld = ae.dictionary();
			int li_sx = ld.getEntryIndex(SHOT, X);
			int li_sy = ld.getEntryIndex(SHOT, Y);
			int li_rx = ld.getEntryIndex(RECEIVER, X);
			int li_ry = ld.getEntryIndex(RECEIVER, Y);
			if(li_sx < 0 || li_sy < 0 || li_rx < 0 || li_ry < 0)
			{return false;}
			int li_offset = ld.addEntry(TRACE, OFFSET, DataType.Double);
			int li_azimuth = ld.addEntry(TRACE, AZIMUTH, DataType.Double);
			for(int i=0; i<ae.traceCount(); i++)
			{
				Column_Abstract lc = ae.trace(i).header();
				double ld_dx = lc.getDouble(li_rx) - lc.getDouble(li_sx);
				double ld_dy = lc.getDouble(li_ry) - lc.getDouble(li_sy);
				double ld_azimuth = Math.toDegrees(Math.atan2(ld_dx, ld_dy));
				if(ld_azimuth < 0)
				{ld_azimuth += 360.0;}
				lc.putDouble(li_offset, Math.sqrt(ld_dx*ld_dx + ld_dy*ld_dy));
				lc.putDouble(li_azimuth, ld_azimuth);
			}
			return true;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}
	}

	public static double maximumOffset(Ensemble ae)
	{
		double ld_max = 0.0;
		try
		{
			if(!computeAzimuthAndOffset(ae))
			{return 0.0;}
			int li_offset = ae.dictionary().getEntryIndex(TRACE, OFFSET);
			for(int i=0; i<ae.traceCount(); i++)
			{ld_max = Math.max(ld_max, ae.trace(i).header().getDouble(li_offset));}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return ld_max;
	}

	//shifts each trace up by offset/velocity (ms, velocity in m/s); only unshifted traces when asked
	public static boolean applyLinearMoveout(Ensemble ae, double ad_velocity, boolean ab_unshiftedOnly)
	{
		return linearMoveout(ae, ad_velocity, ab_unshiftedOnly, false);
	}

	//as applyLinearMoveout, less the mean shift, so that the shifts average zero
	public static boolean applyLinearMoveout_ZeroMean(Ensemble ae, double ad_velocity, boolean ab_unshiftedOnly)
	{
		return linearMoveout(ae, ad_velocity, ab_unshiftedOnly, true);
	}

	protected static boolean linearMoveout(Ensemble ae, double ad_velocity, boolean ab_unshiftedOnly, boolean ab_zeroMean)
	{
		try
		{
			if(Math.abs(ad_velocity) < 0.001 || !computeAzimuthAndOffset(ae))
			{return false;}
			int li_offset = ae.dictionary().getEntryIndex(TRACE, OFFSET);
			double ld_mean = 0.0;
			if(ab_zeroMean && ae.traceCount() > 0)
			{
				for(int i=0; i<ae.traceCount(); i++)
				{ld_mean += 1000.0 * ae.trace(i).header().getDouble(li_offset) / ad_velocity;}
				ld_mean /= ae.traceCount();
			}
			for(int i=0; i<ae.traceCount(); i++)
			{
				FloatArrayWrapper lw = ae.trace(i).data();
				if(ab_unshiftedOnly && lw.getTotalFirstSampleShifts() != 0.0F)
				{continue;}
				double ld_shift = 1000.0 * ae.trace(i).header().getDouble(li_offset) / ad_velocity - ld_mean;
				lw.addShiftToFirstSampleCoord((float) -ld_shift);
			}
			return true;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}
	}

	//hyperbolic moveout correction; samples moved by more than ad_muteMs are zeroed
	public static boolean applyNormalMoveout(Ensemble ae, double ad_velocity, double ad_muteMs)
	{
		try
		{
			if(Math.abs(ad_velocity) < 0.001 || !computeAzimuthAndOffset(ae))
			{return false;}
			int li_offset = ae.dictionary().getEntryIndex(TRACE, OFFSET);
			for(int i=0; i<ae.traceCount(); i++)
			{
				FloatArrayWrapper lw = ae.trace(i).data();
				int li_n = lw.length();
				float[] lf_in = new float[li_n];
				float[] lf_out = new float[li_n];
				lw.copyToArray(lf_in);
				double ld_dt = lw.getSampleInterval();
				double ld_t0First = lw.getFirstSampleCoord_WithShifts();
				double ld_x = 1000.0 * ae.trace(i).header().getDouble(li_offset) / ad_velocity;
				for(int j=0; j<li_n; j++)
				{
					double ld_t0 = ld_t0First + j * ld_dt;
					double ld_t = Math.sqrt(ld_t0*ld_t0 + ld_x*ld_x);
					if(ld_t - Math.abs(ld_t0) > ad_muteMs)
					{continue;}
					double ld_pos = (ld_t - ld_t0First) / ld_dt;
					int li_k = (int) Math.floor(ld_pos);
					if(li_k < 0 || li_k + 1 >= li_n)
					{continue;}
					double ld_w = ld_pos - li_k;
					lf_out[j] = (float) ((1.0 - ld_w) * lf_in[li_k] + ld_w * lf_in[li_k + 1]);
				}
				lw.insertArray(lf_out, li_n);
			}
			return true;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}
	}

	//inline and crossline of each trace's midpoint in the grid
	public static void computeInlineCrossline(Ensemble ae, Grid3D_Conversion ag_grid)
	{
		try
		{
			EnsembleHeaderDictionary ld = ae.dictionary();
			int li_sx = ld.getEntryIndex(SHOT, X);
			int li_sy = ld.getEntryIndex(SHOT, Y);
			int li_rx = ld.getEntryIndex(RECEIVER, X);
			int li_ry = ld.getEntryIndex(RECEIVER, Y);
			if(li_sx < 0 || li_sy < 0 || li_rx < 0 || li_ry < 0)
			{return;}
			int li_inline = ld.addEntry(TRACE, INLINE, DataType.Int);
			int li_crossline = ld.addEntry(TRACE, CROSSLINE, DataType.Int);
			for(int i=0; i<ae.traceCount(); i++)
			{
				Column_Abstract lc = ae.trace(i).header();
				ag_grid.setWorldLocation(0.5 * (lc.getDouble(li_sx) + lc.getDouble(li_rx)), 0.5 * (lc.getDouble(li_sy) + lc.getDouble(li_ry)));
				lc.putInt(li_inline, ag_grid.inlineIndex);
				lc.putInt(li_crossline, ag_grid.crosslineIndex);
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	//the shot ID when all traces share one shot, otherwise -1
	public static int commonShotId(Ensemble ae)
	{
		return commonValue(ae, SHOT);
	}

	//the receiver ID when all traces share one receiver, otherwise -1
	public static int commonReceiverId(Ensemble ae)
	{
		return commonValue(ae, RECEIVER);
	}

	protected static int commonValue(Ensemble ae, String as_table)
	{
		try
		{
			int li_index = ae.dictionary().getEntryIndex(as_table, ID);
			if(li_index < 0 || ae.traceCount() < 1)
			{return -1;}
			int li_value = ae.trace(0).header().getInt(li_index);
			for(int i=1; i<ae.traceCount(); i++)
			{
				if(ae.trace(i).header().getInt(li_index) != li_value)
				{return -1;}
			}
			return li_value;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			return -1;
		}
	}

	//marks the traces whose kill header is set as killed and zeroes the samples of killed traces
	public static void killTraces(Ensemble ae)
	{
		try
		{
			int li_kill = ae.dictionary().getEntryIndex(TRACE, KILL);
			for(int i=0; i<ae.traceCount(); i++)
			{
				EnsembleTrace lt = ae.trace(i);
				if(li_kill >= 0 && lt.header().getBool(li_kill))
				{lt.killed = true;}
				if(lt.killed)
				{lt.data().insertArray(new float[lt.data().length()], lt.data().length());}
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public static boolean getFlag(EnsembleTrace at, int ai_index, int ai_bits)
	{
		return (at.header().getInt(ai_index) & ai_bits) != 0;
	}

	//flags the traces whose header value lies in [min, max]
	public static void flagTracesForInputEnsemble(Ensemble ae, String as_table, String as_column, double ad_min, double ad_max)
	{
		try
		{
			int li_index = ae.dictionary().getEntryIndex(as_table, as_column);
			for(int i=0; i<ae.traceCount(); i++)
			{
				EnsembleTrace lt = ae.trace(i);
				double ld_value = li_index < 0 ? Double.NaN : lt.header().getDouble(li_index);
				lt.flagged = ld_value >= ad_min && ld_value <= ad_max;
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public static void clearFlagTracesForInputEnsemble(Ensemble ae)
	{
		for(int i=0; i<ae.traceCount(); i++)
		{ae.trace(i).flagged = false;}
	}

	//mean absolute sample into the trace header entry of that name
	public static void computeAverageAmplitude(Ensemble ae, String as_name)
	{
		try
		{
			int li_index = ae.dictionary().addEntry(TRACE, as_name, DataType.Float);
			for(int i=0; i<ae.traceCount(); i++)
			{
				FloatArrayWrapper lw = ae.trace(i).data();
				float[] lf = new float[lw.length()];
				lw.copyToArray(lf);
				double ld_sum = 0.0;
				for(float lf_value : lf)
				{ld_sum += Math.abs(lf_value);}
				ae.trace(i).header().putFloat(li_index, lf.length < 1 ? 0.0F : (float) (ld_sum / lf.length));
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	//largest absolute sample into the trace header entry of that name
	public static void computeMaximumAmplitude(Ensemble ae, String as_name)
	{
		try
		{
			int li_index = ae.dictionary().addEntry(TRACE, as_name, DataType.Float);
			for(int i=0; i<ae.traceCount(); i++)
			{ae.trace(i).header().putFloat(li_index, ae.trace(i).data().absoluteMax());}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	//mean squared sample over the first window (ms) into the trace header entry of that name
	public static void computeEnergy(Ensemble ae, String as_name, float af_windowMs)
	{
		try
		{
			int li_index = ae.dictionary().addEntry(TRACE, as_name, DataType.Float);
			for(int i=0; i<ae.traceCount(); i++)
			{
				FloatArrayWrapper lw = ae.trace(i).data();
				float[] lf = new float[lw.length()];
				lw.copyToArray(lf);
				int li_n = Math.min(lf.length, Math.max(1, (int) (af_windowMs / lw.getSampleInterval())));
				double ld_sum = 0.0;
				for(int j=0; j<li_n && j<lf.length; j++)
				{ld_sum += lf[j] * lf[j];}
				ae.trace(i).header().putFloat(li_index, lf.length < 1 ? 0.0F : (float) (ld_sum / li_n));
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	//index of each trace's first non-zero sample
	public static void findFirstValidSample(Ensemble ae)
	{
		try
		{
			int li_index = ae.dictionary().addEntry(TRACE, FIRST_VALID_SAMPLE, DataType.Int);
			for(int i=0; i<ae.traceCount(); i++)
			{
				FloatArrayWrapper lw = ae.trace(i).data();
				float[] lf = new float[lw.length()];
				lw.copyToArray(lf);
				int li_first = 0;
				while(li_first < lf.length && lf[li_first] == 0.0F)
				{li_first++;}
				ae.trace(i).header().putInt(li_index, li_first);
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	//an empty table with the ensemble's columns of that table name
	public static Table_Abstract createEmptyTable(Ensemble ae, String as_table)
	{
		try
		{
			Table_Memory lt = new Table_Memory();
			lt.setName(as_table);
			EnsembleHeaderDictionary ld = ae.dictionary();
			for(int i=0; i<ld.size(); i++)
			{
				if(EnsembleHeaderDictionary.sameName(ld.getEntry(i).tableName, as_table))
				{lt.column_append(ld.getEntry(i).columnName, ld.getEntry(i).type);}
			}
			return lt;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}

	public static void setHeaderFloat(Ensemble ae, String as_table, String as_column, float af_value)
	{
		try
		{
			int li_index = ae.dictionary().addEntry(as_table, as_column, DataType.Float);
			for(int i=0; i<ae.traceCount(); i++)
			{ae.trace(i).header().putFloat(li_index, af_value);}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	//from trace ai_first on, the value ai_start + n * ai_increment for the n-th trace
	public static void setHeaderValue(Ensemble ae, String as_table, String as_column, int ai_first, int ai_start, int ai_increment)
	{
		try
		{
			int li_index = ae.dictionary().addEntry(as_table, as_column, DataType.Int);
			for(int i=ai_first; i<ae.traceCount(); i++)
			{ae.trace(i).header().putInt(li_index, ai_start + (i - ai_first) * ai_increment);}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	//from trace ai_first on, the value al_start + n * al_increment for the n-th trace
	public static void setHeaderLong(Ensemble ae, String as_table, String as_column, int ai_first, long al_start, long al_increment)
	{
		try
		{
			int li_index = ae.dictionary().addEntry(as_table, as_column, DataType.Long);
			for(int i=ai_first; i<ae.traceCount(); i++)
			{ae.trace(i).header().putLong(li_index, al_start + (i - ai_first) * al_increment);}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	//mean of the first window (ms) of each trace in percent of its maximum amplitude; flags biased traces when asked
	public void computeDCBias(Ensemble ae, boolean ab_flag, double ad_windowMs)
	{
		try
		{
			int li_index = ae.dictionary().addEntry(TRACE, DC_BIAS, DataType.Float);
			for(int i=0; i<ae.traceCount(); i++)
			{
				EnsembleTrace lt = ae.trace(i);
				FloatArrayWrapper lw = lt.data();
				float[] lf = new float[lw.length()];
				lw.copyToArray(lf);
				int li_n = Math.min(lf.length, Math.max(1, (int) (ad_windowMs / lw.getSampleInterval())));
				double ld_sum = 0.0;
				for(int j=0; j<li_n && j<lf.length; j++)
				{ld_sum += lf[j];}
				float lf_max = lw.absoluteMax();
				double ld_bias = (lf.length < 1 || lf_max <= 0.0F) ? 0.0 : 100.0 * Math.abs(ld_sum / li_n) / lf_max;
				lt.header().putFloat(li_index, (float) ld_bias);
				lt.biasFlagged = ab_flag && ld_bias > DC_BIAS_LIMIT;
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	//noise level (percent) of each trace over the window; traces above max or below min are flagged noisy, and killed unless ab_flagOnly
	public void computeNoiseLevel(Ensemble ae, boolean ab_flagOnly, boolean ab_apply, float af_max, float af_min, boolean ab_storeHeader)
	{
		try
		{
			int li_index = ab_storeHeader ? ae.dictionary().addEntry(TRACE, NOISE, DataType.Float) : -1;
			for(int i=0; i<ae.traceCount(); i++)
			{
				EnsembleTrace lt = ae.trace(i);
				if(!lt.hasData())
				{continue;}
				float[] lf = new float[lt.data().length()];
				lt.data().copyToArray(lf);
				float lf_noise = 100.0F * renormalizer.computeNoiseLevel(lf, lf.length);
				if(li_index >= 0)
				{lt.header().putFloat(li_index, lf_noise);}
				if(ab_apply)
				{
					lt.noisy = lf_noise > af_max || lf_noise < af_min;
					if(lt.noisy && !ab_flagOnly)
					{lt.killed = true;}
				}
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
