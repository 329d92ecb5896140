/*
 * Round-trips a parameter tree through a saved file: every value type, a nested tree, a null key
 * and strings with tabs, newlines and backslashes. It then checks how getters with defaults,
 * ranges and text fields fill in missing values. Reading replaces the whole content of the tree,
 * as the stale key shows.
 */
package com.SoldeBex.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ParameterTreeTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void savedTreeReadsBack() throws Exception {
		ParameterTree tree = new ParameterTree();
		tree.double_put("velocity", 1800.5);
		tree.int_put("fold", 12);
		tree.long_put("traces", 9000000000L);
		tree.bool_put("marine", true);
		// Tab, newline and backslash must survive the save and the read unchanged.
		tree.string_put("name", "line\t7\nnorth \\ south");
		// A null key is stored and read back like any other key.
		tree.string_put(null, "blank key");
		tree.stringList_put("files", new ArrayList<String>(Arrays.asList("a.sgy", "b.sgy")));
		// ParameterTree_get on an absent name yields a subtree that takes puts and is saved with
		// its parent.
		tree.ParameterTree_get("layer").double_put("depth", 35.0);
		File file = new File(folder.getRoot(), "project.par");
		tree.save(file.getPath());

		ParameterTree read = new ParameterTree();
		// Put before the read and gone after it.
		read.int_put("stale", 1);
		read.read(file.getPath());
		assertEquals(1800.5, read.double_get("velocity"), 0.0);
		assertEquals(12, read.int_get("fold"));
		assertEquals(9000000000L, read.long_get("traces"));
		assertTrue(read.bool_get("marine"));
		assertEquals("line\t7\nnorth \\ south", read.string_get("name"));
		assertEquals("blank key", read.string_get(null));
		assertEquals(Arrays.asList("a.sgy", "b.sgy"), read.stringList_get("files"));
		assertEquals(35.0, read.ParameterTree_get("layer").double_get("depth", 0.0), 0.0);
		assertFalse(read.string_exists("stale"));
	}

	@Test
	public void missingValuesTakeTheirDefault() {
		ParameterTree tree = new ParameterTree();
		assertFalse(tree.double_exists("window"));
		// A getter with a default stores that default when the key is missing, so a later call
		// with a different default still returns the first one.
		assertEquals(400.0, tree.double_get("window", 400.0), 0.0);
		assertTrue(tree.double_exists("window"));
		assertEquals(400.0, tree.double_get("window", 200.0), 0.0);

		// The default 0 lies outside -3000 to -2000, and the result is -2000, the bound nearest to
		// it.
		assertEquals(-2000.0, tree.double_get_range("start", -3000.0, -2000.0, 0.0), 0.0);
		tree.string_put("gain", "loud");
		// A value stored as non-numeric text does not count as a double, so its default is
		// returned instead.
		assertFalse(tree.double_exists("gain"));
		assertEquals(3.0, tree.double_get("gain", 3.0), 0.0);
		assertNull(tree.string_get("missing"));

		JTextField field = new JTextField();
		// The text-field getter returns the default for a missing key and also writes it into the
		// field.
		assertEquals(500, tree.int_get(field, "count", 500));
		assertEquals("500", field.getText());
	}
}
