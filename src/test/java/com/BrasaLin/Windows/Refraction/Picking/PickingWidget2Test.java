package com.BrasaLin.Windows.Refraction.Picking;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class PickingWidget2Test
{
	// Switching picking on updates the mouse handlers and keeps the layers that the redraw put on the plot
	@Test
	public void enablingPickingKeepsTheDrawnLayers() throws Exception
	{
		boolean[] painted = new boolean[1];
		Paintable item = new Paintable() {
			public boolean isSelectable(int layer) { return false; }
			public int getLayerOrder(int layer) { return 0; }
			public void paintCells(PaintContext context, int layer) { painted[0] = true; }
			public void expandRanges(Range_Double xRange, Range_Double yRange, int layer) {}
			public void onRangeChanged(Range_Double range, int layer) {}
			public void onUpdated(PaintContext context) {}
		};
		SwingUtilities.invokeAndWait(() -> {
			PickingWidget2 widget = new PickingWidget2(null);
			widget.addItem(item, 0);
			widget.redraw(true);
			widget.pickEnableCheck.doClick();
			widget.getCanvas().paintImage(100, 100);
		});
		assertTrue(painted[0]);
	}

	// Changing the plane while the third (region) mode is chosen finishes the mode update instead of stopping on the index
	@Test
	public void changingThePlaneInTheRegionModeFinishesTheModeUpdate() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			PickingWidget2 widget = new PickingWidget2(null);
			for (PickPlaneEnum plane : new PickPlaneEnum[] { PickPlaneEnum.Receiver, PickPlaneEnum.Bin })
			{
				widget.modeCombo.removeAllItems();
				for (String mode : new String[] { "pick", "polygon", "region" }) widget.modeCombo.addItem(mode);
				widget.modeCombo.setSelectedIndex(2);
				widget.setPickPlane(plane);
				assertFalse(widget.updatingModes);
			}
		});
	}
}
