/*
 * Builds a small project tree in a temporary folder, then checks the Tools_FileSystem helpers that
 * test, list, copy and delete it, and that a folder without a parent is refused.
 */
package com.SoldeBex.Tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Tools_FileSystemTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void createsListsCopiesAndDeletesFolders() throws Exception {
		// The returned path ends with a separator, since the files below are named by plain
		// concatenation such as tables + "shots.txt".
		String project = Tools_FileSystem.confirmSubDirectoryExists(folder.getRoot().getPath(), "project");
		String tables = Tools_FileSystem.confirmSubDirectoryExists(project, "tables");
		new File(tables + "shots.txt").createNewFile();
		new File(project + "b.txt").createNewFile();
		new File(project + "a.txt").createNewFile();
		Tools_FileSystem.confirmSubDirectoryExists(project, "locks");

		assertTrue(Tools_FileSystem.exists_path(tables));
		assertTrue(Tools_FileSystem.exists_file(tables + "shots.txt"));
		// Only the files are listed, not the folders, and in name order even though b.txt was
		// created before a.txt.
		assertEquals(Arrays.asList("a.txt", "b.txt"), Tools_FileSystem.files(project, false));
		assertEquals(Arrays.asList("locks", "tables"), Tools_FileSystem.subdirectories(project, false));
		// The last folder name comes back although the path ends with a separator.
		assertEquals("project", Tools_FileSystem.getObjectName(project));

		String copy = folder.getRoot().getPath() + File.separator + "copy";
		// The whole tree is copied, including the tables folder and its file, except the folder
		// named "locks".
		Tools_FileSystem.copySubdirectory(project, copy, "locks");
		assertTrue(Tools_FileSystem.exists_file(copy + File.separator + "tables" + File.separator + "shots.txt"));
		assertFalse(Tools_FileSystem.exists_path(copy + File.separator + "locks"));

		// The folder goes even though it still holds files and subfolders.
		Tools_FileSystem.deletePathIfExists(project);
		assertFalse(Tools_FileSystem.exists_path(project));
	}

	@Test
	public void aFolderWithoutParentIsRefused() {
		// An empty or null parent gives null and no folder is made.
		assertNull(Tools_FileSystem.confirmSubDirectoryExists("", "projects"));
		assertNull(Tools_FileSystem.confirmSubDirectoryExists(null, "projects"));
	}
}
