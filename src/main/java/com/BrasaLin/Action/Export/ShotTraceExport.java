package com.BrasaLin.Action.Export;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ProcessAction;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.Paintables.PolygonPaintable;

import java.io.BufferedWriter;
import java.io.FileWriter;

public class ShotTraceExport extends ProcessAction
{
	public String  outputPath;

	public boolean filterEnabled = false;
	public PolygonPaintable sampleFilter = null;
	
	public boolean applyCorrection = false;
	
	public double firstLimit = 3000;
	public double secondLimit = 6000;
	public double thirdLimit = 8000;
	
	public double offsetStart = -100;
	public double offsetEnd = -800;
	
	protected DelayTimeModel primaryDelay = new DelayTimeModel();
	protected DelayTimeModel secondaryDelay = new DelayTimeModel();
	
	private static final String[] STRINGS;

	// decodes the string table
	static
	{
		String[] decoded = new String[29];
		int count = 0;
		String encoded = "";
		int encodedLength = ""
				.length();
		char chunkLength = '\n';
		int position = -1;
		outer: while (true)
		{
			if (encodedLength == 0) break;
			int key = 120;
			position++;
			String chunk = encoded.substring(position, position + chunkLength);
			int mode = -1;
			while (true)
			{
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				while (true)
				{
					if (charCount <= index)
					{
						String value = new String(chars).intern();
						switch (mode)
						{
							case 0:
								decoded[count++] = value;
								if ((position += chunkLength) < encodedLength)
								{
									chunkLength = encoded.charAt(position);
									break;
								}
								break outer;
							default:
								decoded[count++] = value;
								if ((position += chunkLength) < encodedLength)
								{
									chunkLength = encoded.charAt(position);
									continue outer;
								}
								encoded = "";
								encodedLength = "".length();
								chunkLength = '\u0002';
								position = -1;
								break;
						}
						key = 125;
						position++;
						chunk = encoded.substring(position, position + chunkLength);
						mode = 0;
						break;
					}
					int mask;
					switch (index % 7)
					{
						case 0:
							mask = 83;
							break;
						case 1:
							mask = 69;
							break;
						case 2:
							mask = 97;
							break;
						case 3:
							mask = 98;
							break;
						case 4:
							mask = 106;
							break;
						case 5:
							mask = 115;
							break;
						default:
							mask = 123;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				}
			}
		}
		STRINGS = decoded;
	}
	
	public ShotTraceExport()
	{
		enabled = true;
		title = STRINGS[23];
		modal = false;

		bufferSize = 512;
	}
	
	@Override
	protected void reset()
	{
		
	}
	
	protected void applyDelayCorrection(Ensemble ensemble)
	{
		try
		{
			primaryDelay.layerCount = 2;		
			primaryDelay.velocities[0] = firstLimit;
			primaryDelay.velocities[1] = secondLimit;
			primaryDelay.velocities[2] = thirdLimit;
			
			secondaryDelay.layerCount = 2;		
			secondaryDelay.velocities[0] = firstLimit;
			secondaryDelay.velocities[1] = secondLimit;
			secondaryDelay.velocities[2] = thirdLimit;

			EnsembleHeaderDictionary dictionary = ensemble.dictionary();
			
			dictionary.getEntryIndex(STRINGS[19], STRINGS[17]);
			int secondarySenIdx   = dictionary.getEntryIndex(STRINGS[19], STRINGS[20]);
			dictionary.getEntryIndex(STRINGS[16], STRINGS[17]);
			int primarySenIdx     = dictionary.getEntryIndex(STRINGS[24], STRINGS[20]);
			int limitIdx          = dictionary.getEntryIndex(STRINGS[14], STRINGS[4]);
			int offsetIdx         = dictionary.getEntryIndex(STRINGS[14], STRINGS[26]);
			
			for(int t=0; t<ensemble.traceCount(); t++)
			{
				Column_Abstract header = ensemble.trace(t).header();
					
				float offset        = (float) header.getDouble(offsetIdx);
				
				// primary delay times
				primaryDelay.thicknesses[0] = header.getDouble(primarySenIdx)  - offsetStart;
				primaryDelay.thicknesses[1] = offsetStart - offsetEnd;
				
				float primary1       = (float) primaryDelay.delayTime(1);
				float primary2      =  (float) primaryDelay.delayTime(2);
								
				// secondary delay times
				secondaryDelay.thicknesses[0] = header.getDouble(secondarySenIdx)  - offsetStart;
				secondaryDelay.thicknesses[1] = offsetStart - offsetEnd;
				
				float secondary1       = (float) secondaryDelay.delayTime(1);
				float secondary2      =  (float) secondaryDelay.delayTime(2);
				
				float  firstLimit  = (float) this.firstLimit;
				float  secondLimit = (float) this.secondLimit;
				float  thridLimit  = (float) this.thirdLimit;
				
				float extremaLimit = 1000 * offset / firstLimit;
							
				float newLimit  = 1000 * offset / secondLimit  + primary1 + secondary1;
				extremaLimit = Math.min(extremaLimit, newLimit);
				
				newLimit = 1000 * offset / thridLimit   + primary2 + secondary2;
				extremaLimit = Math.min(extremaLimit, newLimit);
				
				header.putFloat(limitIdx, extremaLimit);
			}		
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
		
	@Override
	public boolean execute(IProgressMonitor monitor)
	{
		try
		{	
			parameters.string_get(STRINGS[21], STRINGS[5]);
			
			RefractionContext rc = RefractionContext.getInstance();
			
			Table_Abstract shot_table = rc.shotTable();
			
			int shotTable_shot_id_c = shot_table.column_indexOfColumn(STRINGS[7]);
			int shotTable_shot_se_c = shot_table.column_indexOfColumn(STRINGS[9]);
			int shotTable_shot_x_c  = shot_table.column_indexOfColumn(STRINGS[18]);
			int shotTable_shot_y_c  = shot_table.column_indexOfColumn(STRINGS[6]);
			int shotTable_shot_an_c = shot_table.column_indexOfColumn(STRINGS[11]);
			
			int line_index_c = -9999;
			int fb_index_c = -9999;
			
			if(shot_table.column_exists(STRINGS[28]))
				line_index_c = shot_table.column_indexOfColumn(STRINGS[0]);
								
			if(shot_table.column_exists(STRINGS[2]))
				fb_index_c = shot_table.column_indexOfColumn(STRINGS[8]);
			
			Ensemble ensemble = new Ensemble();

			BufferedWriter writer = new BufferedWriter(new FileWriter(outputPath));

			for (int r=0; r<shot_table.row_count(); r++)
			{
				double x = shot_table.getDouble(r, shotTable_shot_x_c);
				double y = shot_table.getDouble(r, shotTable_shot_y_c);						

				boolean keepElement = true;

				if(filterEnabled && sampleFilter != null)
					keepElement = sampleFilter.contains(x, y);
										
				if(keepElement && !shot_table.getBool(r, shotTable_shot_se_c))
				{
					int shot_id = shot_table.getInt(r, shotTable_shot_id_c);

					ensemble.clearTraces(false);		
					rc.ensemble_Shot(ensemble, shot_id, false);

					if(applyCorrection == true)
						applyDelayCorrection(ensemble);															

					//write shot information
					writer.write(STRINGS[12]);

					writer.write(Integer.toString(shot_id) + " ");
					writer.write(shot_table.getString(r, shotTable_shot_x_c) + " ");
					writer.write(shot_table.getString(r, shotTable_shot_y_c) + " ");

					writer.write(shot_table.getString(r, shotTable_shot_an_c) + " ");

					if(line_index_c >= 0)
						writer.write(shot_table.getString(r, line_index_c) + " ");
					else
						writer.write(STRINGS[1]);

					if(fb_index_c >= 0)
						writer.write(shot_table.getString(r, fb_index_c) + " ");
					else
						writer.write(STRINGS[27]);

					writer.newLine();

					EnsembleHeaderDictionary dictionary = ensemble.dictionary();					

					dictionary.getEntryIndex(STRINGS[25], STRINGS[17]);
					int  traceTable_tr_an_c = ensemble.dictionary().getEntryIndex(STRINGS[19], STRINGS[22]);
					int  traceTable_tr_x_c  = ensemble.dictionary().getEntryIndex(STRINGS[19], STRINGS[3]);
					int  traceTable_tr_y_c  = ensemble.dictionary().getEntryIndex(STRINGS[19], STRINGS[15]);
					int  traceTable_tr_tz_c = ensemble.dictionary().getEntryIndex(STRINGS[19], STRINGS[20]);
					int  traceTable_tr_me_c = ensemble.dictionary().getEntryIndex(STRINGS[14], STRINGS[10]);

					for (int e=0; e<ensemble.traceCount(); e++)
					{
						EnsembleTrace trace = ensemble.trace(e);

						float offset = trace.header().getFloat(traceTable_tr_me_c);
						double tr_x  = trace.header().getDouble(traceTable_tr_x_c);
						double tr_y  = trace.header().getFloat(traceTable_tr_y_c);							

						boolean validTrace = true;

						if(filterEnabled && sampleFilter != null)
							validTrace = sampleFilter.contains(tr_x,  tr_y);

						if(validTrace && offset > 0)
						{
							writer.write(STRINGS[13]);

							int trace_tr_id = trace.header().getInt(traceTable_tr_an_c);

							writer.write(Integer.toString(trace_tr_id) + " ");
							writer.write(trace.header().getString(traceTable_tr_x_c) + " ");
							writer.write(trace.header().getString(traceTable_tr_y_c) + " ");
							writer.write(trace.header().getString(traceTable_tr_tz_c) + " ");

							writer.write(trace.header().getString(traceTable_tr_me_c) + " ");

							writer.newLine();
						}
					}				
				}

				monitor.setPercentDone(100.0 * r / shot_table.row_count());

				if(cancelled)
					r = 100000000;
			}

			writer.close();			
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage();
			failed = true;

			return false;
		}

		return true;
	}
}
