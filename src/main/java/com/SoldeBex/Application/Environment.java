/*
 * Reads facts about the host and the Java runtime once, when the class loads: the static fields
 * take the system properties, and the static block fills in the host name and a hardware address,
 * leaving either one empty when it cannot be found.
 */
package com.SoldeBex.Application;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.HashMap;

/**
 * Facts about the machine and the Java runtime the program runs on.
 */
public class Environment {
	public static String computerName = "";
	public static String operatingSystem = System.getProperty("os.name") + " " + System.getProperty("os.version");
	public static String javaVersion = System.getProperty("java.version");
	public static String javaVendor = System.getProperty("java.vendor");
	public static String javaHome = System.getProperty("java.home");
	public static String macAddress = "";
	/**
	 * A copy of the system properties as they were at class load, so later changes to them do not
	 * show here.
	 */
	public static HashMap<Object, Object> properties = new HashMap<Object, Object>(System.getProperties());

	private static boolean primary = false;
	private static boolean secondary = true;

	static {
		try {
			computerName = InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		macAddress = findMacAddress();
	}

	/**
	 * Returns the first six-byte hardware address found, as twelve upper-case hex digits with two
	 * per byte; interfaces without one are skipped, and the result is empty when none qualifies or
	 * listing fails.
	 */
	private static String findMacAddress() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements()) {
				byte[] mac = interfaces.nextElement().getHardwareAddress();
				if (mac == null || mac.length != 6)
					continue;
				StringBuilder sb = new StringBuilder();
				for (byte b : mac)
					sb.append(String.format("%02X", b));
				return sb.toString();
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return "";
	}

	/** True when the program runs under a debugger. */
	public static boolean getIsDebug() {
		try {
			// A debugger connects through the jdwp agent, which then shows up among the JVM's
			// launch arguments.
			return ManagementFactory.getRuntimeMXBean().getInputArguments().toString().contains("jdwp");
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return false;
	}

	/** The folder that holds the program's classes or jar, ending with the file separator. */
	public static String getExecuteableDirectory() {
		try {
			File location = new File(Environment.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			// When run from a jar, the code source is the jar file, so its folder is taken; when
			// run from a classes folder, that folder is used as it is.
			if (location.isFile())
				location = location.getParentFile();
			return location.getAbsolutePath() + File.separator;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		// The result is null, not an empty string, when the location cannot be resolved.
		return null;
	}

	public static boolean primaryFlag() {
		return primary;
	}

	public static void setPrimaryFlag(boolean aFlag) {
		primary = aFlag;
	}

	public static boolean secondaryFlag() {
		return secondary;
	}
}
