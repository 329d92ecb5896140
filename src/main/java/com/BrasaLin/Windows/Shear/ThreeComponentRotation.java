package com.BrasaLin.Windows.Shear;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleDisplay;

import java.io.File;

import javax.swing.JProgressBar;

/**
 * The three-component rotation of the shear panel: three SEG-Y files holding the first, second and
 * third component of the same traces, turned first by firstAngle about the third axis and then by
 * secondAngle about the new second axis. The trace-header dictionary (outputFile) reads the inputs
 * and writes the output; the sequence (mapView) processes each component before it is turned.
 */
public class ThreeComponentRotation
{
	/**
	 * The traces of one component.
	 */
	public static class Component
	{
		public Ensemble traces = new Ensemble();
	}

	public Segy firstFile = new Segy();
	public Segy secondFile = new Segy();
	public Segy thirdFile = new Segy();
	public Segy_Dictionary outputFile = new Segy_Dictionary();
	public String outputFileName = "";
	public Component firstEnsemble = new Component();
	public Component secondEnsemble = new Component();
	public Component thirdEnsemble = new Component();
	public EnsembleWorker_Sequence mapView = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Interactive);
	public double firstAngle = 0.0;
	public double secondAngle = 0.0;
	public boolean filesValid = false;

	protected int chunkSize = 100;

	//reads traces first .. first + count - 1 (from 1) of the three files, processes and turns them, and shows the components
	public void process(EnsembleDisplay display, int first, int count)
	{
		try
		{
			if(!filesValid)
			{return;}
			read(first - 1, count);
			display.setEnsemble(0, firstEnsemble.traces);
			display.setEnsemble(1, secondEnsemble.traces);
			display.setEnsemble(2, thirdEnsemble.traces);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	//writes all traces, turned, to the output file: the first components, then the second, then the third
	public void applyToOutput(JProgressBar progressBar)
	{
		try
		{
			if(!filesValid || outputFileName == null || outputFileName.length() == 0)
			{return;}
			int count = (int) firstFile.traceCount();
			Segy_Exporter exporter = new Segy_Exporter();
			exporter.fileName = new File(outputFileName).getPath();
			exporter.sampleInterval = firstFile.sampleInterval();
			exporter.numSamples = firstFile.samplesPerTrace();
			exporter.formatCode = 5;
			exporter.headerDictionary = dictionary();
			exporter.prepareFile();
			progressBar.setMinimum(0);
			progressBar.setMaximum(3 * count);
			Component[] components = { firstEnsemble, secondEnsemble, thirdEnsemble };
			for(int c=0; c<3; c++)
			{
				for(int start=0; start<count; start+=chunkSize)
				{
					read(start, Math.min(chunkSize, count - start));
					exporter.appendEnsemble(components[c].traces);
					progressBar.setValue(c * count + Math.min(count, start + chunkSize));
				}
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected Segy_Dictionary dictionary()
	{
		if(outputFile.isFileNameValid())
		{return outputFile;}
		Segy_Dictionary ld = new Segy_Dictionary();
		ld.addDefaultEntries();
		return ld;
	}

	//reads the traces from index start of the three files into the components, processes and turns them
	protected void read(int start, int count) throws Exception
	{
		long[] indices = new long[count];
		for(int i=0; i<count; i++)
		{indices[i] = start + i;}
		Segy[] files = { firstFile, secondFile, thirdFile };
		Component[] components = { firstEnsemble, secondEnsemble, thirdEnsemble };
		Segy_Dictionary ld = dictionary();
		for(int c=0; c<3; c++)
		{
			components[c].traces.clearTraces(true);
			files[c].setSegyDictionary(ld);
			files[c].populateEnsemble(components[c].traces, indices, count, true, true);
			Ensemble processed = mapView.work(components[c].traces);
			if(processed != null)
			{components[c].traces = processed;}
		}
		rotate();
	}

	protected void rotate()
	{
		double cosA = Math.cos(firstAngle), sinA = Math.sin(firstAngle);
		double cosB = Math.cos(secondAngle), sinB = Math.sin(secondAngle);
		int count = Math.min(firstEnsemble.traces.traceCount(), Math.min(secondEnsemble.traces.traceCount(), thirdEnsemble.traces.traceCount()));
		for(int t=0; t<count; t++)
		{
			EnsembleTrace lx = firstEnsemble.traces.trace(t);
			EnsembleTrace ly = secondEnsemble.traces.trace(t);
			EnsembleTrace lz = thirdEnsemble.traces.trace(t);
			int n = Math.min(lx.data().length(), Math.min(ly.data().length(), lz.data().length()));
			float[] x = new float[lx.data().length()];
			float[] y = new float[ly.data().length()];
			float[] z = new float[lz.data().length()];
			lx.data().copyToArray(x);
			ly.data().copyToArray(y);
			lz.data().copyToArray(z);
			for(int s=0; s<n; s++)
			{
				double x1 = x[s] * cosA + y[s] * sinA;
				double y1 = -x[s] * sinA + y[s] * cosA;
				x[s] = (float) (x1 * cosB + z[s] * sinB);
				z[s] = (float) (-x1 * sinB + z[s] * cosB);
				y[s] = (float) y1;
			}
			lx.data().insertArray(x, x.length);
			ly.data().insertArray(y, y.length);
			lz.data().insertArray(z, z.length);
		}
	}
}
