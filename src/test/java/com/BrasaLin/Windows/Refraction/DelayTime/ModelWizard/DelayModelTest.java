/*
 * Builds a refraction project with two shots at elevations 100 and 104 and three receivers at 101
 * to 103. It then works the delay model classes against that project: saving and reloading a layer
 * model, the wizard's delay times and override, the table and tree models, uphole times, the layer
 * panel's cards, the model chooser and the summary node. Each test calls openProject first, since
 * the models are built on the current project's station tables.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcTableSource;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Uphole.UpholeVelocityModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.event.TableModelEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DelayModelTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Station table with ID, elevation, X and Y columns and one row per given elevation, with IDs
	 * counting up from 100; X and Y stay unset.
	 */
	protected static Table_Abstract stations(String name, double[] elevations) throws Exception
	{
		Table_Memory table = new Table_Memory();
		table.setName(name);
		int id = table.column_append(Tools_Ensemble.ID, DataType.Int);
		int elevation = table.column_append(DataSource.ELEVATION, DataType.Double);
		table.column_append(Tools_Ensemble.X, DataType.Double);
		table.column_append(Tools_Ensemble.Y, DataType.Double);
		for (int i = 0; i < elevations.length; i++)
		{
			int row = table.row_increment();
			table.putInt(row, id, 100 + i);
			table.putDouble(row, elevation, elevations[i]);
		}
		return table;
	}

	protected void openProject() throws Exception
	{
		File path = folder.newFolder("line");
		// An empty parameter file and a database holding the two station tables are enough for
		// openProject to open the folder.
		new ParameterTree().save(new File(path, RefractionContext.PARAMETER_FILE).getPath());
		File database = new File(path, RefractionContext.DATABASE_FOLDER);
		database.mkdirs();
		DatabaseConnection connection = new JdbcTableSource(false, new File(database, RefractionContext.DATABASE_FILE).getPath());
		for (Table_Abstract table : new Table_Abstract[] { stations(RefractionContext.SHOT_TABLE, new double[] { 100.0, 104.0 }), stations(RefractionContext.RECEIVER_TABLE, new double[] { 101.0, 102.0, 103.0 }) })
		{
			connection.createTable(table);
			connection.insertRows(table, 0);
		}
		connection.close();
		RefractionContext.openProject(path.getPath());
	}

	@Test
	public void aSavedModelComesBackAndTheWizardWritesItsDelayTimes() throws Exception
	{
		openProject();
		DataSource model = DataSource.create();
		model.addLayer(new LayerModel(ModelType.Free, model));
		model.addLayer(new LayerModel(ModelType.Refracting, model));
		model.addLayer(new LayerModel(ModelType.Base, model));
		// The model is saved under the name weathering and read back by that name into a new
		// DataSource.
		model.save("weathering", false);

		DataSource saved = new DataSource("weathering");
		assertEquals(3, saved.getLayerCount());
		assertEquals(ModelType.Refracting, saved.getLayer(1).getMode());
		for (boolean shot : new boolean[] { true, false })
		{
			// Sets velocities of 500 and 2000 at every shot and receiver row of the first two
			// layers, so the delay per metre is the same at each station.
			for (int row = 0; row < (shot ? saved.getShotCount() : saved.getReceiverCount()); row++)
			{
				saved.getLayer(0).setVelocity(row, shot, 500.0);
				saved.getLayer(1).setVelocity(row, shot, 2000.0);
			}
		}

		DelayModel wizard = new DelayModel(saved);
		wizard.layerIndex = 1;
		wizard.layerMode = DelayModel.LayerSizeMode.FixedElevation;
		wizard.layerElevation = 90.0;
		wizard.apply();

		// thicknesses 10 and 14 m under the shots, 11 to 13 m under the receivers: delay = thickness * sqrt(V2^2 - V1^2) / (V1 * V2), tied to a zero mean
		double perMetre = 1000.0 * Math.sqrt(2000.0 * 2000.0 - 500.0 * 500.0) / (500.0 * 2000.0);
		Table_Abstract shots = RefractionContext.getInstance().shotTable();
		int column = shots.column_indexOfColumn(saved.buildColumnName(0, DelayNodeKind.DelayTime));
		// The 4 m thickness gap between the shots sets their difference; with the mean of the two
		// shots at zero, the thinner shot sits at minus half of it, -2 per-metre units.
		assertEquals(4.0 * perMetre, shots.getDouble(1, column) - shots.getDouble(0, column), 1.0e-6);
		assertEquals(-2.0 * perMetre, shots.getDouble(0, column), 1.0e-6);
		assertEquals(14.0, saved.getLayer(0).getThickness(1, true), 0.0);
	}

	@Test
	public void theOverrideDelayIsSavedAtEveryStation() throws Exception
	{
		openProject();
		DataSource model = DataSource.create();
		model.addLayer(new LayerModel(ModelType.Free, model));
		model.addLayer(new LayerModel(ModelType.Base, model));
		model.save("override", false);

		DelayModel wizard = new DelayModel(new DataSource("override"));
		// With the override on and no velocities set, the second override value, 12, is expected
		// at every receiver row.
		wizard.overrideEnabled = true;
		wizard.overrideValue1 = 600.0;
		wizard.overrideValue2 = 12.0;
		wizard.apply();

		Table_Abstract receivers = RefractionContext.getInstance().receiverTable();
		int column = receivers.column_indexOfColumn(wizard.getDataSource().buildColumnName(0, DelayNodeKind.DelayTime));
		for (int row = 0; row < 3; row++)
			assertEquals(12.0, receivers.getDouble(row, column), 1.0e-6);
	}

	@Test
	public void everyTableListenerHearsOfANewLayerAsAWholeTableChange() throws Exception
	{
		openProject();
		DataSource model = DataSource.create();
		ElementTableModel table = new ElementTableModel(model);
		// Two listeners check that the change reaches each registered listener, not only one of
		// them.
		ArrayList<TableModelEvent> first = new ArrayList<TableModelEvent>(), second = new ArrayList<TableModelEvent>();
		table.addTableModelListener(first::add);
		table.addTableModelListener(second::add);
		model.addLayer(new LayerModel(ModelType.Free, model));
		for (ArrayList<TableModelEvent> events : Arrays.asList(first, second))
		{
			assertEquals(1, events.size());
			assertEquals(0, events.get(0).getFirstRow());
			// First row 0, last row Integer.MAX_VALUE and type UPDATE are the fields of a
			// TableModelEvent built from its source alone, the form fireTableDataChanged sends.
			assertEquals(Integer.MAX_VALUE, events.get(0).getLastRow());
			assertEquals(TableModelEvent.UPDATE, events.get(0).getType());
		}
	}

	/**
	 * Pairs depths[i] with velocities[i] in a single uphole profile.
	 */
	protected static UpholeVelocityModel.Uphole uphole(double[] depths, double[] velocities)
	{
		UpholeVelocityModel.Uphole uphole = new UpholeVelocityModel.Uphole();
		uphole.depths = depths;
		uphole.velocities = velocities;
		return uphole;
	}

	@Test
	public void theUpholeTimeFollowsADeeperProfileSetLater() throws Exception
	{
		openProject();
		DataSource model = DataSource.create();
		LayerModel layer = new LayerModel(ModelType.UpholeSurvey, model);
		// fresh only ever sees the deep profile and gives the expected result; it is not added to
		// the model.
		LayerModel fresh = new LayerModel(ModelType.UpholeSurvey, model);
		model.addLayer(layer);
		layer.setElevation(0, true, 90.0);
		fresh.setElevation(0, true, 90.0);
		UpholeVelocityModel shallow = new UpholeVelocityModel();
		shallow.upholes.add(uphole(new double[] { 0.0, 2.0 }, new double[] { 500.0, 800.0 }));
		layer.setUpholeData(shallow);
		// The first time is computed from the shallow profile, so any value kept from this call
		// would make the later result differ from fresh.
		layer.computeTime(0, true, 2000.0);

		UpholeVelocityModel deep = new UpholeVelocityModel();
		deep.upholes.add(uphole(new double[] { 0.0, 2.0, 20.0 }, new double[] { 500.0, 800.0, 1200.0 }));
		layer.setUpholeData(deep);
		fresh.setUpholeData(deep);
		assertEquals(fresh.computeTime(0, true, 2000.0), layer.computeTime(0, true, 2000.0), 0.0);
	}

	@Test
	public void theSizeModeShowsTheCardOfItsOwnValue() throws Exception
	{
		openProject();
		DataSource model = DataSource.create();
		model.addLayer(new LayerModel(ModelType.Free, model));
		model.addLayer(new LayerModel(ModelType.Base, model));
		LayerModelPanel panel = new LayerModelPanel(new DelayModel(model));
		// The selector holds the modes' Description strings, not the enum values.
		panel.sizeSelector.setSelectedItem(DelayModel.LayerSizeMode.FixedElevation.Description);
		assertTrue(panel.elevationPanel.isVisible() && !panel.depthPanel.isVisible());
		panel.sizeSelector.setSelectedItem(DelayModel.LayerSizeMode.FixedDepth.Description);
		assertTrue(panel.depthPanel.isVisible() && !panel.elevationPanel.isVisible());
	}

	@Test
	public void aLayerOfTheFirstModeSelectsTheFirstEntry() throws Exception
	{
		openProject();
		DataSource model = DataSource.create();
		LayerModel layer = new LayerModel(ModelType.values()[0], model);
		model.addLayer(layer);
		ModelChoiceWidget choice = new ModelChoiceWidget();
		// Index 2 is selected first so that selectModel has to move the combo back to entry 0.
		choice.comboBox.setSelectedIndex(2);
		choice.selectModel(layer);
		assertEquals(ModelType.values()[0], choice.comboBox.getSelectedItem());
	}

	@Test
	public void theTreeFindsEachChildAtTheIndexItIsShownAt() throws Exception
	{
		openProject();
		DataSource model = DataSource.create();
		model.addLayer(new LayerModel(ModelType.Free, model));
		model.addLayer(new LayerModel(ModelType.Refracting, model));
		model.addLayer(new LayerModel(ModelType.Base, model));
		ModelTreeModel tree = new ModelTreeModel(model);
		// getIndexOfChild must invert getChild at every index, both for the model's layers and for
		// a layer's own children.
		for (int i = 0; i < tree.getChildCount(model); i++)
			assertEquals(i, tree.getIndexOfChild(model, tree.getChild(model, i)));
		LayerModel refracting = model.getLayer(1);
		for (int i = 0; i < tree.getChildCount(refracting); i++)
			assertEquals(i, tree.getIndexOfChild(refracting, tree.getChild(refracting, i)));
	}

	@Test
	public void theSummaryReadsNoIntWhereTheIntColumnIsMissing() throws Exception
	{
		openProject();
		RefractionSummaryNode node = new RefractionSummaryNode(DataSource.create());
		node.secondaryDoubleColumn = node.secondaryTable.column_indexOfColumn(DataSource.ELEVATION);
		// A column index of -1 marks the int column as missing, and both getters are expected to
		// return 0 for row 0.
		node.secondaryIntColumn = -1;
		node.primaryIntColumn = -1;
		assertEquals(0, node.getSecondaryInt(0));
		assertEquals(0, node.getPrimaryInt(0));
	}
}
