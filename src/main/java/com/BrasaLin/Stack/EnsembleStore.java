/*
 * Saves an ensemble to a binary file and loads it back through DataOutputStream and
 * DataInputStream, so values are big-endian. The file holds a magic number, the coordinate and
 * elevation scalers, and each dictionary entry as its table, column and type names. Then, for each
 * trace, it holds every header value as a double, the sample interval, the sample count and the
 * samples. scaler chooses the divisor that save applies and the multiplier that load applies, so a
 * loaded header equals the saved one except where X and Y were rounded.
 */
package com.BrasaLin.Stack;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Ensemble files: the header dictionary, then each trace's header values and samples. X and Y
 * headers are stored divided by the coordinate scaler (rounded when asked), elevations by the
 * elevation scaler.
 */
public class EnsembleStore
{
	/**
	 * Written first and checked by load, which rejects files that do not start with it.
	 */
	protected static final int MAGIC = 0x454e5331;
	public static final String ELEVATION = "ELEVATION";

	protected static float scaler(EnsembleHeaderDictionary.Entry entry, float coordScaler, float elevScaler)
	{
		// Any entry whose column is X or Y takes the coordinate scaler, whatever its table.
		if (Tools_Ensemble.X.equals(entry.columnName) || Tools_Ensemble.Y.equals(entry.columnName)) return coordScaler;
		if (ELEVATION.equals(entry.columnName)) return elevScaler;
		return 1.0F;
	}

	public void save(String path, Ensemble ensemble, float coordScaler, float elevScaler, int xyCoordsAreInts) throws Exception
	{
		DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(path)));
		try
		{
			EnsembleHeaderDictionary dictionary = ensemble.dictionary();
			out.writeInt(MAGIC);
			out.writeFloat(coordScaler);
			out.writeFloat(elevScaler);
			out.writeInt(dictionary.size());
			for (int i = 0; i < dictionary.size(); i++)
			{
				EnsembleHeaderDictionary.Entry entry = dictionary.getEntry(i);
				// writeUTF does not accept null, so a missing name is stored as an empty string.
				out.writeUTF(entry.tableName == null ? "" : entry.tableName);
				out.writeUTF(entry.columnName == null ? "" : entry.columnName);
				out.writeUTF(entry.type.name());
			}
			out.writeInt(ensemble.traceCount());
			for (int t = 0; t < ensemble.traceCount(); t++)
			{
				EnsembleTrace trace = ensemble.trace(t);
				for (int i = 0; i < dictionary.size(); i++)
				{
					float scaler = scaler(dictionary.getEntry(i), coordScaler, elevScaler);
					// A zero scaler counts as 1 here and in load: X = 1500.0 is stored as 1500.0
					// with scaler 0 and as 150.0 with scaler 10.
					double value = trace.header().getDouble(i) / (scaler == 0.0F ? 1.0F : scaler);
					// Any nonzero flag rounds scaled X and Y: with scaler 10, X = 1504.0 is stored
					// as rint(150.4) = 150.0 and loads as 1500.0.
					if (xyCoordsAreInts != 0 && (Tools_Ensemble.X.equals(dictionary.getEntry(i).columnName) || Tools_Ensemble.Y.equals(dictionary.getEntry(i).columnName))) value = Math.rint(value);
					out.writeDouble(value);
				}
				float[] samples = new float[trace.data().length()];
				trace.data().copyToArray(samples);
				out.writeFloat(trace.data().getSampleInterval());
				out.writeInt(samples.length);
				for (float sample : samples)
					out.writeFloat(sample);
			}
		}
		finally
		{
			out.close();
		}
	}

	public Ensemble load(String path) throws Exception
	{
		DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(path)));
		try
		{
			if (in.readInt() != MAGIC) throw new Exception("Not an ensemble file: " + path);
			float coordScaler = in.readFloat();
			float elevScaler = in.readFloat();
			Ensemble ensemble = new Ensemble();
			int entries = in.readInt();
			for (int i = 0; i < entries; i++)
				ensemble.dictionary().addEntry(in.readUTF(), in.readUTF(), DataType.valueOf(in.readUTF()));
			int traces = in.readInt();
			for (int t = 0; t < traces; t++)
			{
				EnsembleTrace trace = ensemble.addTrace();
				for (int i = 0; i < entries; i++)
				{
					float scaler = scaler(ensemble.dictionary().getEntry(i), coordScaler, elevScaler);
					// The scalers come from the file, so each value is restored with the scaler it
					// was saved with.
					trace.header().putDouble(i, in.readDouble() * (scaler == 0.0F ? 1.0F : scaler));
				}
				float interval = in.readFloat();
				float[] samples = new float[in.readInt()];
				for (int s = 0; s < samples.length; s++)
					samples[s] = in.readFloat();
				trace.data().insertArray(samples, samples.length);
				trace.data().setSampleInterval(interval);
			}
			return ensemble;
		}
		finally
		{
			in.close();
		}
	}
}
