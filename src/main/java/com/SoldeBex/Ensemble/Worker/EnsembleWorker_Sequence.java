package com.SoldeBex.Ensemble.Worker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;

import java.util.ArrayList;

/**
 * An ordered list of workers that each ensemble passes through, the output of one
 * being the input of the next. Tells its listeners when it changes.
 */
public class EnsembleWorker_Sequence
{
	/**
	 * Whether the sequence runs in a panel, ensemble by ensemble, or as a batch job.
	 */
	public enum SequenceType
	{
		Interactive,
		Processing
	}

	/**
	 * What a sequence tells its listeners.
	 */
	public enum MessageType
	{
		SequenceModified
	}

	public SequenceType type;
	public boolean loading = false;
	public boolean modified = false;

	protected ArrayList<EnsembleWorker_Base> workers = new ArrayList<EnsembleWorker_Base>();
	protected GenericObjectListener listeners = new GenericObjectListener();
	protected int selectedIndex = -1;

	public EnsembleWorker_Sequence(SequenceType ae_type)
	{
		type = ae_type;
	}

	public SequenceType getType()
	{
		return type;
	}

	public int size()
	{
		return workers.size();
	}

	public EnsembleWorker_Base worker(int ai_index)
	{
		return workers.get(ai_index);
	}

	public void add(EnsembleWorker_Base aw_worker)
	{
		aw_worker.setParentSequence(this);
		workers.add(aw_worker);
		setDirty(true);
	}

	public void clear()
	{
		workers.clear();
		selectedIndex = -1;
		setDirty(true);
	}

	public void setSelectedIndex(int ai_index)
	{
		selectedIndex = ai_index;
	}

	public void setDirty(boolean ab_dirty)
	{
		modified = ab_dirty;
	}

	public void addListener(GenericObjectListener.Listener al_listener)
	{
		listeners.addListener(al_listener);
	}

	public void removeAllListeners()
	{
		listeners.removeAllListeners();
	}

	//tells the listeners (source this sequence, message the type), unless the sequence is being loaded
	public void emit(MessageType ae_message, Object ao_value)
	{
		if(loading)
		{return;}
		listeners.broadcast(this, ae_message);
	}

	public void getParametersFromWidgets()
	{
		for(EnsembleWorker_Base lw : workers)
		{lw.getParametersFromWidget();}
	}

	//passes the ensemble through every worker; returns the last worker's first output
	public Ensemble work(Ensemble ae)
	{
		try
		{
			for(EnsembleWorker_Base lw : workers)
			{
				lw.performWork(ae);
				if(!lw.success)
				{return null;}
				ae = lw.output(0);
			}
			return ae;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}

	//whether a worker failed on its last ensemble
	public boolean errorOccurred()
	{
		for(EnsembleWorker_Base lw : workers)
		{
			if(!lw.success)
			{return true;}
		}
		return false;
	}
}
