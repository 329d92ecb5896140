/*
 * Declares a trace table with one row per trace and typed columns. It covers column lookup and
 * creation, cell access by long row index and int column, copying a block of rows into a
 * Table_Abstract, and moving header values between the table and an Ensemble. Rows are counted as
 * a long, while columns use int indexes.
 */
package com.SoldeBex.Data.TraceTable.Huge;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;

import java.util.ArrayList;

/**
 * The project's trace table: one row a trace, typed columns, rows addressed by long index.
 */
public interface ITraceTable
{
	long rowCount();

	int column_count();
	boolean column_exists(String as_column);
	int column_indexOfColumn(String as_column);
	String column_name(int ai_column);
	DataType column_type(int ai_column);
	int column_append(String as_column, DataType ae_type);
	ArrayList<String> columns();
	ArrayList<String> columns(String as_prefix);
	boolean needToExpandTableMemory(DataType ae_type);
	void setColumnValue(int ai_column, float af_value);

	int getInt(long al_row, int ai_column);
	long getLong(long al_row, int ai_column);
	float getFloat(long al_row, int ai_column);
	String getString(long al_row, int ai_column);
	void putInt(long al_row, int ai_column, int ai_value);
	void putFloat(long al_row, int ai_column, float af_value);

	void populateTable(Table_Abstract at, long al_firstRow, int ai_rowCount);
	void mergeHeaderValue(Ensemble ae, String as_column);
	void fillEnsembleHeaders(Ensemble ae);
	void saveCurrentSection();
}
