/*
 * Checks that first-sample shifts accumulate apart from the initial coordinate, that setting
 * polarity to -1 twice flips the data only once, and that resetting the coordinate clears the
 * shifts.
 */
package com.SoldeBex.Data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FloatArrayWrapperTest {
	@Test
	public void shiftsAddUpAndPolarityFlipsOnce() {
		FloatArrayWrapper data = new FloatArrayWrapper();
		// Only the first 3 of the 4 values are taken, so 9 never enters the data and the absolute
		// maximum is 3.
		data.insertArray(new float[] { 1.0F, -3.0F, 2.0F, 9.0F }, 3);
		data.setFirstSampleCoord(-100.0F);
		data.addShiftToFirstSampleCoord(12.0F);
		data.addShiftToFirstSampleCoord(-2.0F);
		// The initial -100 plus 12 minus 2 gives -90.
		assertEquals(-90.0F, data.getFirstSampleCoord_WithShifts(), 0.0F);
		assertEquals(-100.0F, data.getFirstSampleCoord_Initial(), 0.0F);

		data.setPolarity(-1);
		data.setPolarity(-1);
		float[] out = new float[3];
		data.copyToArray(out);
		assertArrayEquals(new float[] { -1.0F, 3.0F, -2.0F }, out, 0.0F);
		assertEquals(3.0F, data.absoluteMax(), 0.0F);

		data.setFirstSampleCoord(0.0F);
		assertEquals(0.0F, data.getTotalFirstSampleShifts(), 0.0F);
	}
}
