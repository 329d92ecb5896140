package com.SoldeBex.Data.Seismic;

import java.io.RandomAccessFile;

/**
 * A trace kept in a sparse CMP gather file: its keys and its samples as bytes,
 * each block of stepSize samples scaled to its own largest amplitude.
 */
public class CompressedTrace
{
	public int flip;
	public int setNumber;
	public long uniqueId;
	public float firstSampleCoord;
	public float sampleInterval;
	public int stepSize;
	public float[] scales;
	public byte[] samples;

	//reads the trace at the file's position
	public CompressedTrace(RandomAccessFile af) throws Exception
	{
		flip = af.readInt();
		setNumber = af.readInt();
		uniqueId = af.readLong();
		firstSampleCoord = af.readFloat();
		sampleInterval = af.readFloat();
		stepSize = af.readInt();
		scales = new float[af.readInt()];
		for(int i=0; i<scales.length; i++)
		{scales[i] = af.readFloat();}
		samples = new byte[af.readInt()];
		af.readFully(samples);
	}

	//compresses the samples in blocks of ai_stepSize; ai_blockLength is the number of blocks expected
	public CompressedTrace(int ai_flip, int ai_setNumber, long al_uniqueId, float af_firstSampleCoord, float af_sampleInterval, int ai_stepSize, int ai_blockLength, float[] af_samples)
	{
		flip = ai_flip;
		setNumber = ai_setNumber;
		uniqueId = al_uniqueId;
		firstSampleCoord = af_firstSampleCoord;
		sampleInterval = af_sampleInterval;
		stepSize = Math.max(1, ai_stepSize);
		samples = new byte[af_samples.length];
		scales = new float[Math.max(ai_blockLength, (af_samples.length + stepSize - 1) / stepSize)];
		for(int b=0; b*stepSize<af_samples.length; b++)
		{
			int li_end = Math.min(af_samples.length, (b + 1) * stepSize);
			float lf_max = 0.0F;
			for(int i=b*stepSize; i<li_end; i++)
			{lf_max = Math.max(lf_max, Math.abs(af_samples[i]));}
			scales[b] = lf_max / 127.0F;
			for(int i=b*stepSize; i<li_end; i++)
			{samples[i] = (byte) (lf_max > 0.0F ? Math.round(af_samples[i] / scales[b]) : 0);}
		}
	}

	//the samples, uncompressed
	public void getData(float[] af_samples)
	{
		for(int i=0; i<Math.min(af_samples.length, samples.length); i++)
		{af_samples[i] = samples[i] * scales[i / stepSize];}
	}

	public void write(RandomAccessFile af) throws Exception
	{
		af.writeInt(flip);
		af.writeInt(setNumber);
		af.writeLong(uniqueId);
		af.writeFloat(firstSampleCoord);
		af.writeFloat(sampleInterval);
		af.writeInt(stepSize);
		af.writeInt(scales.length);
		for(float lf_scale : scales)
		{af.writeFloat(lf_scale);}
		af.writeInt(samples.length);
		af.write(samples);
	}
}
