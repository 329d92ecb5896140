/*
 * Reads traces from a block-compressed trace format. setFileName parses the header and derives the
 * record size and trace count. Both populate methods then seek to fixed-size records and decode
 * them through loadSamples, and they read nothing unless setFileName found the magic number.
 * Samples are rebuilt as byte / scale for each block, so each block keeps at most 8 bits of
 * precision.
 */
package com.SoldeBex.Seismic;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

/**
 * The compressed trace file of a project: a 100-byte header (magic 420024, version, sample
 * interval, block size, block count), then one record a trace: a leading value and, for each
 * block, its scale and its samples as bytes (byte = scale * sample).
 */
public class CompressedSeismicFile implements ISeismicFile
{
	public static final int MAGIC = 420024;

	protected String fileName;
	protected boolean fileOK = false;
	protected float sampleInterval;
	protected int blockSize;
	protected int blockCount;
	protected int recordSize;
	protected long traceCount;
	protected GenericObjectListener listenerController = new GenericObjectListener();

	public void setFileName(String as_fileName)
	{
		fileName = as_fileName;
		fileOK = false;
		try(RandomAccessFile lf = new RandomAccessFile(as_fileName, "r"))
		{
			byte[] lb_header = new byte[100];
			// readFully fails on a file shorter than 100 bytes; the exception is logged and fileOK
			// stays false.
			lf.readFully(lb_header);
			ByteBuffer lb = ByteBuffer.wrap(lb_header);
			if(lb.getInt(0) != MAGIC)
			{return;}
			// ByteBuffer.wrap reads big-endian; offsets 8, 12 and 16 hold the interval, the block
			// size and the block count.
			sampleInterval = lb.getFloat(8);
			blockSize = lb.getInt(12);
			blockCount = lb.getInt(16);
			// A leading 4-byte value plus, for each block, a 4-byte float scale and blockSize
			// bytes: blockSize 250 and blockCount 4 give 4 + 254 * 4 = 1020 bytes for 1000
			// samples.
			recordSize = 4 + (4 + blockSize) * blockCount;
			// Integer division drops any trailing partial record.
			traceCount = (lf.length() - 100) / recordSize;
			fileOK = true;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public boolean isFileOK()
	{
		return fileOK;
	}

	public float sampleInterval()
	{
		return sampleInterval;
	}

	public int samplesPerTrace()
	{
		return blockSize * blockCount;
	}

	public long traceCount()
	{
		return traceCount;
	}

	public GenericObjectListener getListenerController()
	{
		return listenerController;
	}

	protected void loadSamples(RandomAccessFile af, long al_index, byte[] ab_record, EnsembleTrace at) throws Exception
	{
		af.seek(100L + al_index * recordSize);
		af.readFully(ab_record);
		ByteBuffer lb = ByteBuffer.wrap(ab_record);
		float[] lf = new float[samplesPerTrace()];
		for(int b=0; b<blockCount; b++)
		{
			// Skips the leading value and then each earlier whole block: block 2 with blockSize
			// 250 starts at 4 + 2 * 254 = 512.
			int li_pos = 4 + b * (4 + blockSize);
			float lf_scale = lb.getFloat(li_pos);
			// Bytes are signed, from -128 to 127; a zero scale yields a block of zeros instead of
			// a division by zero.
			for(int k=0; k<blockSize; k++)
			{lf[b * blockSize + k] = lf_scale == 0.0F ? 0.0F : ab_record[li_pos + 4 + k] / lf_scale;}
		}
		at.data().insertArray(lf, lf.length);
		at.data().setSampleInterval(sampleInterval);
		at.data().setFirstSampleCoord(0.0F);
	}

	public void populateEnsemble(Ensemble ae, long[] al_traceIndices, int ai_count, boolean ab_loadData, boolean ab_storeFileTrace)
	{
		if(!fileOK)
		{return;}
		try(RandomAccessFile lf = new RandomAccessFile(fileName, "r"))
		{
			// The FILE_TRACE column lets populateEnsembleWithData find each trace's record later.
			int li_fileTrace = ab_storeFileTrace ? ae.dictionary().addEntry(FILE_TABLE, FILE_TRACE, DataType.Long) : -1;
			byte[] lb_record = new byte[recordSize];
			for(int i=0; i<ai_count && i<al_traceIndices.length; i++)
			{
				// Out-of-range indices are skipped, so the ensemble may get fewer traces than
				// ai_count.
				if(al_traceIndices[i] < 0 || al_traceIndices[i] >= traceCount)
				{continue;}
				EnsembleTrace lt = ae.addTrace();
				lt.traceIndex = (int) al_traceIndices[i];
				if(li_fileTrace >= 0)
				{lt.header().putLong(li_fileTrace, al_traceIndices[i]);}
				if(ab_loadData)
				{loadSamples(lf, al_traceIndices[i], lb_record, lt);}
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void populateEnsembleWithData(Ensemble ae, int ai_fileId)
	{
		if(!fileOK)
		{return;}
		try(RandomAccessFile lf = new RandomAccessFile(fileName, "r"))
		{
			int li_fileId = ae.dictionary().getEntryIndex(FILE_TABLE, FILE_ID);
			int li_fileTrace = ae.dictionary().getEntryIndex(FILE_TABLE, FILE_TRACE);
			// Without both entries no trace can be matched to this file, so nothing is loaded.
			if(li_fileId < 0 || li_fileTrace < 0)
			{return;}
			byte[] lb_record = new byte[recordSize];
			for(int i=0; i<ae.traceCount(); i++)
			{
				EnsembleTrace lt = ae.trace(i);
				long ll_index = lt.header().getLong(li_fileTrace);
				if(lt.header().getInt(li_fileId) == ai_fileId && ll_index >= 0 && ll_index < traceCount)
				{loadSamples(lf, ll_index, lb_record, lt);}
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
