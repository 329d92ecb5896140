package com.BrasaLin.Refraction.HybridGLI;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Math.BinGeometry;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.DelayTime.DelayTimeData;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The hybrid GLI/delay-time model of the project: its refractions, each a folder of the project with its
 * depth (m) and delay-time document, one of them the current one. Its statics are the delay times of the first
 * layer at the shot and at the receiver of each trace.
 */
public class HybridGliModel
{
	protected LinkedHashMap<String, Double> refractions = new LinkedHashMap<String, Double>();
	protected String currentName = "";

	/** Adds a refraction, or makes a known one (depth -9999) the current one. */
	public void addRefraction(String name, double depth)
	{
		if (name == null)
			return;
		if (depth != -9999.0 || !refractions.containsKey(name))
			refractions.put(name, depth);
		currentName = name;
	}

	public String getCurrentName()
	{
		return currentName;
	}

	public ArrayList<String> layerNames()
	{
		return new ArrayList<String>(refractions.keySet());
	}

	/** The bins of a refraction on the project's grid; null when the model has no such refraction. */
	public BinGeometry findLayer(String name)
	{
		if (name == null || !refractions.containsKey(name))
			return null;
		return RefractionContext.getInstance().createGrid();
	}

	/** The delay-time document of the current refraction (empty when it has none). */
	public DelayTimeData getDelayTime()
	{
		DelayTimeData data = new DelayTimeData();
		RefractionContext context = RefractionContext.getInstance();
		File file = new File(new File(context.projectPath(), currentName), RefractionContext.DELAY_TIME_FILE);
		if (currentName.length() > 0 && file.exists())
			data.load(file.getPath());
		return data;
	}

	/**
	 * Applies the statics of the current refraction to a gather: merge writes the delay times of every layer into
	 * the headers, trueShifts moves each trace by its shot and receiver delay times; with useFlag a trace whose
	 * station has no delay time is left alone, else that delay counts as zero. report prints the traces shifted.
	 */
	public void apply(Ensemble ensemble, boolean useFlag, boolean trueShifts, boolean report, boolean merge)
	{
		try
		{
			DelayTimeData data = getDelayTime();
			if (merge)
				data.update(ensemble);
			int shotIndex = ensemble.dictionary().getEntryIndex(Tools_Ensemble.SHOT, Tools_Ensemble.ID);
			int receiverIndex = ensemble.dictionary().getEntryIndex(Tools_Ensemble.RECEIVER, Tools_Ensemble.ID);
			int shifted = 0;
			for (int i = 0; i < ensemble.traceCount(); i++)
			{
				EnsembleTrace trace = ensemble.trace(i);
				double shot = data.delayTime(trace.header().getInt(shotIndex), 1);
				double receiver = data.delayTime(trace.header().getInt(receiverIndex), 1);
				if (useFlag && (Double.isNaN(shot) || Double.isNaN(receiver)))
					continue;
				double shift = (Double.isNaN(shot) ? 0 : shot) + (Double.isNaN(receiver) ? 0 : receiver);
				if (trueShifts)
				{
					trace.data().addShiftToFirstSampleCoord((float) -shift);
					shifted++;
				}
			}
			if (report)
				System.out.format("%s: %d of %d traces shifted%n", currentName, shifted, ensemble.traceCount());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
