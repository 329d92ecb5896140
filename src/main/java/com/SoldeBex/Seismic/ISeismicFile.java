package com.SoldeBex.Seismic;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.GenericObjectListener;

/**
 * A seismic file whose traces can be read into ensembles.
 */
public interface ISeismicFile
{
	//trace header entries that tie a trace to its file and to its place in that file
	public static final String FILE_TABLE = "TRACE";
	public static final String FILE_ID = "FILE_ID";
	public static final String FILE_TRACE = "FILE_TRACE";

	public boolean isFileOK();

	public long traceCount();

	public int samplesPerTrace();

	public GenericObjectListener getListenerController();

	//adds the traces at the given indices (the first ai_count of them) to the ensemble
	public void populateEnsemble(Ensemble ae, long[] al_traceIndices, int ai_count, boolean ab_loadData, boolean ab_storeFileTrace);

	//loads the samples of the ensemble's traces whose FILE_ID is ai_fileId, from their FILE_TRACE
	public void populateEnsembleWithData(Ensemble ae, int ai_fileId);
}
