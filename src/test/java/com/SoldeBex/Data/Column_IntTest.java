/*
 * Writes two integer columns one after the other into a single random-access file, reads them back
 * in the same order, then sorts one. The second read follows the first without a seek. Each save
 * and each read must therefore leave the file pointer at the start of the next column.
 */
package com.SoldeBex.Data;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Column_IntTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void columnsFollowEachOtherInOneFile() throws Exception {
		Column_Int first = new Column_Int("first");
		Column_Int second = new Column_Int("second");
		for (int i = 0; i < 40; i++) {
			first.putInt(i, 1000 - i);
			// For the last index, 7 * 39 = 273 is the long value checked after reading.
			second.putLong(i, 7L * i);
		}
		File file = new File(folder.getRoot(), "keys.bin");
		RandomAccessFile out = new RandomAccessFile(file, "rw");
		first.save(out);
		second.save(out);
		out.close();

		Column_Int firstRead = new Column_Int();
		Column_Int secondRead = new Column_Int();
		RandomAccessFile in = new RandomAccessFile(file, "r");
		firstRead.read(in);
		secondRead.read(in);
		in.close();
		// For the last index, 1000 - 39 = 961.
		assertEquals(961, firstRead.getInt(39));
		assertEquals(273L, secondRead.getLong(39));

		// sort(3) puts only the first three entries in ascending order: 1000, 999, 998 become 998,
		// 999, 1000, while index 3 keeps 997.
		firstRead.sort(3);
		assertEquals(998, firstRead.getInt(0));
		assertEquals(1000, firstRead.getInt(2));
		assertEquals(997, firstRead.getInt(3));
	}
}
