package com.SoldeBex.Data.TraceTable;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;

/**
 * Access to the project's trace table and the gathers drawn from it.
 */
public interface ITraceTable_Wrapper
{
	ITraceTable traceTable();
	void populateEnsemble(Ensemble ae, String as_column, int ai_minimum, int ai_maximum);
	void exportColumn(String as_column, boolean ab_overwrite) throws Exception;
}
