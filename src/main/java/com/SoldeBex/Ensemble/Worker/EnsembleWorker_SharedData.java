package com.SoldeBex.Ensemble.Worker;

import java.util.HashMap;

/**
 * State shared by the workers of a running sequence.
 */
public class EnsembleWorker_SharedData
{
	public boolean enabled = false;
	public HashMap<String, Object> values = new HashMap<String, Object>();
	public EnsembleWorker_Sequence.SequenceType sequenceType = EnsembleWorker_Sequence.SequenceType.Processing;
}
