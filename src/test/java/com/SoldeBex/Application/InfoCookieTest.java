/*
 * Saves info cookies under a temporary home path and reads them back. A cookie saved while
 * Environment.macAddress held a different address is reported invalid once the real address is
 * restored. A cookie saved on the current machine returns its user, host and dates to a fresh
 * instance.
 */
package com.SoldeBex.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.SoldeBex.Shared.SharedApplicationData;

public class InfoCookieTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void aSavedCookieIsReadBackAndItsMachineChecked() throws Exception {
		SharedApplicationData.singleton().setHomePath(folder.newFolder("home").getPath() + File.separator);
		String mac = Environment.macAddress;
		Environment.macAddress = "0A1B2C3D4E5F";
		InfoCookie other = new InfoCookie();
		other.userName = "someone";
		other.save();
		Environment.macAddress = mac;
		// A fresh cookie reads the one just saved, so isValid compares the foreign address with
		// the restored one.
		assertFalse(new InfoCookie().isValid());

		InfoCookie own = new InfoCookie();
		own.userName = "me";
		own.hostName = "here";
		own.save();
		InfoCookie read = new InfoCookie();
		assertEquals("me", read.userName);
		assertEquals("here", read.hostName);
		assertEquals(own.dates, read.dates);
	}
}
