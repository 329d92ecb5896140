package com.SoldeBex.Ensemble.Worker;

/**
 * State shared by the workers of a running sequence.
 */
public class EnsembleWorker_SharedData
{
	public boolean enabled = false;
	public EnsembleWorker_Sequence.SequenceType sequenceType = EnsembleWorker_Sequence.SequenceType.Processing;
}
