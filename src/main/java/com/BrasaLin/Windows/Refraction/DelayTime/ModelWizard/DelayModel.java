package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.DelayTime.DelayTimeDatumChoices;

/**
 * The choices of the delay-model wizard for one layer of a delay model: how deep the layer's base lies at each
 * station, the override of its velocity and delay time, and how its delay times are tied. Applying them writes the
 * layer's elevation, thickness, velocity and delay time at every shot and receiver and saves the model.
 */
public class DelayModel
{
	public enum SizeMode
	{
		FixedDepth("Fixed depth"), FixedElevation("Fixed elevation");

		public final String Description;

		SizeMode(String description)
		{
			this.Description = description;
		}
	}

	public enum LayerSizeMode
	{
		Surface("Surface"), LayerSurface("Below the surface"), FixedDepth("Fixed depth"), FixedElevation("Fixed elevation");

		public final String Description;

		LayerSizeMode(String description)
		{
			this.Description = description;
		}
	}

	protected DataSource source;

	public String name = "";
	public DelayTimeDatumChoices.DelayType mode = DelayTimeDatumChoices.DelayType.ZeroMean;
	public String tieTarget = "";
	public SizeMode sizeMode = SizeMode.FixedDepth;
	public double fixedDepth = 200.0;
	public double elevation = 200.0;
	public double depth = 0.0;
	public double surfaceElevation = 0.0;
	public LayerSizeMode layerMode = LayerSizeMode.FixedDepth;
	public int layerIndex = 1;
	public double layerElevation = 200.0;
	public double layerOffset = 0.0;
	public double layerThickness = 100.0;
	public double layerDepth = 0.0;
	public boolean overrideEnabled = false;
	public double overrideValue1 = 100.0;
	public double overrideValue2 = 0.0;
	public Table_Memory primaryData = new Table_Memory();
	public Table_Memory secondaryData = new Table_Memory();
	public Table_Memory layers = this.primaryData;

	public DelayModel(DataSource source)
	{
		this.source = source;
		reset();
	}

	public DataSource getDataSource()
	{
		return this.source;
	}

	/**
	 * Takes the name and the layers of the model again: one row a layer with its kind.
	 */
	public void reset()
	{
		try
		{
			this.name = this.source.getName();
			this.primaryData = new Table_Memory();
			int layerColumn = this.primaryData.column_append("Layer", DataType.Text);
			int kindColumn = this.primaryData.column_append("Kind", DataType.Text);
			for (int i = 0; i < this.source.getLayerCount(); i++)
			{
				int row = this.primaryData.row_increment();
				this.primaryData.putString(row, layerColumn, this.source.getLayer(i).getLabel());
				this.primaryData.putString(row, kindColumn, this.source.getLayer(i).getMode().name());
			}
			this.layers = this.primaryData;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Keeps the choices within their ranges.
	 */
	public void validate()
	{
		this.layerIndex = Math.max(1, Math.min(this.layerIndex, Math.max(1, this.source.getLayerCount() - 1)));
		this.fixedDepth = Math.max(0.0, this.fixedDepth);
		this.layerDepth = Math.max(0.0, this.layerDepth);
		this.layerThickness = Math.max(0.0, this.layerThickness);
	}

	/**
	 * The elevation of the base of the layer at a station of the given surface elevation.
	 */
	protected double baseElevation(double surface)
	{
		switch (this.layerMode)
		{
			case Surface:
				return surface;
			case LayerSurface:
				return surface - this.layerOffset;
			case FixedDepth:
				return surface - this.layerDepth;
			default:
				return this.layerElevation;
		}
	}

	/**
	 * Writes the layer's elevation, thickness, velocity and delay time at every station, the delay time
	 * thickness * sqrt(V^2 - v^2) / (v * V) in ms from its velocity v and the velocity V of the layer below, tied to a
	 * zero mean or to the mean of the same layer of another model, then saves the model.
	 */
	public void apply()
	{
		try
		{
			validate();
			LayerModel layer = this.source.getLayer(this.layerIndex - 1);
			LayerModel below = this.source.getLayer(Math.min(this.layerIndex, this.source.getLayerCount() - 1));
			double sum = 0.0;
			int count = 0;
			for (boolean shot : new boolean[] { true, false })
			{
				int stations = shot ? this.source.getShotCount() : this.source.getReceiverCount();
				for (int row = 0; row < stations; row++)
				{
					double surface = this.source.getSurfaceElevation(row, shot);
					double base = baseElevation(surface);
					layer.setElevation(row, shot, base);
					layer.setThickness(row, shot, surface - base);
					if (this.overrideEnabled)
						layer.setVelocity(row, shot, this.overrideValue1);
					double v = velocity(layer, row, shot);
					double refractor = (below == layer) ? 0.0 : velocity(below, row, shot);
					double delay = (v > 0.0 && refractor > v) ? 1000.0 * (surface - base) * Math.sqrt(refractor * refractor - v * v) / (v * refractor) : 0.0;
					if (this.overrideEnabled)
						delay = this.overrideValue2;
					layer.setDelayTime(row, shot, delay);
					sum += delay;
					count++;
				}
			}
			double shift = (count > 0 && !this.overrideEnabled) ? -sum / count : 0.0;
			if (this.mode == DelayTimeDatumChoices.DelayType.TieToAnother && DataSource.nameExists(this.tieTarget))
				shift += meanDelay(new DataSource(this.tieTarget));
			for (boolean shot : new boolean[] { true, false })
			{
				int stations = shot ? this.source.getShotCount() : this.source.getReceiverCount();
				for (int row = 0; row < stations; row++)
					layer.setDelayTime(row, shot, layer.getDelayTime(row, shot) + shift);
			}
			this.source.save(this.name, true);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected static double velocity(LayerModel layer, int row, boolean shot) throws Exception
	{
		TraceData velocities = layer.getParameter(DelayNodeKind.Velocity);
		return shot ? velocities.readPrimaryValue(row) : velocities.readSecondaryValue(row);
	}

	protected double meanDelay(DataSource other) throws Exception
	{
		TraceData delays = other.getLayer(Math.min(this.layerIndex, other.getLayerCount()) - 1).getParameter(DelayNodeKind.DelayTime);
		double sum = 0.0;
		int count = 0;
		for (int row = 0; row < other.getShotCount(); row++, count++)
			sum += delays.readPrimaryValue(row);
		for (int row = 0; row < other.getReceiverCount(); row++, count++)
			sum += delays.readSecondaryValue(row);
		return (count > 0) ? sum / count : 0.0;
	}

	public String getSummary()
	{
		return "Delay model " + this.name + ", layer " + this.layerIndex + ": base " + this.layerMode.Description;
	}

	public String getNotes()
	{
		return this.overrideEnabled ? "Velocity " + this.overrideValue1 + ", delay time " + this.overrideValue2 + " ms" : "Delay times from the layer velocities";
	}

	public String getDetails()
	{
		return "Depth " + this.layerDepth + ", offset " + this.layerOffset + ", elevation " + this.layerElevation + ", tied " + ((this.mode == DelayTimeDatumChoices.DelayType.ZeroMean) ? "to a zero mean" : "to " + this.tieTarget);
	}
}
