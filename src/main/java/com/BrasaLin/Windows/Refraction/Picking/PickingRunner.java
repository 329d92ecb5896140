package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Refraction.RefractionContext;

/**
 * Opens the picking window for one key of the traces: the key's name is the picking mode, the offsets
 * may be split by side (mirror), and the gathers are shot gathers (forward) or receiver gathers.
 */
public class PickingRunner
{
	public enum Mode { Coords, FFID, FFIDPointNumber, CombinedLinePoint, LinePoint }

	public static final String MIRROR_KEY = "picking mirror";
	public static final String FORWARD_KEY = "picking forward";

	protected boolean mirror;
	protected Mode mode;
	protected boolean forward;

	public PickingRunner(boolean mirror, Mode mode, boolean forward)
	{
		this.mirror = mirror;
		this.mode = mode;
		this.forward = forward;
	}

	public void run()
	{
		try
		{
			ParameterTree parameters = RefractionContext.getInstance().parameters();
			parameters.bool_put(MIRROR_KEY, mirror);
			parameters.bool_put(FORWARD_KEY, forward);
			SharedApplicationData.singleton().sessionName = mode.name();
			SharedApplicationData.singleton().getComponentManager().showComponent(PickingComponent.class.getName(), mode.name(), null, false);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
