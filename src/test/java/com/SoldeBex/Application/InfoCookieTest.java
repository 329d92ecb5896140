package com.SoldeBex.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.SoldeBex.Shared.SharedApplicationData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InfoCookieTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void aCookieSavedForAnotherMachineIsReadBackAndRefused() throws Exception {
		SharedApplicationData.singleton().setHomePath(folder.newFolder("home").getPath());
		InfoCookie cookie = new InfoCookie();
		cookie.userName = "surveyor";
		String address = Environment.macAddress;
		try {
			Environment.macAddress = "0A1B2C3D4E5F";
			cookie.save();
		} finally {
			Environment.macAddress = address;
		}

		InfoCookie read = new InfoCookie();
		assertEquals("surveyor", read.userName);
		assertFalse(read.isValid());
	}
}
