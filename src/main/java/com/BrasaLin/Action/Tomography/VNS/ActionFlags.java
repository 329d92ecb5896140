package com.BrasaLin.Action.Tomography.VNS;

// Flow flags of the VNS tomography export
public class ActionFlags
{
	private static boolean flow = true;

	public static boolean flowCheck()
	{
		return flow;
	}

	public static boolean altFlowCheck()
	{
		return !flow;
	}

	public static void setAltFlowCheck(boolean value)
	{
		flow = value;
	}
}
