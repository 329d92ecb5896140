/*
 * Writes ensembles one after another to a single SEG-Y file through a Segy_Exporter that the
 * constructor sets up for IEEE float samples. writeHeader must be called first. It adds three text
 * header lines and prepares the file, and writeEnsemble refuses ensembles until it has run. Each
 * ensemble gets its number, and its inline and crossline when they are not NOT_SET, in every trace
 * header before it is appended.
 */
package com.BrasaLin.Seismic.XtGeo;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;

/**
 * Writes ensembles one after the other to a SEG-Y file of IEEE floats, marking each trace with
 * the ensemble's number and, when given, its inline and crossline.
 */
public class XtGeoExporter
{
	/**
	 * Sentinel passed as inline or crossline to leave that trace header entry as it is.
	 */
	public static final int NOT_SET = -9999;

	protected Segy_Exporter exporter = new Segy_Exporter();
	protected boolean open = false;

	public XtGeoExporter(String fileName, int sampleCount)
	{
		exporter.fileName = fileName;
		exporter.numSamples = sampleCount;
		// SEG-Y format code 5 is 4-byte IEEE floating point.
		exporter.formatCode = 5;
		exporter.headerDictionary = new Segy_Dictionary();
		exporter.headerDictionary.addDefaultEntries();
	}

	public void writeHeader(String name, String description, int ensembleCount) throws Exception
	{
		exporter.textHeaderLines.add(name == null ? "" : name);
		exporter.textHeaderLines.add(description == null ? "" : description);
		exporter.textHeaderLines.add("Ensembles: " + ensembleCount);
		exporter.prepareFile();
		open = true;
	}

	public void writeEnsemble(Ensemble ensemble, int number, int inline, int crossline) throws Exception
	{
		if (!open) throw new Exception("The header of " + exporter.fileName + " is not written");
		// Each ensemble gets the three entries through addEntry, and the values below go to the
		// indices it returns.
		int numberIndex = ensemble.dictionary().addEntry(Tools_Ensemble.SHOT, Tools_Ensemble.ID, DataType.Int);
		int inlineIndex = ensemble.dictionary().addEntry(Tools_Ensemble.TRACE, Tools_Ensemble.INLINE, DataType.Int);
		int crosslineIndex = ensemble.dictionary().addEntry(Tools_Ensemble.TRACE, Tools_Ensemble.CROSSLINE, DataType.Int);
		for (int i = 0; i < ensemble.traceCount(); i++)
		{
			ensemble.trace(i).header().putInt(numberIndex, number);
			if (inline != NOT_SET) ensemble.trace(i).header().putInt(inlineIndex, inline);
			if (crossline != NOT_SET) ensemble.trace(i).header().putInt(crosslineIndex, crossline);
		}
		// The interval comes from the first trace, so an empty ensemble leaves the interval of the
		// previous one in place.
		if (ensemble.traceCount() > 0) exporter.sampleInterval = ensemble.trace(0).data().getSampleInterval();
		exporter.appendEnsemble(ensemble, true);
	}

	public void close()
	{
		open = false;
	}
}
