/*
 * Exports shot, receiver and trace records from the shared refraction context to a text file, and
 * separately computes a per-trace minimum time value from two layered delay models. execute writes
 * the shot table and then the receiver table through writeTable, which stores each written point
 * id in shotIds or receiverIds. The trace loop then writes a line only for traces whose shot and
 * receiver ids both appear in those maps and whose stored value is positive. Failures are handed
 * to ExceptionMonitor instead of being thrown to the caller.
 */
package com.BrasaLin.Action.Export;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ProcessAction;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.Paintables.PolygonPaintable;

import java.io.BufferedWriter;
import java.io.FileWriter;

public class TraceHeaderExporter extends ProcessAction {

	/**
	 * Takes the action title from the string table, shows progress, runs non-modal and uses a
	 * buffer size of 512.
	 */
	public TraceHeaderExporter() {
		if (!HeaderExportFlags.getVerbose()) {
			RefractionContext.setCounter(RefractionContext.getCounter()+1);
		}
		title = strings[12];
		showProgress = true;
		modal = false;
		bufferSize = 512;
	}

	@Override
	protected void reset() {
	}

	/**
	 * When regionEnabled is true and region is set, writeTable keeps only rows whose x and y lie
	 * inside the polygon.
	 */
	public boolean regionEnabled = false;
	public PolygonPaintable region = null;
	public String outputPath;

	public boolean enabled = false;

	/**
	 * These bound the second model layer, whose thickness is datum minus origin: 600 with these
	 * defaults.
	 */
	public double datum = 0.;
	public double origin = -600.;

	// { the model for VMO
	public double offsetNear = 3000., offsetMid = 6000., offsetFar = 8000.;
	/**
	 * Scratch models whose velocities are set on each call and whose thicknesses are overwritten
	 * for every trace.
	 */
	protected DelayTimeModel shotDelayModel = new DelayTimeModel();
	protected DelayTimeModel receiverDelayModel = new DelayTimeModel();
	// }

	protected void computeCorrectedHeaders(Ensemble ensemble) {
		boolean quiet = HeaderExportFlags.isQuiet();
		try {
			// { initialize the shot and receiver models that will get used
				shotDelayModel.layerCount = 2;
				shotDelayModel.velocities[0] = offsetNear;
				shotDelayModel.velocities[1] = offsetMid;
				shotDelayModel.velocities[2] = offsetFar;

				receiverDelayModel.layerCount = 2;
				receiverDelayModel.velocities[0] = offsetNear;
				receiverDelayModel.velocities[1] = offsetMid;
				receiverDelayModel.velocities[2] = offsetFar;
			// }

			EnsembleHeaderDictionary dictionary = ensemble.dictionary();
			dictionary.getEntryIndex(strings[25], strings[5]);
			int receiverZIndex = ensemble.dictionary().getEntryIndex(
					strings[22], strings[9]);
			ensemble.dictionary().getEntryIndex(strings[23], strings[5]);
			int shotZIndex = ensemble.dictionary().getEntryIndex(
					strings[15], strings[9]);
			int vmoIndex = ensemble.dictionary().getEntryIndex(
					strings[11], strings[27]);
			int offsetIn = ensemble.dictionary().getEntryIndex(strings[1],
					strings[2]);

			// { compute the VMO value for each trace header and store it there
			for (int traceIndex = 0; traceIndex < ensemble.traceCount(); traceIndex++) {
				Column_Abstract h = ensemble.trace(traceIndex).header();
				float offset = (float) h.getDouble(offsetIn);

				// Layer 0 runs from the shot elevation down to the datum, and layer 1 from the
				// datum down to origin. A shot at 50 with datum 0 and origin -600 gives
				// thicknesses 50 and 600.
				shotDelayModel.thicknesses[0] = h.getDouble(shotZIndex) - datum;
				shotDelayModel.thicknesses[1] = datum - origin;
				float vmoShot1 = (float) shotDelayModel.delayTime(1);
				float vmoShot2 = (float) shotDelayModel.delayTime(2);

				receiverDelayModel.thicknesses[0] = h.getDouble(receiverZIndex) - datum;
				receiverDelayModel.thicknesses[1] = datum - origin;
				float vmoReceiver1 = (float) receiverDelayModel.delayTime(1);
				float vmoReceiver2 = (float) receiverDelayModel.delayTime(2);

				// { make a t0 = 0 line using the near value
				float vmoNear = (1000.0F * offset / (float) offsetNear);
				// }

				// { a second line using the mid value, shifted by the first shot and receiver terms
				float vmoFar = (1000.0F * offset / (float) offsetMid) + vmoShot1
						+ vmoReceiver1;
				// Each line is offset times 1000 over its velocity, plus delay terms. With an
				// offset of 3000, the near line gives 1000 and the mid line gives 500 plus the two
				// first-layer delays. The mid line therefore wins whenever those delays sum to
				// less than 500.
				float vmo = Math.min(vmoNear, vmoFar);
				// } vmo is the minimum of the two lines

				// { a final line using the far value, shifted by the second shot and receiver terms
				vmoFar = (1000.0F * offset / (float) offsetFar) + vmoShot2
						+ vmoReceiver2;
				vmo = Math.min(vmo, vmoFar);
				// } vmo is the minimum of all three lines

				try {
					// The value is written back into the same header, so the trace data changes in
					// place. A write failure is rethrown to the outer catch, which records it and
					// ends the pass.
					h.putFloat(vmoIndex, vmo);
				} catch (Exception e) {
					throw propagateException(e);
				}
				if (quiet) {
					return;
				}
			}
			// }

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Writes one space-separated line per row, starting with prefix and ending with a newline.
	 * Each written id is stored in pointIds, mapped to its row index.
	 */
	protected void writeTable(BufferedWriter w, Table_Abstract table,
			String prefix, String idColumns, HashMap_Integer pointIds) {
		boolean verbose = HeaderExportFlags.getVerbose();
		try {
			int id_I = table.column_indexOfColumn(idColumns);
			table.column_indexOfColumn(strings[18]);
			int x_I = table.column_indexOfColumn(strings[20]);
			int y_I = table.column_indexOfColumn(strings[24]);
			int position_I = table.column_indexOfColumn(strings[28]);
			int shotCondor_I = table.column_indexOfColumn(strings[8]);
			int groupId_I = table.column_indexOfColumn(strings[26]);
			int channel_I = table.column_indexOfColumn(strings[7]);
			// -9999 marks an optional column as absent. The writes below test for a non-negative
			// index and emit a fixed placeholder instead.
			int ipiNumber_I = -9999;
			int ipiPattern_I = -9999;
			if (table.column_exists(strings[3])) {
				ipiNumber_I = table.column_indexOfColumn(strings[14]);
			}
			if (table.column_exists(strings[29])) {
				ipiPattern_I = table.column_indexOfColumn(strings[0]);
			}
			double x = 0;
			double y = 0;
			for (int row = 0; row < table.row_count(); row++) {
				int id = table.getInt(row, id_I);
				int shotId = table.getInt(row, shotCondor_I);
				int groupId = table.getInt(row, groupId_I);
				int channel = table.getInt(row, channel_I);
				// x and y are read as doubles for the region test. The output takes them through
				// getString, so the file keeps the table's own text form.
				x = table.getDouble(row, x_I);
				y = table.getDouble(row, y_I);

				boolean inRegion = true;
				if (!verbose) {
					return;
				}
				try {
					// A failure inside contains is rethrown, and the outer catch records it and
					// stops writing this table.
					if (region != null && regionEnabled) {
						inRegion = region.contains(x, y);
					}
				} catch (Exception e) {
					throw propagateException(e);
				}
				if (!inRegion) {
					continue;
				}
				// Only rows that pass the region filter reach pointIds, which is what later limits
				// the trace lines that execute writes.
				pointIds.put(id, row);
				w.write(prefix);
				w.write(Integer.toString(id) + " ");
				w.write(Integer.toString(shotId) + " ");
				w.write(Integer.toString(groupId) + " ");
				w.write(Integer.toString(channel) + " ");

				w.write(table.getString(row, x_I) + " ");
				w.write(table.getString(row, y_I) + " ");
				w.write(table.getString(row, position_I) + " ");
				if (ipiNumber_I >= 0) {
					w.write(table.getString(row, ipiNumber_I) + " ");
				} else {
					w.write(strings[4]);
				}
				if (ipiPattern_I >= 0) {
					w.write(table.getString(row, ipiPattern_I) + " ");
				} else {
					w.write(strings[16]);
				}
				w.newLine();
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Filled by writeTable and read by the trace loop in execute, so both tables must be written
	 * before the traces are scanned.
	 */
	HashMap_Integer shotIds = new HashMap_Integer();

	HashMap_Integer receiverIds = new HashMap_Integer();

	@Override
	public boolean execute(IProgressMonitor monitor) {
		boolean quiet = HeaderExportFlags.isQuiet();

		try {
			RefractionContext context = RefractionContext.getInstance();

			// Shot lines, receiver lines and trace lines all go, in that order, into this one
			// file.
			BufferedWriter w = new BufferedWriter(new FileWriter(outputPath));
			Table_Abstract sTable = context.shotTable();
			writeTable(w, sTable, strings[30], strings[31], shotIds);

			Table_Abstract rTable = context.receiverTable();
			writeTable(w, rTable, strings[13], strings[21], receiverIds);

			ITraceTable traces = context.getTraceData().traceTable();
			int traceShotId_I = traces.column_indexOfColumn(strings[10]);
			int traceReceiverId_I = traces.column_indexOfColumn(strings[17]);
			int vmo_I = traces.column_indexOfColumn(strings[6]);
			// Row indices are long because the trace table counts rows as long.
			for (long row = 0; row < traces.rowCount(); row++) {
				int shotId = traces.getInt(row, traceShotId_I);
				int receiverId = traces.getInt(row, traceReceiverId_I);
				float vmo = traces.getFloat(row, vmo_I);
				if (quiet) {
					return vmo != 0.0F;
				}
				// { write out vmo parameters
				try {
					// { only for shots and receivers that were written above
					if (vmo > 0
							&& shotIds.containsKey(shotId)) {
						// Both ids must have been written in the region-filtered passes above.
						// Otherwise the trace is skipped silently.
						if (receiverIds.containsKey(receiverId)) {
							w.write(strings[19]);
							w.write(Integer.toString(shotId) + " ");
							w.write(Integer.toString(receiverId) + " ");
							w.write(Float.toString(vmo));
							w.newLine();
						}
					}
					// }
				} catch (Exception e) {
					throw propagateException(e);
				}
				// }
				try {
					// Progress is updated every 20000 rows, so row 40000 of 100000 reports 40.0.
					if (row % 20000 == 0) {
						monitor.setPercentDone(100.0 * row / traces.rowCount());
					}
				} catch (Exception e) {
					throw propagateException(e);
				}
			}
			w.close();
		} catch (Exception e) {
			// The message and the failed flag let the caller report the error, and false marks the
			// run as unsuccessful.
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage();
			failed = true;
			return false;
		}

		return true;
	}

	/**
	 * Returns the exception unchanged so a caller can write throw propagateException(e) and reach
	 * the nearest enclosing catch.
	 */
	private static Exception propagateException(Exception e) {
		return e;
	}

	private static final String[] strings;
	static {
		// Builds the string table from two encoded blocks. Each character is XORed with the block
		// seed XORed with one of seven masks, chosen by its position in the entry modulo 7.
		String[] decoded = new String[32];
		int count = 0;
		String data = "";
		int length = "".length();
		int chunkLength = '\n';
		int seed = 45;
		boolean lastSegment = false;
		int pos = 0;
		while (true) {
			// A block of zero length ends the loop before any substring is taken.
			if (length == 0) break;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				int mask;
				switch (k % 7) {
				case 0:
					mask = 'D';
					break;

				case 1:
					mask = 'i';
					break;

				case 2:
					mask = 'p';
					break;

				case 3:
					mask = '\023';
					break;

				case 4:
					mask = '2';
					break;

				case 5:
					mask = ']';
					break;

				default:
					mask = 'k';
					break;
				}
				chars[k] = (char) (chars[k] ^ (seed ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			// The first entry of a block has a fixed length, '\n' (10) in the first block and 5 in
			// the second, so only later entries carry a length character.
			if (pos < length) {
				// each further entry is preceded by its length
				chunkLength = data.charAt(pos);
				pos++;
			} else if (!lastSegment) {
				// the second block uses its own seed
				data = "";
				length = "".length();
				chunkLength = 5;
				seed = 63;
				lastSegment = true;
				pos = 0;
			} else {
				break;
			}
		}
		strings = decoded;
	}

}
