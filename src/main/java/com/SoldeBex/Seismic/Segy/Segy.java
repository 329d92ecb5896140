/*
 * Reads and rewrites SEG-Y files: a 3200-byte textual header and a 400-byte binary header, then
 * fixed-length traces, each a 240-byte header followed by samples. setFileName reads both headers
 * and derives the trace count, and every other operation returns at once while fileOK is false.
 * Reads go through readTrace into a buffer ordered like the file; the Segy_Dictionary then copies
 * header fields into the ensemble, and loadSamples decodes samples by the format code. The output
 * methods copy the headers and write filtered or 8-bit rescaled traces to a new file.
 */
package com.SoldeBex.Seismic.Segy;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Seismic.ISeismicFile;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

/**
 * A SEG-Y rev 1 file: its textual and binary headers, its traces read into ensembles through a
 * Segy_Dictionary, and files derived from it. Samples in IBM or IEEE float, int32, int16 or int8.
 */
public class Segy implements ISeismicFile
{
	/**
	 * When false, traces get headers only, and populateEnsembleWithData does nothing.
	 */
	public boolean loadTraceData = true;

	protected String fileName;
	protected boolean fileOK = false;
	protected byte[] ebcdic = new byte[3200];
	protected byte[] header = new byte[400];
	protected Segy_FileHeader binaryHeader = new Segy_FileHeader();
	protected long fileByteCount;
	protected long traceCount;
	protected Segy_Dictionary dictionary;
	protected GenericObjectListener listenerController = new GenericObjectListener();

	public static float ibmToFloat(int ai_bits)
	{
		// IBM float: a sign bit, a 7-bit exponent of 16 biased by 64, and a 24-bit fraction below
		// 1; 0x41100000 has exponent 1 and fraction 1/16, giving 16 * 1/16 = 1.0.
		int li_fraction = ai_bits & 0x00ffffff;
		if(li_fraction == 0)
		{return 0.0F;}
		int li_exponent = ((ai_bits >>> 24) & 0x7f) - 64;
		double ld_value = li_fraction / 16777216.0 * Math.pow(16.0, li_exponent);
		return (float) (ai_bits < 0 ? -ld_value : ld_value);
	}

	public static int floatToIbm(float af_value)
	{
		// NaN becomes zero; infinities become the largest magnitude with their sign.
		if(af_value == 0.0F || Float.isNaN(af_value))
		{return 0;}
		int li_sign = af_value < 0 ? 0x80000000 : 0;
		if(Float.isInfinite(af_value))
		{return li_sign | 0x7fffffff;}
		double ld_fraction = Math.abs((double) af_value);
		int li_exponent = 64;
		// Normalises the fraction into [1/16, 1) while counting powers of 16: 1.0 becomes 0.0625
		// with exponent 65, encoded 0x41100000.
		while(ld_fraction >= 1.0)
		{ld_fraction /= 16.0; li_exponent++;}
		while(ld_fraction < 0.0625)
		{ld_fraction *= 16.0; li_exponent--;}
		long ll_fraction = Math.round(ld_fraction * 16777216.0);
		// Rounding can carry the fraction up to 2^24; shifting by four bits and raising the
		// exponent keeps it within 24 bits.
		if(ll_fraction >= 16777216L)
		{ll_fraction >>= 4; li_exponent++;}
		return li_sign | (li_exponent << 24) | (int) ll_fraction;
	}

	public void setFileName(String as_fileName)
	{
		setFileName(as_fileName, true);
	}

	//opens the file and reads its headers; tells the listeners when ab_notify
	public void setFileName(String as_fileName, boolean ab_notify)
	{
		fileName = as_fileName;
		fileOK = false;
		traceCount = 0;
		try(RandomAccessFile lf = new RandomAccessFile(as_fileName, "r"))
		{
			fileByteCount = lf.length();
			// A file shorter than the two headers stays not OK, with zero traces.
			if(fileByteCount >= 3600)
			{
				lf.readFully(ebcdic);
				lf.readFully(header);
				binaryHeader = new Segy_FileHeader(header);
				if(binaryHeader.bytesPerSample > 0 && binaryHeader.samplesPerTrace > 0)
				{
					traceCount = (fileByteCount - 3600) / binaryHeader.traceLengthBytes;
					fileOK = true;
				}
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
		// Listeners also hear of failed opens; isFileOK tells them apart.
		if(ab_notify)
		{listenerController.broadcast(this, fileName);}
	}

	public String fileName()
	{
		return fileName;
	}

	public boolean isFileOK()
	{
		return fileOK;
	}

	public long traceCount()
	{
		return traceCount;
	}

	public long fileByteCount()
	{
		return fileByteCount;
	}

	public int samplesPerTrace()
	{
		return binaryHeader.samplesPerTrace;
	}

	//in ms
	public float sampleInterval()
	{
		return binaryHeader.sampleIntervalMicro / 1000.0F;
	}

	public int bytesPerTrace()
	{
		return binaryHeader.traceLengthBytes;
	}

	public byte[] ebcdicBytes()
	{
		return ebcdic;
	}

	public byte[] headerBytes()
	{
		return header;
	}

	public Segy_FileHeader binaryHeader()
	{
		return binaryHeader;
	}

	public GenericObjectListener getListenerController()
	{
		return listenerController;
	}

	public void setSegyDictionary(Segy_Dictionary ad_dictionary)
	{
		dictionary = ad_dictionary;
	}

	protected Segy_Dictionary dictionary()
	{
		// If no dictionary was set, the default SEG-Y rev 1 entries are created on first use.
		if(dictionary == null)
		{
			dictionary = new Segy_Dictionary();
			dictionary.addDefaultEntries();
		}
		return dictionary;
	}

	//reads one trace (header and samples) into the buffer
	protected ByteBuffer readTrace(RandomAccessFile af, long al_index, ByteBuffer ab_buffer) throws Exception
	{
		// Traces start after the 3600 header bytes; the backing array is filled in place and the
		// buffer's position is not moved, so later reads use absolute offsets.
		af.seek(3600L + al_index * binaryHeader.traceLengthBytes);
		af.readFully(ab_buffer.array(), 0, binaryHeader.traceLengthBytes);
		return ab_buffer;
	}

	//decodes the trace's samples (after its 240-byte header) into the ensemble trace
	protected void loadSamples(ByteBuffer ab_buffer, EnsembleTrace at_trace)
	{
		int li_n = binaryHeader.samplesPerTrace;
		float[] lf = new float[li_n];
		for(int i=0; i<li_n; i++)
		{
			// Format 1 is IBM float, 2 is int32, 3 is int16 and 8 is int8; any other code is read
			// as IEEE float, as format 5 is.
			switch(binaryHeader.formatCode)
			{
				case 1: lf[i] = ibmToFloat(ab_buffer.getInt(240 + 4*i)); break;
				case 2: lf[i] = ab_buffer.getInt(240 + 4*i); break;
				case 3: lf[i] = ab_buffer.getShort(240 + 2*i); break;
				case 8: lf[i] = ab_buffer.get(240 + i); break;
				default: lf[i] = ab_buffer.getFloat(240 + 4*i); break;
			}
		}
		at_trace.data().insertArray(lf, li_n);
		at_trace.data().setSampleInterval(sampleInterval());
		// The first sample time comes from the trace header's delay recording time field.
		at_trace.data().setFirstSampleCoord(ab_buffer.getShort(108));
	}

	public void populateEnsemble(Ensemble ae, long[] al_traceIndices, int ai_count, boolean ab_loadData, boolean ab_storeFileTrace)
	{
		if(!fileOK)
		{return;}
		try(RandomAccessFile lf = new RandomAccessFile(fileName, "r"))
		{
			Segy_Dictionary ld = dictionary();
			// This must come first: it gives each dictionary entry its ensemble column, and
			// fillTraceHeader skips entries that have none.
			ld.prepareSeismicHeaderDictionary(ae.dictionary());
			int li_fileTrace = ab_storeFileTrace ? ae.dictionary().addEntry(FILE_TABLE, FILE_TRACE, DataType.Long) : -1;
			// One buffer in the file's byte order is reused for every trace.
			ByteBuffer lb = ByteBuffer.allocate(binaryHeader.traceLengthBytes).order(binaryHeader.byteOrder);
			for(int i=0; i<ai_count && i<al_traceIndices.length; i++)
			{
				long ll_index = al_traceIndices[i];
				if(ll_index < 0 || ll_index >= traceCount)
				{continue;}
				readTrace(lf, ll_index, lb);
				EnsembleTrace lt = ae.addTrace();
				lt.traceIndex = (int) ll_index;
				ld.fillTraceHeader(lb, 0, lt.header());
				if(li_fileTrace >= 0)
				{lt.header().putLong(li_fileTrace, ll_index);}
				if(ab_loadData && loadTraceData)
				{loadSamples(lb, lt);}
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void populateEnsembleWithData(Ensemble ae, int ai_fileId)
	{
		if(!fileOK || !loadTraceData)
		{return;}
		try(RandomAccessFile lf = new RandomAccessFile(fileName, "r"))
		{
			int li_fileId = ae.dictionary().getEntryIndex(FILE_TABLE, FILE_ID);
			int li_fileTrace = ae.dictionary().getEntryIndex(FILE_TABLE, FILE_TRACE);
			if(li_fileId < 0 || li_fileTrace < 0)
			{return;}
			ByteBuffer lb = ByteBuffer.allocate(binaryHeader.traceLengthBytes).order(binaryHeader.byteOrder);
			for(int i=0; i<ae.traceCount(); i++)
			{
				EnsembleTrace lt = ae.trace(i);
				long ll_index = lt.header().getLong(li_fileTrace);
				// Only traces whose FILE_ID matches and whose FILE_TRACE lies inside the file are
				// reloaded.
				if(lt.header().getInt(li_fileId) != ai_fileId || ll_index < 0 || ll_index >= traceCount)
				{continue;}
				loadSamples(readTrace(lf, ll_index, lb), lt);
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	//sets the sample interval (microseconds) in the binary header and in every trace header of the file
	public void changeSampleInterval(int ai_micro)
	{
		if(!fileOK)
		{return;}
		try(RandomAccessFile lf = new RandomAccessFile(fileName, "rw"))
		{
			// The interval is written as a 16-bit value in the file's byte order, to the binary
			// header field and to byte 116 of each trace header.
			ByteBuffer lb = ByteBuffer.allocate(2).order(binaryHeader.byteOrder);
			lb.putShort(0, (short) ai_micro);
			lf.seek(3200 + Segy_FileHeader.Entry.SampleIntervalMicro.ByteOffset);
			lf.write(lb.array());
			for(long i=0; i<traceCount; i++)
			{
				lf.seek(3600L + i * binaryHeader.traceLengthBytes + 116);
				lf.write(lb.array());
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
		// This runs even after a failed write: it re-reads the headers from the file and notifies
		// listeners.
		setFileName(fileName);
	}

	//copies the file with only the traces whose 4-byte header value at ai_byteOffset lies in [min, max]
	public void outputHeaderFilteredVersion(String as_output, int ai_byteOffset, int ai_min, int ai_max)
	{
		if(!fileOK)
		{return;}
		try(RandomAccessFile lf = new RandomAccessFile(fileName, "r"); RandomAccessFile lo = new RandomAccessFile(as_output, "rw"))
		{
			lo.setLength(0);
			lo.write(ebcdic);
			lo.write(header);
			ByteBuffer lb = ByteBuffer.allocate(binaryHeader.traceLengthBytes).order(binaryHeader.byteOrder);
			for(long i=0; i<traceCount; i++)
			{
				// ai_byteOffset counts from the start of the trace header; the value is a 4-byte
				// int in the file's byte order, and both bounds are inclusive.
				int li_value = readTrace(lf, i, lb).getInt(ai_byteOffset);
				if(li_value >= ai_min && li_value <= ai_max)
				{lo.write(lb.array(), 0, binaryHeader.traceLengthBytes);}
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	//copy with 8-bit samples (format 8), each window of ai_windowMs scaled to its own largest amplitude
	public void outputWindowedCompression(String as_output, int ai_windowMs)
	{
		// Window in samples: 100 ms at 4 ms gives 25. The interval is floored at 0.001 ms so the
		// division never divides by zero, and the window is at least one sample.
		writeEightBit(as_output, Math.max(1, (int) (ai_windowMs / Math.max(sampleInterval(), 0.001F))));
	}

	//copy with 8-bit samples (format 8), each trace scaled to its largest amplitude in windows of ai_windowMs or more
	public void outputCompressedVersion(String as_output, int ai_windowMs)
	{
		// The window is never shorter than the trace, so each trace gets a single scale.
		writeEightBit(as_output, Math.max(samplesPerTrace(), (int) (ai_windowMs / Math.max(sampleInterval(), 0.001F))));
	}

	protected void writeEightBit(String as_output, int ai_window)
	{
		if(!fileOK)
		{return;}
		try(RandomAccessFile lf = new RandomAccessFile(fileName, "r"); RandomAccessFile lo = new RandomAccessFile(as_output, "rw"))
		{
			int li_n = samplesPerTrace();
			// Works on a copy of the binary header, so this file's own header keeps its format
			// code.
			ByteBuffer lh = ByteBuffer.wrap(header.clone()).order(binaryHeader.byteOrder);
			lh.putShort(Segy_FileHeader.Entry.FormatCode.ByteOffset, (short) 8);
			lo.setLength(0);
			lo.write(ebcdic);
			lo.write(lh.array());
			ByteBuffer lb = ByteBuffer.allocate(binaryHeader.traceLengthBytes).order(binaryHeader.byteOrder);
			// Each output trace keeps its 240-byte header, copied unchanged, plus one byte per
			// sample.
			byte[] lo_trace = new byte[240 + li_n];
			EnsembleTrace lt = new EnsembleTrace();
			float[] lf_samples = new float[li_n];
			for(long i=0; i<traceCount; i++)
			{
				loadSamples(readTrace(lf, i, lb), lt);
				lt.data().copyToArray(lf_samples);
				System.arraycopy(lb.array(), 0, lo_trace, 0, 240);
				for(int j=0; j<li_n; j+=ai_window)
				{
					float lf_max = 0.0F;
					for(int k=j; k<Math.min(li_n, j + ai_window); k++)
					{lf_max = Math.max(lf_max, Math.abs(lf_samples[k]));}
					// The largest magnitude maps to 127: with a maximum of 254 the scale is 0.5
					// and -254 is written as -127; an all-zero window writes zeros.
					float lf_scale = lf_max > 0.0F ? 127.0F / lf_max : 0.0F;
					for(int k=j; k<Math.min(li_n, j + ai_window); k++)
					{lo_trace[240 + k] = (byte) Math.round(lf_samples[k] * lf_scale);}
				}
				lo.write(lo_trace);
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
