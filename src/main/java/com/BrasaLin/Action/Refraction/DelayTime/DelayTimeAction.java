package com.BrasaLin.Action.Refraction.DelayTime;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ProcessAction;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.DelayTime.DelayTimeProcessor;

/**
 * Computes the first layer's delay times of the shots and receivers from the picks of a column, in a number of
 * passes, from the traces of at least a minimum offset; with a pick column to write to, the traces of each shot are
 * then picked again near the times the new delay times predict.
 */
public class DelayTimeAction extends ProcessAction
{
	public String source = DelayTimeProcessor.PICK;
	public int count = 2;
	public boolean useFirst = false;
	public float pathValue = 20.0F;
	public String picking = null;
	public boolean primary = true;
	public boolean optionOne = false;
	public boolean optionTwo = true;
	public boolean optionThree = false;

	public DelayTimeAction()
	{
		this.enabled = true;
		this.title = "Delay times";
		this.modal = false;
		this.bufferSize = 512;
	}

	@Override
	public boolean execute(IProgressMonitor monitor)
	{
		try
		{
			RefractionContext context = RefractionContext.getInstance();
			DelayTimeProcessor.getInstance().update(this.count, 1, this.source, this.pathValue);
			if (this.picking == null)
				return true;
			ITraceTable traces = context.getTraceData().traceTable();
			if (!traces.column_exists(this.picking))
				traces.column_append(this.picking, DataType.Float);
			int column = traces.column_indexOfColumn(this.picking);
			Table_Abstract shots = context.shotTable();
			int idColumn = shots.column_indexOfColumn(Tools_Ensemble.ID);
			for (int row = 0; row < shots.row_count() && !this.cancelled; row++)
			{
				Ensemble ensemble = new Ensemble();
				context.ensemble_Shot(ensemble, shots.getInt(row, idColumn), true);
				context.updateEnsemble(ensemble, true, true);
				context.finishEnsemble(ensemble);
				RefractionContext.getDelayTimeSettings().runPicker(ensemble, this.primary, this.optionOne, this.optionTwo, this.optionThree, false);
				int pick = ensemble.dictionary().getEntryIndex(Tools_Ensemble.TRACE, DelayTimeProcessor.PICK);
				for (int t = 0; pick >= 0 && t < ensemble.traceCount(); t++)
					traces.putFloat(ensemble.trace(t).traceIndex, column, ensemble.trace(t).header().getFloat(pick));
				setPercentDone(100.0 * (row + 1) / shots.row_count());
			}
			traces.saveCurrentSection();
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			this.errorMessage = e.getMessage();
			this.failed = true;
		}
		return false;
	}
}
