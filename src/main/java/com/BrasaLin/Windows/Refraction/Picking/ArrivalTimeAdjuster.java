package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationPanel;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeBase;

/**
 * Derives values from trace headers and writes them into the shot or receiver table and the database.
 */
public class ArrivalTimeAdjuster extends DelayTimeBase implements ApplicationPanel {
	
	private static final String[] keywords;

	// Decodes the packed keyword texts: two blocks of length-prefixed parts, each part XOR-masked with the block key and a 7-entry pattern.
	static {
		final String[] decoded = new String[13];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char partLength = '\u001c';
		int position = -1;
		int key = 56;
		boolean lastBlock = false;
		while (true) {
			if (packedLength == 0) break;
			position++;
			final char[] chars = packed.substring(position, position + partLength).toCharArray();
			for (int charIndex = 0; charIndex < chars.length; charIndex++) {
				int mask;
				switch (charIndex % 7) {
				case 0: mask = 44; break;
				case 1: mask = 26; break;
				case 2: mask = 66; break;
				case 3: mask = 7; break;
				case 4: mask = 10; break;
				case 5: mask = 126; break;
				default: mask = 91; break;
				}
				chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			position += partLength;
			if (position < packedLength) {
				partLength = packed.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			partLength = '\u0005';
			position = -1;
			key = 12;
			lastBlock = true;
		}
		keywords = decoded;
	}
	
	@Override
	public String getTitle() {
		return ArrivalTimeAdjuster.keywords[3];
	}

	@Override
	public String getDescription() {
		return ArrivalTimeAdjuster.keywords[2];
	}

	@Override
	public String getSubtitle() {
		return ArrivalTimeAdjuster.keywords[0];
	}
	
	@Override
	public boolean isClosable() {
		return true;
	}

	public ArrivalTimeAdjuster() {
		super(3000);
		try {
			final RefractionContext ref = RefractionContext.getInstance();
			ref.ensureShotColumn(keywords[10], 0.0);
			ref.ensureReceiverColumn(keywords[10], 0.0);			
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
		
	@Override
	public void applyShotDelay() {
		try {
			if (ensemble.traceCount() < 1) return;
			
			final RefractionContext ref = RefractionContext.getInstance();
			ref.ensureShotColumn(keywords[10], 0.0);
			ref.ensureReceiverColumn(keywords[10], 0.0);
			
			final int colIndex = ensemble.dictionary().getEntryIndex(keywords[11], keywords[7]);
			final int elevationIndex = ensemble.dictionary().getEntryIndex(keywords[1], keywords[10]);
			final HashMap_Integer map = ref.shotIndexMap();
			final int stationIndex = ensemble.dictionary().getEntryIndex(Tools_Ensemble.SHOT, Tools_Ensemble.ID);
			final Table_Abstract table = ref.shotTable();
			final int elevCol = table.column_indexOfColumn(keywords[10]);
			
			final double velocity = 0.01 * Tools_Widget.extractDouble(percentField, 50D, 5D, 100D);
			
			for(int traceCounter = 0; traceCounter < ensemble.traceCount(); ++traceCounter) {
				final EnsembleTrace trace = ensemble.trace(traceCounter);
				final int traceNumber = map.get(trace.header().getInt(stationIndex));
				final double tableElevation = trace.header().getDouble(colIndex);
				final double tableBase = trace.header().getDouble(elevationIndex);
				if (!(tableElevation > -3000D && tableElevation<3000D)) {
					continue;
				}
				final double derivedTime = tableBase + tableElevation * velocity;				
				table.putDouble(traceNumber, elevCol, derivedTime);
        
				final DatabaseConnection db = this.getDatabase();
				db.writeDouble(keywords[5], keywords[10], trace.header().getInt(stationIndex), derivedTime);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void applyReceiverDelay() {
		try {
			if (ensemble.traceCount() < 1) return;
			
			final RefractionContext ref = RefractionContext.getInstance();
			ref.ensureShotColumn(keywords[6], 0.0);
			ref.ensureReceiverColumn(keywords[10], 0.0);
			
			final int colIndex = ensemble.dictionary().getEntryIndex(keywords[4], keywords[12]);
			final int elevationIndex = ensemble.dictionary().getEntryIndex(keywords[9], keywords[10]);
			final HashMap_Integer map = ref.receiverIndexMap();
			final int stationIndex = ensemble.dictionary().getEntryIndex(Tools_Ensemble.RECEIVER, Tools_Ensemble.ID);
			final Table_Abstract table = ref.receiverTable();
			final int elevCol = table.column_indexOfColumn(keywords[10]);
			
			final double velocity = 0.01 * Tools_Widget.extractDouble(percentField, 50D, 5D, 100D);
			for(int traceCounter = 0; traceCounter < ensemble.traceCount(); ++traceCounter) {
				final EnsembleTrace trace = ensemble.trace(traceCounter);
				final int traceNumber = map.get(trace.header().getInt(stationIndex));
				final double tableElevation = trace.header().getDouble(colIndex);
				final double tableBase = trace.header().getDouble(elevationIndex);
				if (!(tableElevation > -3000D && tableElevation<3000D))
					continue;
				final double derivedTime = tableBase + tableElevation * velocity;				
				table.putDouble(traceNumber, elevCol, derivedTime);
        
				final DatabaseConnection db = this.getDatabase();
				db.writeDouble(keywords[8], keywords[10], trace.header().getInt(stationIndex), derivedTime);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
}
