package com.SoldeBex.Seismic.Segy;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The 400-byte binary file header of a SEG-Y file.
 */
public class Segy_FileHeader
{
	/**
	 * The binary header fields and their byte offsets in the 400-byte header.
	 */
	public enum Entry
	{
		JobID(0),
		LineNumber(4),
		ReelNumber(8),
		EnsembleTraceCount(12),
		EnsembleTraceCountAuxiliary(14),
		SampleIntervalMicro(16),
		SampleIntervalMicroOriginal(18),
		SamplesPerTrace(20),
		SamplesPerTraceOriginal(22),
		FormatCode(24),
		TracesPerEnsembleExpected(26),
		Units(54);

		public final int ByteOffset;

		Entry(int ai_offset)
		{
			ByteOffset = ai_offset;
		}
	}

	public ByteOrder byteOrder = ByteOrder.BIG_ENDIAN;
	public int sampleIntervalMicro;
	public int samplesPerTrace;
	public int formatCode;
	public int units;
	public int bytesPerSample;
	public int traceLengthBytes;

	public Segy_FileHeader()
	{
	}

	//reads the header; a format code that is not valid big-endian means a little-endian file
	public Segy_FileHeader(byte[] ab_header)
	{
		ByteBuffer lb = ByteBuffer.wrap(ab_header, 0, 400).order(ByteOrder.BIG_ENDIAN);
		int li_format = lb.getShort(Entry.FormatCode.ByteOffset);
		if(bytesPerSample(li_format) < 1)
		{lb.order(ByteOrder.LITTLE_ENDIAN);}
		byteOrder = lb.order();
		sampleIntervalMicro = lb.getShort(Entry.SampleIntervalMicro.ByteOffset) & 0xffff;
		samplesPerTrace = lb.getShort(Entry.SamplesPerTrace.ByteOffset) & 0xffff;
		formatCode = lb.getShort(Entry.FormatCode.ByteOffset);
		units = lb.getShort(Entry.Units.ByteOffset);
		bytesPerSample = bytesPerSample(formatCode);
		traceLengthBytes = 240 + samplesPerTrace * bytesPerSample;
	}

	//bytes of one sample in a format (1 IBM float, 2 int32, 3 int16, 5 IEEE float, 8 int8), 0 if unknown
	public static int bytesPerSample(int ai_format)
	{
		switch(ai_format)
		{
			case 1: case 2: case 5: return 4;
			case 3: return 2;
			case 8: return 1;
			default: return 0;
		}
	}
}
