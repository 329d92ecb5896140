package com.BrasaLin.Action.Export;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ProcessAction;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.Date;

public class TraceExporter extends ProcessAction{
	
	public TraceExporter(){
		rowFormat = strings[26];
		traceFormat = strings[0];
		separator = strings[30];
		emptyTraceFormat = "";
		enabled = true;
		title = strings[11];
		hidden = false;
		bufferSize = 512;
	}

	protected BufferedWriter openReportWriter() { 
		try { 
			Date dt = new Date(); 
			String title = dt.toString(); 
			String str = String.format(strings[7], columnName ); 
			 
			BufferedWriter writer = new BufferedWriter(new FileWriter(outputPath));
			writer.write(strings[10]); 
			writer.newLine();
			writer.write(strings[19]); 
			writer.newLine();
			writer.write(strings[17] + title); 
			writer.newLine();
			writer.write(""); 
			writer.newLine();
			writer.write(strings[15]); 
			writer.newLine();
			writer.write(strings[4]); 
			writer.newLine();
			writer.write(""); 
			writer.newLine();
			writer.write(""); 
			writer.newLine();
			writer.write(strings[9]); 
			writer.newLine();
			writer.write(strings[23]); 
			writer.newLine();
			writer.write(strings[25]); 
			writer.newLine();
			writer.write(""); 
			writer.newLine();
			writer.write(strings[32]); 
			writer.newLine();
			writer.write(str); 
			writer.newLine();
			writer.write(""); 
			writer.newLine();
			writer.write(strings[31]); 
			writer.newLine();
			
			return writer; 
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}

		return null;
	}

	@Override
	public boolean execute(IProgressMonitor progressMonitor) {
		boolean verbose = TableTextExporter.getVerbose();
		try {
			String query = strings[3];

			RefractionContext context = RefractionContext.getInstance();

			if (!context.getTraceData().traceTable().column_exists(strings[14])) {
				failed = true;
				errorMessage = strings[8];
				return false;
			}

			if (!context.getTraceData().traceTable().column_exists(columnName)) {
				failed = true;
				errorMessage = strings[1];
				return false;
			}

			int traceCol = context.getTraceData().traceTable().column_indexOfColumn(columnName);
			DataType dType = context.getTraceData().traceTable().column_type(traceCol);

			boolean integerColumn = dType == DataType.Int || dType == DataType.Short;

			ParameterTree pt = context.parameters();
			int firstOrderNum = pt.int_get(strings[16], -99999);
			int lastOrderNum = context.parameters().int_get(strings[12], -99999);
			if (lastOrderNum <= firstOrderNum) {
				failed = true;
				errorMessage = strings[13];
				return false;
			}

			Table_Abstract queryTable = context.getDatabase().query(strings[2], query, 2000000);

			int ensembleCol = queryTable.column_indexOfColumn(strings[18]);
			int correlationCol = queryTable.column_indexOfColumn(strings[29]);
			int positionCol = queryTable.column_indexOfColumn(strings[24]);
			int binCol = queryTable.column_indexOfColumn(strings[22]);
			 
			Ensemble ensemble = new Ensemble();

			BufferedWriter fos = openReportWriter();
			
			for (int i = 0; i < queryTable.row_count(); i++) {
				int correlationID = queryTable.getInt(i, ensembleCol);
				int profileID = queryTable.getInt(i, correlationCol);
				int positionID = queryTable.getInt(i, positionCol);
				int binID = queryTable.getInt(i, binCol);

				ensemble.clearTraces(false);

				context.getTraceData().populateEnsemble(ensemble, strings[27], binID, binID	);

				HashMap_Integer traceMap = new HashMap_Integer();
				int offsetIndex = ensemble.dictionary().getEntryIndex(strings[5], strings[21]);
				int exportIndex = ensemble.dictionary().getEntryIndex(strings[28], columnName);
				int excludedIndex = -9999;

				boolean hasExcludeEntry = ensemble.dictionary().containsEntry(strings[28], strings[6]);
				if (hasExcludeEntry) {
					excludedIndex = ensemble.dictionary().getEntryIndex(strings[28], strings[20]);
				}
 
				fos.write(String.format(rowFormat, profileID, correlationID));
				fos.newLine();

				for (int j = 0; j < ensemble.traceCount(); j++) {
					int offset = ensemble.trace(j).header().getInt(offsetIndex);
					traceMap.put(offset, j);
				}

				for (int j = firstOrderNum; j <= lastOrderNum; j++) {
					boolean write = false;

					if (traceMap.containsKey(j)) {
						boolean exclude = false;

						int traceNumber = traceMap.get(j);
						EnsembleTrace et = ensemble.trace(traceNumber);
						if (excludedIndex >= 0) {
							exclude = et.header().getBool(excludedIndex);
						}

						if (!exclude) {
							int value = ensemble.trace(traceNumber).header().getInt(exportIndex);

							if (value > -9998) {
								fos.write(String.format(traceFormat, Integer.toString(value)));
								fos.newLine();
								write = true;
							}
						}
					}

					if (!write) {
						fos.write(String.format(emptyTraceFormat));
						fos.newLine();
					}
				}

				progressMonitor.setPercentDone(100.0 * i / queryTable.row_count());
			}

			fos.close();

			return true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage();
			failed = true;

			return false;
		}
	}

	@Override
	protected void reset() {}
	
	public String columnName = "";
	public String outputPath = "";
	protected String rowFormat;
	protected String traceFormat;
	protected String separator;
	protected String emptyTraceFormat;
	
	private static final String[] strings;

	static {
		String[] decoded = new String[33];
		int count = decodeBlock("", '\u0006', 73, decoded, 0);
		decodeBlock("", '(', 70, decoded, count);
		strings = decoded;
	}

	// Reads length-prefixed XOR-masked chunks from data into target, starting at count; returns the new count.
	private static int decodeBlock(String data, char firstLength, int key, String[] target, int count) {
		int length = data.length();
		int chunkLength = firstLength;
		int pos = 0;
		while (true) {
			if (length == 0) break;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				int mask;
				switch (k % 7) {
				case 0:
					mask = 117;
					break;
				case 1:
					mask = 27;
					break;
				case 2:
					mask = 57;
					break;
				case 3:
					mask = 115;
					break;
				case 4:
					mask = 10;
					break;
				case 5:
					mask = 118;
					break;
				default:
					mask = 115;
					break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
			}
			target[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos >= length) {
				return count;
			}
			chunkLength = data.charAt(pos);
			pos++;
		}
		return count;
	}
}
