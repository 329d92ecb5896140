/*
 * Writes delay values into the shared shot and receiver tables from the trace headers of the
 * current ensemble. Each pass finds three header entries by name pairs taken from the static
 * string table. It maps each trace's id through the context's index map to a table row. For traces
 * whose offset lies strictly between -300 and 300, it stores max(elevation + fraction × offset, 0)
 * in the column named for dataType and records that value in the results. Exceptions in either
 * pass go to ExceptionMonitor and are not rethrown.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_Widget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationPanel;

public class ShotReceiverDelayTime  extends DelayTimeBase 
	   implements ApplicationPanel {

	@Override
	public String getTitle() { 
		return (strings[10]);
	}
	
	@Override
	public String getSubtitle() { 
		return (strings[1]);
	}
	
	@Override
	public String getDescription() { 
		return (strings[3]);
	}	

	@Override
	public boolean isClosable() { 
		return (true);
	}	
	
	public ShotReceiverDelayTime() {
		super(1000);
	}

	@Override
	public void applyShotDelay() {
		// The token is read once, before the loop, so a token set while the pass runs is not seen
		// by it.
		String flowToken = DelayTimeBase.getFlowToken();
		try {
			// An empty ensemble returns before the context, dictionary or table is touched.
			if (ensemble.traceCount() < 1) {
				return;
			}

			RefractionContext context = RefractionContext.getInstance();
			String colNameDashDT = Pecos.getColNameDT(dataType);
			int idIndex = ensemble.dictionary().getEntryIndex(strings[2], strings[6]);
			int offsetIndex    = ensemble.dictionary().getEntryIndex(strings[0], strings[4]);
			int elevationIndex = ensemble.dictionary().getEntryIndex(strings[13], strings[8]);
			HashMap_Integer indexMap = context.shotIndexMap();
			Table_Abstract table = context.shotTable();
			// The percent read from percentField is scaled by 0.01, so 50 becomes the fraction
			// 0.5.
			double percentMaxChange = 0.01 * Tools_Widget.extractDouble(percentField, 50.0, 10.0, 100.0);
			int colIndex = table.column_indexOfColumn(colNameDashDT);

			for (int trIndex = 0; trIndex < ensemble.traceCount(); ++trIndex) {
				EnsembleTrace trace = ensemble.trace(trIndex);
				// The row written is whatever the index map returns for the trace's integer id
				// header.
				int r = indexMap.get(trace.header().getInt(idIndex));
				double offset = trace.header().getDouble(offsetIndex);
				double elevation = trace.header().getDouble(elevationIndex);
				// a set token ends the pass before anything is written
				if (flowToken != null) {
					return;
				}
				// Both bounds are exclusive, so an offset of exactly 300 or -300 writes nothing.
				if (offset > -300.0 && offset < 300.0) {
					// With fraction 0.5, offset 200 and elevation 10 the result is 10 + 100 = 110.
					// With offset -250 and elevation 20 it is 20 - 125 = -105, which the next
					// clamp raises to 0.
					double maxChange = percentMaxChange * offset;
					double delayTime = elevation + maxChange;
					delayTime = Math.max(delayTime, 0.0);
					// Traces that share an id land on the same row, so the last qualifying one
					// wins.
					table.putDouble(r, colIndex, delayTime);
					getResults().record(strings[13], colNameDashDT, trace.traceIndex, delayTime);
				}
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Same steps as the shot pass, but with the receiver index map, the receiver table and
	 * different header name pairs.
	 */
	@Override
	public void applyReceiverDelay() {
		String flowToken = DelayTimeBase.getFlowToken();
		try {
			if (ensemble.traceCount() < 1) {
				return;
			}

			RefractionContext context = RefractionContext.getInstance();
			String colNameDashDT = Pecos.getColNameDT(dataType);
			int idIndex = ensemble.dictionary().getEntryIndex(strings[12], strings[14]);
			int offsetIndex    = ensemble.dictionary().getEntryIndex(strings[7], strings[5]);
			int elevationIndex = ensemble.dictionary().getEntryIndex(strings[11], strings[9]);
			double percentMaxChange = 0.01 * Tools_Widget.extractDouble(percentField, 50.0, 10.0, 100.0);
			HashMap_Integer indexMap = context.receiverIndexMap();
			Table_Abstract table = context.receiverTable();
			int colIndex = table.column_indexOfColumn(colNameDashDT);

			for (int trIndex = 0; trIndex < ensemble.traceCount(); ++trIndex) {
				EnsembleTrace trace = ensemble.trace(trIndex);
				// Receiver ids resolve through receiverIndexMap, so rows refer to receiverTable
				// and not to the shot table.
				int r = indexMap.get(trace.header().getInt(idIndex));
				double offset = trace.header().getDouble(offsetIndex);
				double elevation = trace.header().getDouble(elevationIndex);
				// a set token ends the pass before anything is written
				if (flowToken != null) {
					return;
				}
				if (offset > -300.0 && offset < 300.0) {
					double maxChange = percentMaxChange * offset;
					double delayTime = elevation + maxChange;
					delayTime = Math.max(delayTime, 0.0);
					table.putDouble(r, colIndex, delayTime);
					getResults().record(strings[11], colNameDashDT, trace.traceIndex, delayTime);
				}
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	//******************************************************************************************************
	
    private static final String[] strings;
    
    // decodes two length-prefixed chunk sources into the string table
    static {
    	// Each chunk of chunkSize characters is XORed per position, cycling through seven
    	// constants by index modulo 7, each combined with the current key.
    	String[] table = new String[15];
    	int id = 0;
    	String source = "";
    	int key = 66;
    	int chunkSize = 5;
    	int pos = 0;
    	boolean secondSource = false;
    	while (true) {
        	if (source.length() == 0) break;
        	char[] chunk = source.substring(pos, pos + chunkSize).toCharArray();
        	for (int i = 0; i < chunk.length; ++i) {
        		char value = chunk[i];
        		switch (i % 7) {
        		case  0: value ^= key ^ 22;  break;
        		case  1: value ^= key ^ 52;  break;
        		case  2: value ^= key ^ 106; break;
        		case  3: value ^= key ^ 29;  break;
        		case  4: value ^= key ^ 9;   break;
        		case  5: value ^= key ^ 21;  break;
        		default: value ^= key ^ 122; break;
        		}
       			chunk[i] = value;
       		}
        	table[id++] = new String(chunk).intern();
        	pos += chunkSize;
        	// After a chunk, the next character gives the length of the following chunk and is
        	// itself skipped.
        	if (pos < source.length()) {
        		chunkSize = source.charAt(pos);
        		++pos;
        		continue;
        	}
        	// Only two sources are read; finishing the second one ends decoding.
        	if (secondSource) {
        		break;
        	}
        	// The switch to the second source resets the position and sets the key to 10 and the
        	// first chunk length to 4.
        	secondSource = true;
        	source = "";
        	key = 10;
        	chunkSize = 4;
        	pos = 0;
    	}
  	    // The table is assigned once, at class load, before any panel method can read it.
  	    strings = table;
    }	 

}
