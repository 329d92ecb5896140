package com.SoldeBex.Ensemble;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Math.AzimuthSelector;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * A gather of traces with their header dictionary, the picks drawn over it and
 * the geometry corrections found for it.
 */
public class Ensemble implements Cloneable
{
	protected ArrayList<EnsembleTrace> traces = new ArrayList<EnsembleTrace>();
	protected EnsembleHeaderDictionary dictionary;
	protected EnsembleFirstBreakPickPlotData pickPlotData = new EnsembleFirstBreakPickPlotData();
	protected PredictedCoordinates predictedCoordinates = new PredictedCoordinates();

	public double correctedX;
	public double correctedY;
	public double correctionAngle;
	public double correctionDistance;
	public boolean correctionValid = false;
	public int[] velPIndices = new int[10];
	public int[] velSIndices = new int[10];

	/**
	 * Predicted position of the ensemble's shot or receiver and its correction.
	 */
	public static class PredictedCoordinates
	{
		public int ensembleId;
		public boolean valid;
		public double x, y;
		public double dx, dy;
		public double originX, originY;
		public double offsetX, offsetY;
		public int deltaX, deltaY;
	}

	public Ensemble()
	{
		dictionary = new EnsembleHeaderDictionary();
	}

	public Ensemble(EnsembleHeaderDictionary ad_dictionary)
	{
		dictionary = ad_dictionary;
	}

	public EnsembleHeaderDictionary dictionary()
	{
		return dictionary;
	}

	public int traceCount()
	{
		return traces.size();
	}

	public EnsembleTrace trace(int ai_index)
	{
		return traces.get(ai_index);
	}

	public EnsembleTrace addTrace()
	{
		EnsembleTrace lt_trace = new EnsembleTrace();
		traces.add(lt_trace);
		return lt_trace;
	}

	public void removeTrace(int ai_index)
	{
		try
		{
			traces.remove(ai_index);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void removeKilledTraces()
	{
		try
		{
			traces.removeIf(lt_trace -> lt_trace.killed);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	//removes all traces, and the dictionary entries too when asked
	public void clearTraces(boolean ab_clearDictionary)
	{
		traces.clear();
		if(ab_clearDictionary)
		{clearDictionary();}
	}

	public void clearDictionary()
	{
		dictionary.entries.clear();
	}

	public EnsembleFirstBreakPickPlotData pickPlotData()
	{
		return pickPlotData;
	}

	public PredictedCoordinates predictedCoordinates()
	{
		return predictedCoordinates;
	}

	//replaces the other ensemble's dictionary and traces by copies of these
	public void copyToOtherEnsemble(Ensemble ae_other)
	{
		try
		{
			ae_other.dictionary = dictionary.createExactCopy();
			ae_other.traces.clear();
			for(EnsembleTrace lt_trace : traces)
			{
				lt_trace.copyTo(ae_other.addTrace());
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public Ensemble clone()
	{
		Ensemble le_copy = new Ensemble();
		copyToOtherEnsemble(le_copy);
		return le_copy;
	}

	//widens the range to the times of the traces' first and last samples
	public void expandTimeRange(Range_Double ar_range)
	{
		try
		{
			for(EnsembleTrace lt_trace : traces)
			{
				if(!lt_trace.hasData())
				{continue;}
				float lf_first = lt_trace.data().getFirstSampleCoord_WithShifts();
				ar_range.expandRange(lf_first);
				ar_range.expandRange(lf_first + (lt_trace.data().length() - 1) * lt_trace.data().getSampleInterval());
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	//keeps the traces whose header value lies in [min, max]
	public void filter(String as_table, String as_column, double ad_min, double ad_max)
	{
		try
		{
			int li_index = dictionary.getEntryIndex(as_table, as_column);
			if(li_index < 0)
			{return;}
			traces.removeIf(lt_trace -> lt_trace.header().getDouble(li_index) < ad_min || lt_trace.header().getDouble(li_index) > ad_max);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	//keeps the traces whose azimuth the selector accepts
	public void filterAzimuth(AzimuthSelector as_selector)
	{
		try
		{
			Tools_Ensemble.computeAzimuthAndOffset(this);
			int li_index = dictionary.getEntryIndex(Tools_Ensemble.TRACE, Tools_Ensemble.AZIMUTH);
			traces.removeIf(lt_trace -> !as_selector.accept(lt_trace.header().getDouble(li_index)));
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	//sorts on one double header, descending when ai_order is 1
	public void sortDouble(int ai_order, String as_table, String as_column)
	{
		try
		{
			int li_index = dictionary.getEntryIndex(as_table, as_column);
			if(li_index < 0)
			{return;}
			Comparator<EnsembleTrace> lc_order = Comparator.comparingDouble(lt_trace -> lt_trace.header().getDouble(li_index));
			traces.sort(ai_order == 1 ? lc_order.reversed() : lc_order);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	//sorts on a primary and a secondary int header, descending when ai_order is 1
	public void sortInt(int ai_order, String as_table1, String as_column1, String as_table2, String as_column2)
	{
		sortLong(ai_order, as_table1, as_column1, as_table2, as_column2);
	}

	//sorts on a primary and a secondary long header, descending when ai_order is 1
	public void sortLong(int ai_order, String as_table1, String as_column1, String as_table2, String as_column2)
	{
		try
		{
			int li_first = dictionary.getEntryIndex(as_table1, as_column1);
			int li_second = dictionary.getEntryIndex(as_table2, as_column2);
			if(li_first < 0)
			{return;}
			Comparator<EnsembleTrace> lc_order = Comparator.comparingLong(lt_trace -> lt_trace.header().getLong(li_first));
			if(li_second >= 0)
			{lc_order = lc_order.thenComparingLong(lt_trace -> lt_trace.header().getLong(li_second));}
			traces.sort(ai_order == 1 ? lc_order.reversed() : lc_order);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	//header indices of the P and S velocities of each delay-time fold
	public void prepDelayTimeAnalysisIndices()
	{
		try
		{
			for(int i=0; i<velPIndices.length; i++)
			{
				velPIndices[i] = dictionary.addEntry(Tools_Ensemble.TRACE, "VelocityP" + i, DataType.Float);
				velSIndices[i] = dictionary.addEntry(Tools_Ensemble.TRACE, "VelocityS" + i, DataType.Float);
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
