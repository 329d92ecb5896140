/*
 * Stand-in for the native Echos seismic data library (its JNI wrapper classes), which cannot be had
 * here. A gather of a trace file: its header entries and samples; without the library there are none.
 */
package com.BrasaLin.Echos;

public class XtParadigmTfGather
{
	public int getEntryIndex(String name) { return -1; }

	public ValueType getEntryType(String name) { return ValueType.XtTypeDouble; }

	public int getSampleCount() { return 0; }

	public int getTraceCount() { return 0; }

	public double getSampleInterval() { return 0.0; }

	public int getIntValue(int trace, int entry) { return 0; }

	public float getFloatValue(int trace, int entry) { return 0.0F; }

	public double getDoubleValue(int trace, int entry) { return 0.0; }

	public void readSamples(int trace, SampleBuffer buffer, int count) throws Exception
	{
		throw new Exception("The Echos library is not installed");
	}
}
