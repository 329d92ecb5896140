package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Shared.PolygonUsage;
import com.BrasaLin.Refraction.RefractionContext;

/**
 * The choices of the delay-time wizard: the source of the delay times and its filter, the quantity and layer
 * chosen, and what the run modifies.
 */
public class DelayTimeRunChoices
{
	/**
	 * What a delay-time run modifies.
	 */
	public enum ModifyTarget
	{
		Nothing, ModifyWeathering, ModifyElevations
	}

	public String name = "";
	public ModifyTarget modifyTarget = ModifyTarget.Nothing;

	public String offsetPage = "Offsets";
	public String gainPage = "Gain";
	public String delayPage = "Delay";
	public String modePage = "Mode";
	public String listPage = "List";
	public String cutPage = "Filter";
	public String selectedPage = "Offsets";

	public RefractionContext sourceSettings = RefractionContext.getInstance();
	public boolean hasSource = false;
	public int sourceKind = 0;
	public String sourceName = "";
	public boolean absolute = true;
	public double delay = 1000.0;
	public double gain = 0.0;
	public double phase = 0.0;
	public double offset = 0.0;
	public boolean hasFilter = false;
	public String filterName = "";
	public double lowCut = 1000.0;
	public double highCut = 1000.0;
	public PolygonUsage delayUsage = PolygonUsage.NotUsed;
	public PolygonUsage upperUsage = PolygonUsage.NotUsed;
	public PolygonUsage lowerUsage = PolygonUsage.NotUsed;

	public int layerCount = 1;
	public int layerIndex = 0;
	public String selectionText = "";
	public boolean useVelocity = true;
	public boolean useElevation = false;
	public boolean useDelayTime = false;

	public boolean weatheringEnabled = false;
	public boolean elevationsEnabled = false;
	public boolean alternateElevationsEnabled = false;
	public int elevationStage = 0;

	/**
	 * The quantity chosen, as the wizard shows it.
	 */
	public String getValueText()
	{
		return this.selectionText;
	}
}
