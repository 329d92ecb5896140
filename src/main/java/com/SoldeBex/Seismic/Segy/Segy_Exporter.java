package com.SoldeBex.Seismic.Segy;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Writes ensembles to a big-endian SEG-Y rev 1 file. The public fields are set before prepareFile();
 * headerDictionary says where each header entry goes in the trace header.
 */
public class Segy_Exporter
{
	public String fileName;
	public float sampleInterval = 4.0F;
	public int numSamples = 500;
	public float scale = 1.0F;
	public Segy_Dictionary headerDictionary;
	//1 (IBM float) or 5 (IEEE float)
	public int formatCode = 1;
	//lines of the textual header
	public ArrayList<String> textHeaderLines = new ArrayList<String>();

	protected int units = 1;

	//measurement system of the binary header: feet or metres
	public void setUnits(boolean ab_feet)
	{
		units = ab_feet ? 2 : 1;
	}

	//creates the file with its textual (EBCDIC) and binary headers
	public void prepareFile() throws Exception
	{
		try
		{
			StringBuilder ls_text = new StringBuilder();
			for(int i=0; i<40; i++)
			{
				String ls_line = String.format("C%2d %s", i + 1, i < textHeaderLines.size() ? textHeaderLines.get(i) : "");
				ls_text.append(String.format("%-80.80s", ls_line));
			}
			ByteBuffer lh = ByteBuffer.allocate(400);
			lh.putShort(Segy_FileHeader.Entry.SampleIntervalMicro.ByteOffset, (short) Math.round(1000.0F * sampleInterval));
			lh.putShort(Segy_FileHeader.Entry.SampleIntervalMicroOriginal.ByteOffset, (short) Math.round(1000.0F * sampleInterval));
			lh.putShort(Segy_FileHeader.Entry.SamplesPerTrace.ByteOffset, (short) numSamples);
			lh.putShort(Segy_FileHeader.Entry.SamplesPerTraceOriginal.ByteOffset, (short) numSamples);
			lh.putShort(Segy_FileHeader.Entry.FormatCode.ByteOffset, (short) formatCode);
			lh.putShort(Segy_FileHeader.Entry.Units.ByteOffset, (short) units);
			lh.putShort(300, (short) 0x0100);
			lh.putShort(302, (short) 1);
			try(RandomAccessFile lf = new RandomAccessFile(fileName, "rw"))
			{
				lf.setLength(0);
				lf.write(ls_text.toString().getBytes(Charset.forName("IBM037")));
				lf.write(lh.array());
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	public void appendEnsemble(Ensemble ae) throws Exception
	{
		appendEnsemble(ae, false);
	}

	//appends the ensemble's traces (not the killed ones when ab_skipKilled) at the end of the file
	public void appendEnsemble(Ensemble ae, boolean ab_skipKilled) throws Exception
	{
		try(RandomAccessFile lf = new RandomAccessFile(fileName, "rw"))
		{
			lf.seek(lf.length());
			ByteBuffer lb = ByteBuffer.allocate(240 + 4 * numSamples);
			float[] lf_samples = new float[numSamples];
			for(int i=0; i<ae.traceCount(); i++)
			{
				EnsembleTrace lt = ae.trace(i);
				if(ab_skipKilled && lt.killed)
				{continue;}
				Arrays.fill(lb.array(), (byte) 0);
				if(headerDictionary != null)
				{headerDictionary.writeTraceHeader(lb, 0, lt.header(), ae.dictionary());}
				lb.putShort(108, (short) Math.round(lt.data().getFirstSampleCoord_Initial()));
				lb.putShort(114, (short) numSamples);
				lb.putShort(116, (short) Math.round(1000.0F * sampleInterval));
				Arrays.fill(lf_samples, 0.0F);
				lt.data().copyToArray(lf_samples);
				for(int j=0; j<numSamples; j++)
				{
					float lf_value = lf_samples[j] * scale;
					if(formatCode == 1)
					{lb.putInt(240 + 4*j, Segy.floatToIbm(lf_value));}
					else
					{lb.putFloat(240 + 4*j, lf_value);}
				}
				lf.write(lb.array());
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}
}
