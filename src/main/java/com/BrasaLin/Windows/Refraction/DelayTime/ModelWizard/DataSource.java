package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;

/**
 * A named delay model of the project: its layers, each with its elevation, velocity, delay time and thickness at
 * every shot and receiver, kept in columns of the shot and receiver tables named after the model. The model file in
 * the project's delay-model folder holds the table and columns its values came from and the kind of each layer.
 */
public class DataSource implements DelayModelListener
{
	public static final String MODEL_FOLDER = "delaymodels";
	public static final String ELEVATION = "ELEVATION";

	protected String name = "";
	protected String primary = "";
	protected String secondary = "";
	protected String tertiary = "";
	protected double delay = 0.0;
	protected boolean[] flags = new boolean[4];
	protected Range range = new Range();
	protected ArrayList<LayerModel> layers = new ArrayList<LayerModel>();
	protected ArrayList<DelayModelListener> listeners = new ArrayList<DelayModelListener>();

	public DataSource()
	{
	}

	/**
	 * The saved model of the given name.
	 */
	public DataSource(String name)
	{
		refreshModel(name, false);
	}

	public static DataSource create()
	{
		return new DataSource();
	}

	/**
	 * A token that stops a pass; none is set.
	 */
	public static String getFlowToken()
	{
		return null;
	}

	protected static File folder()
	{
		return new File(RefractionContext.getInstance().getPath(MODEL_FOLDER));
	}

	public static ArrayList<String> getModelNames()
	{
		ArrayList<String> names = new ArrayList<String>();
		File[] files = folder().listFiles();
		for (int i = 0; files != null && i < files.length; i++)
		{
			if (files[i].getName().endsWith(".txt"))
				names.add(files[i].getName().substring(0, files[i].getName().length() - 4));
		}
		Collections.sort(names);
		return names;
	}

	public static boolean nameExists(String name)
	{
		return getModelNames().contains(name);
	}

	/**
	 * A name of a saved model.
	 */
	public static boolean isValidName(String name)
	{
		return name != null && name.length() > 0 && nameExists(name);
	}

	public String getName()
	{
		return this.name;
	}

	public String getPrimary()
	{
		return this.primary;
	}

	public void setPrimary(String value)
	{
		this.primary = value;
	}

	public String getSecondary()
	{
		return this.secondary;
	}

	public void setSecondary(String value)
	{
		this.secondary = value;
	}

	public String getTertiary()
	{
		return this.tertiary;
	}

	public void setTertiary(String value)
	{
		this.tertiary = value;
	}

	public void setDelay(double value)
	{
		this.delay = value;
	}

	public void setFlag(int index, boolean value)
	{
		this.flags[index] = value;
	}

	public Range getRange()
	{
		return this.range;
	}

	public Table_Abstract getShotTable()
	{
		return RefractionContext.getInstance().shotTable();
	}

	public Table_Abstract getReceiverTable()
	{
		return RefractionContext.getInstance().receiverTable();
	}

	public int getShotCount()
	{
		return getShotTable().row_count();
	}

	public int getReceiverCount()
	{
		return getReceiverTable().row_count();
	}

	protected double value(int row, boolean shot, String column) throws Exception
	{
		Table_Abstract table = shot ? getShotTable() : getReceiverTable();
		int index = table.column_indexOfColumn(column);
		return (index < 0) ? 0.0 : table.getDouble(row, index);
	}

	public double getSurfaceElevation(int row, boolean shot) throws Exception
	{
		return value(row, shot, ELEVATION);
	}

	/**
	 * The X of the shot or receiver.
	 */
	public double getShotValue(int row, boolean shot) throws Exception
	{
		return value(row, shot, Tools_Ensemble.X);
	}

	/**
	 * The Y of the shot or receiver.
	 */
	public double getReceiverValue(int row, boolean shot) throws Exception
	{
		return value(row, shot, Tools_Ensemble.Y);
	}

	public String buildColumnName(int index, DelayNodeKind kind)
	{
		return this.name + "_" + kind.name() + "_" + (index + 1);
	}

	public void addLayer(LayerModel layer)
	{
		this.layers.add(layer);
		update();
	}

	public LayerModel getLayer(int index)
	{
		return this.layers.get(index);
	}

	public int getLayerCount()
	{
		return this.layers.size();
	}

	public int indexOf(LayerModel layer)
	{
		return this.layers.indexOf(layer);
	}

	public void addListener(DelayModelListener listener)
	{
		if (!this.listeners.contains(listener))
			this.listeners.add(listener);
	}

	public void detach()
	{
		this.listeners.clear();
	}

	@Override
	public void onModelChanged(Object sender, String message)
	{
		for (int i = 0; i < this.listeners.size(); i++)
			this.listeners.get(i).onModelChanged(sender, message);
	}

	/**
	 * Tells the listeners that the model changed.
	 */
	public void update()
	{
		onModelChanged(this, this.name);
	}

	/**
	 * Reads the layers again from the tables.
	 */
	public void refresh()
	{
		refreshModel(this.name, true);
	}

	/**
	 * Reads the saved model of the given name: its sources and its layers with their values.
	 */
	public void refreshModel(String modelName, boolean notify)
	{
		try
		{
			this.name = modelName;
			this.layers.clear();
			File file = new File(folder(), modelName + ".txt");
			if (file.exists())
			{
				try (BufferedReader reader = new BufferedReader(new FileReader(file)))
				{
					String[] sources = reader.readLine().split("\t", -1);
					this.primary = sources[0];
					this.secondary = sources[1];
					this.tertiary = sources[2];
					this.delay = Double.parseDouble(sources[3]);
					String line;
					while ((line = reader.readLine()) != null)
					{
						LayerModel layer = new LayerModel(ModelType.valueOf(line.trim()), this, this.layers.size());
						this.layers.add(layer);
					}
				}
			}
			if (notify)
				update();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Saves the model under the name: the model file, and the values of each layer in the model's columns of the
	 * shot and receiver tables. A saved model of that name is kept unless overwrite.
	 */
	public void save(String modelName, boolean overwrite)
	{
		try
		{
			File file = new File(folder(), modelName + ".txt");
			if (file.exists() && !overwrite)
				return;
			folder().mkdirs();
			ArrayList<LayerModel> current = new ArrayList<LayerModel>(this.layers);
			this.name = modelName;
			try (PrintWriter writer = new PrintWriter(file))
			{
				writer.println(this.primary + "\t" + this.secondary + "\t" + this.tertiary + "\t" + this.delay);
				for (LayerModel layer : current)
					writer.println(layer.getMode().name());
			}
			for (int index = 0; index < current.size(); index++)
			{
				for (DelayNodeKind kind : DelayNodeKind.values())
				{
					TraceData data = current.get(index).getParameter(kind);
					writeColumn(getShotTable(), buildColumnName(index, kind), data.getPrimaryValues());
					writeColumn(getReceiverTable(), buildColumnName(index, kind), data.getSecondaryValues());
				}
			}
			RefractionContext.getInstance().setModified(true);
			refreshModel(modelName, true);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected static void writeColumn(Table_Abstract table, String column, double[] values) throws Exception
	{
		if (!table.column_exists(column))
			table.column_append(column, DataType.Double);
		int index = table.column_indexOfColumn(column);
		for (int row = 0; values != null && row < values.length && row < table.row_count(); row++)
			table.putDouble(row, index, values[row]);
	}

	/**
	 * Renames the model's file and copies its columns to columns of the new name.
	 */
	public void rename(String newName, String oldName)
	{
		try
		{
			if (newName == null || newName.equals(oldName) || newName.length() < 1)
				return;
			File file = new File(folder(), oldName + ".txt");
			if (!file.renameTo(new File(folder(), newName + ".txt")))
				return;
			for (Table_Abstract table : new Table_Abstract[] { getShotTable(), getReceiverTable() })
			{
				for (String column : table.column_listOfNames())
				{
					if (!column.startsWith(oldName + "_"))
						continue;
					String renamed = newName + column.substring(oldName.length());
					if (!table.column_exists(renamed))
						table.column_append(renamed, DataType.Double);
					table.column_copy_double(renamed, column);
				}
			}
			RefractionContext.getInstance().setModified(true);
			refreshModel(newName, true);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Writes the delay times of the layer that the layered model gives at every shot and receiver: the thicknesses
	 * of the layers above come from the trace's values (elevations below the surface), the velocities from the
	 * model; the delay is added.
	 */
	public void applyDelay(DelayTimeModel model, LayerModel layer, TraceData trace, double delay)
	{
		try
		{
			int refractor = Math.max(1, Math.min(model.layerCount, layer.getPosition() + 1));
			for (boolean shot : new boolean[] { true, false })
			{
				int count = shot ? getShotCount() : getReceiverCount();
				for (int row = 0; row < count; row++)
				{
					double surface = getSurfaceElevation(row, shot);
					double elevation = shot ? trace.readPrimaryValue(row) : trace.readSecondaryValue(row);
					model.thicknesses[refractor - 1] = Math.max(0.0, surface - elevation);
					layer.setDelayTime(row, shot, model.delayTime(refractor) + delay);
				}
			}
			layer.notifyListeners(this.name);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
