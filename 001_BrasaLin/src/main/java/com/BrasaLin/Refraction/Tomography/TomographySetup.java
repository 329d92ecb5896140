package com.BrasaLin.Refraction.Tomography;

import com.SoldeBex.Map.HashMap_Integers;

/**
 * The station inputs of the tomography: the delays of the shots and receivers by station, and whether they
 * changed since the tomography last read them.
 */
public class TomographySetup
{
	/** The delay (ms) of a shot or receiver station. */
	public static class DelayEntry
	{
		public double delay;
	}

	public HashMap_Integers<DelayEntry> shotDelays = new HashMap_Integers<DelayEntry>();
	public HashMap_Integers<DelayEntry> receiverDelays = new HashMap_Integers<DelayEntry>();
	public boolean shotsChanged;
	public boolean receiversChanged;

	/** The shot table took new delays: the stored ones are stale. */
	public void shotDelaysChanged()
	{
		shotDelays.clear();
		shotsChanged = true;
	}

	/** The receiver table took new delays: the stored ones are stale. */
	public void receiverDelaysChanged()
	{
		receiverDelays.clear();
		receiversChanged = true;
	}
}
