/*
 * Tests that PickingTablePanel shows one row for each pick plot entry of the ensemble it is given,
 * and writes table edits back to those entries. After setEnsemble, row 1 reads "second". Editing
 * that row's color, size and symbol columns changes the second entry's fields. The panel's
 * listener then hears the panel itself as sender.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;

import java.awt.Color;

import java.util.concurrent.Callable;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class PickingTablePanelTest
{
	@Test
	public void editsOfTheTableRestyleTheGathersPicksAndAreBroadcast() throws Throwable
	{
		onEventThread(() -> {
			Ensemble ensemble = new Ensemble();
			ensemble.pickPlotData().add("first", Color.red, 4, Java2D_PointSymbol.Plus);
			ensemble.pickPlotData().add("second", Color.blue, 6, Java2D_PointSymbol.X);
			PickingTablePanel panel = new PickingTablePanel();
			Object[] heard = new Object[1];
			// The listener is added before setEnsemble and the edits, so any notification they
			// cause is recorded.
			panel.getListener().addListener((sender, args) -> heard[0] = sender);
			panel.setEnsemble(ensemble);

			assertEquals(2, panel.table.getRowCount());
			assertEquals("second", panel.table.getValueAt(1, 0));
			panel.table.setValueAt(Color.green, 1, 1);
			panel.table.setValueAt(9, 1, 2);
			// The symbol is set as a name string and read back as the enum constant, so the column
			// turns text into a symbol.
			panel.table.setValueAt("HollowOval", 1, 3);

			assertEquals(Color.green, ensemble.pickPlotData().getEntry(1).color);
			assertEquals(9, ensemble.pickPlotData().getEntry(1).size);
			assertSame(Java2D_PointSymbol.HollowOval, ensemble.pickPlotData().getEntry(1).symbol);
			assertSame(panel, heard[0]);
			return null;
		});
	}

	// Runs the Swing work on the event thread and passes on what it throws
	protected static void onEventThread(Callable<Object> work) throws Throwable
	{
		// Catching inside the runnable and rethrowing afterwards passes the original
		// AssertionError to JUnit, not invokeAndWait's InvocationTargetException.
		Throwable[] thrown = new Throwable[1];
		SwingUtilities.invokeAndWait(() -> {
			try { work.call(); }
			catch (Throwable t) { thrown[0] = t; }
		});
		if (thrown[0] != null)
			throw thrown[0];
	}
}
