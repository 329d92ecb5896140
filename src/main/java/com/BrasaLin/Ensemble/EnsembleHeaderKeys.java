package com.BrasaLin.Ensemble;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;

/**
 * The header indices of an ensemble that the delay-time analysis reads: shot and receiver positions,
 * azimuth, pick time and the delay time of each layer; -1 where the ensemble has no such header.
 */
public class EnsembleHeaderKeys
{
	public int shotXIndex = -1;
	public int shotYIndex = -1;
	public int receiverXIndex = -1;
	public int receiverYIndex = -1;
	public int azimuthIndex = -1;
	public int timeIndex = -1;
	public int[] shotDelayIndices = new int[10];
	public int[] receiverDelayIndices = new int[10];

	public void findIndices(Ensemble ensemble)
	{
		try
		{
			EnsembleHeaderDictionary dictionary = ensemble.dictionary();
			this.shotXIndex = dictionary.getEntryIndex(Tools_Ensemble.SHOT, Tools_Ensemble.X);
			this.shotYIndex = dictionary.getEntryIndex(Tools_Ensemble.SHOT, Tools_Ensemble.Y);
			this.receiverXIndex = dictionary.getEntryIndex(Tools_Ensemble.RECEIVER, Tools_Ensemble.X);
			this.receiverYIndex = dictionary.getEntryIndex(Tools_Ensemble.RECEIVER, Tools_Ensemble.Y);
			this.azimuthIndex = dictionary.getEntryIndex(Tools_Ensemble.TRACE, Tools_Ensemble.AZIMUTH);
			for (int layer = 0; layer < this.shotDelayIndices.length; layer++)
			{
				this.shotDelayIndices[layer] = dictionary.getEntryIndex(Tools_Ensemble.SHOT, Pecos.getColNameDT(layer + 1));
				this.receiverDelayIndices[layer] = dictionary.getEntryIndex(Tools_Ensemble.RECEIVER, Pecos.getColNameDT(layer + 1));
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
