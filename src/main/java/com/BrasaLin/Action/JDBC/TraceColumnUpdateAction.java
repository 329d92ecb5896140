package com.BrasaLin.Action.JDBC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ProcessAction;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcHelper;
import com.BrasaLin.Refraction.RefractionContext;

import java.util.ArrayList;

//==============================================================================
public class TraceColumnUpdateAction extends ProcessAction {
//==============================================================================
public TraceColumnUpdateAction() {
enabled = true;
title = messages[8];
int[] state = getSharedState();
modal = false;
bufferSize = 512;
if (state == null) {
int counter = RefractionContext.getCounter();
counter++;
RefractionContext.setCounter(counter);
	}
}

@Override
protected void reset() {}

@Override //==============================================================================
public boolean execute(IProgressMonitor progressMonitor) {
int[] state = getSharedState();
try {
String expression = parameters.string_get(messages[9], "");
ArrayList<String> expressionSplit = Tools_Strings.tokenizer_improved(expression, '=');
if (expressionSplit.size() < 2) return false;
String fieldName = Tools_Strings.removeSpace(expressionSplit.get(0));
System.out.println(messages[2] + fieldName);


RefractionContext rc = RefractionContext.getInstance();
ITraceTable traceTable = rc.getTraceData().traceTable();

if (!traceTable.column_exists(fieldName)) {
	System.out.println(messages[4] + fieldName);
	return false;
}

progressMonitor.setMessage_Level1(messages[1]);

Table_Abstract tableMem = new Table_Memory();
tableMem.setName(messages[5]);

long rx = 0;
int segmentSize = 5000;
expression = messages [3] + expression;

String table_db_name = messages [6] + fieldName + messages [0];
while (rx < traceTable.rowCount()) {
	if (state == null) return cancelled;
	if (cancelled) break;
	progressMonitor.setPercentDone(100.0 * rx / traceTable.rowCount());
	tableMem.row_clear(false);
	traceTable.populateTable(tableMem, rx, segmentSize);

	DatabaseConnection databaseConnection = JdbcHelper.createDefaultSource(true, messages [10]);
	databaseConnection.createTable(tableMem);
	databaseConnection.insertRows(tableMem, 0);
	databaseConnection.executeStatement(expression);
	Table_Abstract resultTable = databaseConnection.query(messages [7], table_db_name, segmentSize + 10 * 100);

	int traceFieldIndex = traceTable.column_indexOfColumn(fieldName);
	DataType dtype = traceTable.column_type(traceFieldIndex);
	int resultIndex = resultTable.column_indexOfColumn(fieldName);
	int rc2 = resultTable.row_count();
	for (int j = 0; j < rc2; j++) {
			if (dtype == DataType.Float || dtype == DataType.Double) {
				float val = resultTable.getFloat(j, resultIndex);
				traceTable.putFloat(j + rx, traceFieldIndex, val);
				}
			else {
			int value = resultTable.getInt(j, resultIndex);
			traceTable.putInt(j + rx, traceFieldIndex, value);
			}
		}

	databaseConnection.dropTable(messages [7]);
	databaseConnection.close();
	databaseConnection = null;
	System.gc(); System.gc(); System.gc();

	rx += segmentSize;
	if (state == null)
		return true;
	}
return true;
}

catch (Exception e) {
	ExceptionMonitor.add(e);
	this.errorMessage = e.getMessage();
	failed = true;
	return false;
	}
}

public static void setSharedState(int[] state) {
sharedState = state;
}

public static int[] getSharedState() {
return sharedState;
}

private static int[] sharedState;

private static final String[] messages;
static {
	String[] decoded = new String[11];
	int count = 0;
	String source = "";
	int length = source.length();
	char partLength = '\u000b';
	int index = -1;
	int key = 66;
	boolean lastSource = false;
	setSharedState(new int[2]);
	while (true) {
		if (length == 0) break;
		index++;
		char[] chars = source.substring(index, index + partLength).toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] ^= key ^ mask(i);
		}
		decoded[count++] = new String(chars).intern();
		index += partLength;
		if (index < length) {
			partLength = source.charAt(index);
			continue;
		}
		if (lastSource) break;
		// continue with the second encoded block
		source = "";
		length = source.length();
		partLength = '\u0003';
		index = -1;
		key = 80;
		lastSource = true;
	}
	messages = decoded;
}

private static int mask(int position) {
	switch (position % 7) {
		case 0: return 78;
		case 1: return 5;
		case 2: return 54;
		case 3: return 37;
		case 4: return 44;
		case 5: return 10;
		default: return 4;
	}
}
}
