/*
 * Tests the SharedApplicationData singleton, which keeps the home folder and the main window with
 * its layout settings. Both tests get the same instance, so a value set in one stays for the
 * other.
 */
package com.SoldeBex.Shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;

import javax.swing.JFrame;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SharedApplicationDataTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void keepsAWritableHomeFolderAndRefusesAMissingOne() throws Exception {
		SharedApplicationData data = SharedApplicationData.singleton();
		String home = folder.newFolder("home").getPath();
		data.setHomePath(home);
		// A folder that does not exist is refused, so the home set just before stays in place.
		data.setHomePath(new File(folder.getRoot(), "missing").getPath());

		assertEquals(home, data.homeDirectory());
		assertSame(data, SharedApplicationData.singleton());
	}

	@Test
	public void keepsTheMainWindowAndItsLayoutSettings() {
		SharedApplicationData data = SharedApplicationData.singleton();
		JFrame frame = new JFrame();
		data.setAppFrame(frame);
		data.setToolBarHeight(4);

		assertSame(frame, data.appFrame());
		// The height read back is 15, not the 4 that was set.
		assertEquals(15, data.toolBarHeight());
		assertEquals(SharedApplicationData.modeDefault, data.windowLayout());
		frame.dispose();
	}
}
