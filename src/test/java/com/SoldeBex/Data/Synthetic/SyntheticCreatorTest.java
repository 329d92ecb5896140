/*
 * Builds a synthetic survey geometry from a parameter tree, checks the shot and receiver counts,
 * and shows that asking for a shot outside that geometry yields an empty ensemble.
 */
package com.SoldeBex.Data.Synthetic;

import static org.junit.Assert.assertEquals;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;

import org.junit.Test;

public class SyntheticCreatorTest
{
	@Test
	public void geometryHasTheRequestedShotsAndReceivers()
	{
		//every parameter is read under the blank name of the string table, so one value sets them all
		ParameterTree parameters = new ParameterTree();
		parameters.int_put(null, 40);
		SyntheticCreator creator = new SyntheticCreator();
		creator.createGeometry(parameters);
		assertEquals(40, creator.shotCount());
		// The shot and receiver tables each get one row per shot or receiver, 40 from the single
		// value.
		assertEquals(40, creator.getShotTable().row_count());
		assertEquals(40, creator.getReceiverTable().row_count());
	}

	@Test
	public void shotNotInTheGeometryGivesNoTraces()
	{
		ParameterTree parameters = new ParameterTree();
		parameters.int_put(null, 40);
		SyntheticCreator creator = new SyntheticCreator();
		creator.createGeometry(parameters);
		Ensemble ensemble = new Ensemble();
		creator.createEnsemble(ensemble, 5, true);
		// Asking for shot 5 adds no traces to the ensemble.
		assertEquals(0, ensemble.traceCount());
	}
}
