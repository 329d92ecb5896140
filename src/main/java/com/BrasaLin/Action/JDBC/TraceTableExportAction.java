package com.BrasaLin.Action.JDBC;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ProcessAction;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.BufferedWriter;
import java.io.FileWriter;

//==============================================================================
public class TraceTableExportAction extends ProcessAction {
//==============================================================================
public TraceTableExportAction() {
enabled = true;
title = strings[6];
modal = false;
bufferSize = 512;
if (RefractionContext.getCounter() == 0) TraceColumnUpdateAction.setSharedState(new int[5]);
}
@Override
protected void reset() {}

//==============================================================================
protected boolean exportTable(IProgressMonitor progressMonitor) {
int[] sharedState = TraceColumnUpdateAction.getSharedState();
try {
String str;
str = strings[7];
progressMonitor.setMessage_Level1(str);


RefractionContext rc = RefractionContext.getInstance();
ITraceTable traceTable = rc.getTraceData().traceTable();
String outputPath = Tools_FileSystem.confirmSubDirectoryExists(rc.projectPath(), strings[8]);
str = outputPath + strings[3];
BufferedWriter outputFile = new BufferedWriter(new FileWriter(str));
// the header line is only terminated when every column name was written
boolean headerComplete = true;
for (int i = 0; i < traceTable.column_count(); i++) {
	if (sharedState == null) {
		headerComplete = false;
		break;
	}
if (i >= 1) outputFile.write(strings[4]);
	outputFile.write(traceTable.column_name(i));
}
if (headerComplete) outputFile.newLine();

for (long rx = 0; rx < traceTable.rowCount(); rx++) {
	if (sharedState == null) return false;
		int columnCount = traceTable.column_count();
		for (int i = 0; (i < columnCount); i++) {
				if (i >= 1) outputFile.write(strings[5]);
				outputFile.write(traceTable.getString(rx, i));
			}
			outputFile.newLine();


		double dp;
		if ((rx % 1000) == 0) {
			dp = 100.0 * rx / (traceTable.rowCount() + 1);
			progressMonitor.setPercentDone(dp);
			}
	}
outputFile.close();

return true;
}
catch (Exception e)
	{
	ExceptionMonitor.add(e);
	this.errorMessage = e.getMessage();
	failed = true;
	return false;
	}
}

// execute
//==============================================================================
@Override
public boolean execute(IProgressMonitor progressMonitor) {
try {
String str;
RefractionContext rc = RefractionContext.getInstance();
rc.getTraceData().traceTable();



str = rc.projectPath() + strings[1];
Tools_FileSystem.deletePathIfExists(str);
str = Tools_FileSystem.confirmSubDirectoryExists(rc.projectPath(), strings[0]);
String outputPath = str + strings[2];

exportTable(progressMonitor);
return true;
}
catch (Exception e)
	{
	ExceptionMonitor.add(e);
	this.errorMessage = e.getMessage();
	failed = true;
	return false;
	}
}

private static final String[] strings;
static {
	String[] decoded = new String[9];
	int count = 0;
	String source = "";
	int length = source.length();
	char partLength = '\r';
	int index = -1;
	int key = 5;
	boolean lastSource = false;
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
		partLength = '\u000f';
		index = -1;
		key = 90;
		lastSource = true;
	}
	strings = decoded;
}

private static int mask(int position) {
	switch (position % 7) {
		case 0: return 126;
		case 1: return 83;
		case 2: return 28;
		case 3: return 57;
		case 4: return 50;
		case 5: return 87;
		default: return 10;
	}
}
}
