/*
 * Builds a minimal refraction project on disk, then drives the delay method and delay value
 * dialogs through their selectors and OK buttons. It checks the correction that the chosen method
 * or unit then writes into a one-trace ensemble. The choices reach DelayMethod.getInstance() and
 * DelayUnit.getInstance() without being passed in, and the context is checked to hold the chosen
 * method and value, so openProject runs before either helper.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import static org.junit.Assert.assertEquals;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcTableSource;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.DelayTime.DelayMethod;
import com.BrasaLin.Refraction.DelayTime.DelayUnit;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DelayChoiceDialogsTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * One-row station table with only an ID column holding 100, named as the project's shot or
	 * receiver table.
	 */
	protected static Table_Abstract stations(String name) throws Exception
	{
		Table_Memory table = new Table_Memory();
		table.setName(name);
		int id = table.column_append(Tools_Ensemble.ID, DataType.Int);
		table.putInt(table.row_increment(), id, 100);
		return table;
	}

	/**
	 * Writes an empty parameter file and a JDBC database holding a shot and a receiver table, then
	 * opens the folder as the current project; DelayTimeToolsTest reuses it.
	 */
	static void openProject(File path) throws Exception
	{
		new ParameterTree().save(new File(path, RefractionContext.PARAMETER_FILE).getPath());
		File database = new File(path, RefractionContext.DATABASE_FOLDER);
		database.mkdirs();
		DatabaseConnection connection = new JdbcTableSource(false, new File(database, RefractionContext.DATABASE_FILE).getPath());
		for (Table_Abstract table : new Table_Abstract[] { stations(RefractionContext.SHOT_TABLE), stations(RefractionContext.RECEIVER_TABLE) })
		{
			connection.createTable(table);
			connection.insertRows(table, 0);
		}
		connection.close();
		RefractionContext.openProject(path.getPath());
	}

	// the shot's time correction after the method dialog's choice: its uphole time, or none
	protected float correctionAfterChoosing(int choice) throws Exception
	{
		DelayMethodDialog dialog = new DelayMethodDialog();
		dialog.delayMethodSelector.setSelectedIndex(choice);
		dialog.okButton.doClick();
		Ensemble ensemble = new Ensemble();
		// The shot uphole time of 12.5 is the only shot header value set, so the correction is
		// 12.5 with the uphole method and 0 with None.
		int uphole = ensemble.dictionary().addEntry(Tools_Ensemble.SHOT, DelayMethod.UPHOLE_TIME, DataType.Float);
		EnsembleTrace trace = ensemble.addTrace();
		trace.header().putFloat(uphole, 12.5F);
		DelayMethod.getInstance().apply(ensemble);
		return trace.header().getFloat(ensemble.dictionary().getEntryIndex(Tools_Ensemble.SHOT, DelayMethod.TIME_CORRECTION));
	}

	@Test
	public void theChosenMethodDecidesTheShotCorrection() throws Exception
	{
		openProject(folder.newFolder("line"));

		assertEquals(12.5F, correctionAfterChoosing(DelayMethod.toIndex(DelayMethod.Method.JustUseUpholeTime)), 0.0F);
		assertEquals(DelayMethod.Method.JustUseUpholeTime, RefractionContext.getInstance().getDelayMethod());
		assertEquals(0.0F, correctionAfterChoosing(DelayMethod.toIndex(DelayMethod.Method.None)), 0.0F);
	}

	// the receiver's time correction for a 10 m deep receiver after the unit dialog's choice of unit and value
	protected float correctionAfterChoosing(DelayUnit.Unit unit, String value) throws Exception
	{
		DelayValueDialog dialog = new DelayValueDialog();
		dialog.delayUnitSelector.setSelectedIndex(DelayUnit.toIndex(unit));
		dialog.delayField.setText(value);
		dialog.okButton.doClick();
		Ensemble ensemble = new Ensemble();
		int depth = ensemble.dictionary().addEntry(Tools_Ensemble.RECEIVER, DelayUnit.DEPTH, DataType.Float);
		EnsembleTrace trace = ensemble.addTrace();
		trace.header().putFloat(depth, 10.0F);
		DelayUnit.getInstance().apply(ensemble);
		return trace.header().getFloat(ensemble.dictionary().getEntryIndex(Tools_Ensemble.RECEIVER, DelayMethod.TIME_CORRECTION));
	}

	@Test
	public void theChosenUnitScalesTheReplacementVelocity() throws Exception
	{
		openProject(folder.newFolder("line"));

		// Metres per second: 1000 * 10 / 2000 = 5 ms for the 10 m depth.
		assertEquals(5.0F, correctionAfterChoosing(DelayUnit.Unit.MetersPerSecond, "2000"), 1.0e-4F);
		assertEquals(2000.0, RefractionContext.getInstance().getDelayValue(), 0.0);
		// Feet per second turns 2000 into 2000 * 0.3048 = 609.6 m/s, so the correction is 10000 /
		// 609.6, about 16.40.
		assertEquals(1000.0F * 10.0F / (2000.0F * 0.3048F), correctionAfterChoosing(DelayUnit.Unit.FeetPerSecond, "2000"), 1.0e-3F);
		// Project units give the same 5 as metres per second for this project.
		assertEquals(5.0F, correctionAfterChoosing(DelayUnit.Unit.ProjectUnits, "2000"), 1.0e-4F);
	}
}
