/*
 * Tests the combo box of pick planes. The one-argument constructor offers three items, the third
 * being the Bin description, and passing true as the second argument gives four. selectPlane with
 * false changes the selection without notifying the listener. A plain setSelectedIndex notifies it
 * with the box as the first argument.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;

public class PickPlaneComboBoxTest {
	private Object sender;
	/**
	 * Records the listener's first argument, so sender stays null until the box notifies.
	 */
	private GenericObjectListener.Listener listener = (a, b) -> sender = a;

	@Test
	public void offersShotReceiverBinAndSelectsByPlane() {
		PickPlaneComboBox box = new PickPlaneComboBox(listener);
		assertEquals(3, box.getItemCount());
		assertEquals(PickPlaneEnum.Bin.Description, box.getItemAt(2));
		assertEquals(4, new PickPlaneComboBox(null, true).getItemCount());

		box.selectPlane(PickPlaneEnum.Receiver, false);
		assertEquals(PickPlaneEnum.Receiver, box.getSelectedPlane());
		assertEquals(null, sender);

		box.setSelectedIndex(2);
		assertEquals(PickPlaneEnum.Bin, box.getSelectedPlane());
		assertSame(box, sender);
	}
}
