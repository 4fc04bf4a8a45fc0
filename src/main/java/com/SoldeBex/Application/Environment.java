/*
 * Gathers machine and process facts once, when the class loads: environment variables, a network
 * hardware address, the host name and system properties, with empty strings where a lookup fails.
 * Other methods answer on demand whether the debug agent is present and where the program's code
 * lives. controlFlags is plain static state that callers set and read.
 */
package com.SoldeBex.Application;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

// What the program knows of the machine and the process it runs in.
public class Environment {

	// a copy, so that looking up a value that is not there (even null) answers false
	public static final Map<String, String> e = new HashMap<String, String>(System.getenv());

	public static final String macAddress   = findMacAddress();
	public static final String hostInfo     = findHostName();
	public static final String systemInfo   = System.getProperty("os.name") + " " + System.getProperty("os.version");
	public static final String platformInfo = System.getProperty("os.arch") + ", " + Runtime.getRuntime().availableProcessors() + " processors";
	public static final String runtimeInfo  = System.getProperty("java.vendor") + " " + System.getProperty("java.version");
	public static final String sessionInfo  = System.getProperty("user.name") + " " + System.getProperty("user.dir");

	private static String[] controlFlags;

	public static String[] getControlFlags()             { return controlFlags; }
	public static void setControlFlags(String[] flags)   { controlFlags = flags; }

	// True when the process runs under a debugger.
	public static boolean getIsDebug()
	{
		// Looks for the jdwp debug agent option among the JVM's input arguments.
		return ManagementFactory.getRuntimeMXBean().getInputArguments().toString().contains("jdwp");
	}

	// The directory of the jar the program runs from (or its class directory).
	public static String getExecuteableDirectory()
	{
		try {
			File f = new File(Environment.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			// A jar file yields its directory and a class directory is returned as it is; any
			// failure falls back to the working directory.
			return (f.isFile() ? f.getParentFile() : f).getAbsolutePath();
		}
		catch (Exception ex) { return System.getProperty("user.dir"); }
	}

	// Hardware address of the first network interface that has one, as 12 hex digits ("" if none).
	private static String findMacAddress()
	{
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] mac = ni.getHardwareAddress();
				// Only 6-byte addresses count; interfaces without one are skipped in enumeration
				// order.
				if (mac == null || mac.length != 6) continue;
				StringBuilder b = new StringBuilder();
				// %02X prints each byte, negative ones included, as exactly two uppercase hex
				// digits.
				for (byte x : mac) b.append(String.format("%02X", x));
				return b.toString();
			}
		}
		catch (Exception ex) { }
		return "";
	}

	private static String findHostName()
	{
		try { return InetAddress.getLocalHost().getHostName(); }
		catch (Exception ex) { return ""; }
	}
}
