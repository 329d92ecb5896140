package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;

/**
 * The layer and datum choices of the delay-time wizard: the model's name, the datum, the elevation source, the
 * refractor, the override of velocity and delay, and the layer tables it edits.
 */
public class DelayTimeDatumChoices
{
	public enum DatumType
	{
		FixedElevation("Fixed elevation"), FixedDepth("Fixed depth"), RefractorSurface("Refractor surface"), Surface("Surface"), DatabaseColumn("Database column");

		public final String Description;

		DatumType(String description)
		{
			this.Description = description;
		}
	}

	public enum ElevationType
	{
		FixedElevation("Fixed elevation"), FixedDepth("Fixed depth"), DatabaseColumn("Database column");

		public final String Description;

		ElevationType(String description)
		{
			this.Description = description;
		}
	}

	/**
	 * How the delay times of a model are tied: to a zero mean or to another model.
	 */
	public enum DelayType
	{
		ZeroMean, TieToAnother
	}

	public enum ReductionMode
	{
		Normal
	}

	public enum RefractorMode
	{
		AlwaysUseDeepestRefractor, JustUseIntermediateDatum
	}

	public String modelName = "";
	public ReductionMode reductionMode = ReductionMode.Normal;
	public RefractorMode refractorMode = RefractorMode.AlwaysUseDeepestRefractor;

	public DatumType datumType = DatumType.FixedElevation;
	public String columnName = "";
	public double fixedDepth = 200.0;
	public double fixedElevation = 0.0;
	public int layerCount = 1;
	public int layerNumber = 1;
	public boolean overrideEnabled = false;
	public double overrideVelocity = 100.0;
	public double overrideDelay = 0.0;
	public double surfaceVelocity = 100.0;
	public double surfaceElevation = 0.0;

	public ElevationType elevationType = ElevationType.FixedElevation;
	public String databaseColumn = "";
	public double velocity = 200.0;
	public double depth = 200.0;
	public double secondaryDepth = 0.0;
	public double elevation = 0.0;

	public Table_Abstract tableData = new Table_Memory();
	public Table_Abstract layerModel = new Table_Memory();
	public Table_Abstract upperLayerData = new Table_Memory();
	public Table_Abstract lowerLayerData = new Table_Memory();
}
