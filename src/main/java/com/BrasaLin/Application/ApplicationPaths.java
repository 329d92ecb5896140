package com.BrasaLin.Application;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.File;

// folders of the installed program.
public class ApplicationPaths {

	// the installation folder: the one that holds the program's jar or class folder.
	public static String getBasePath() {
		try {
			File location = new File(ApplicationPaths.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			return location.getParentFile().getAbsolutePath();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return new File("").getAbsolutePath();
	}
}
