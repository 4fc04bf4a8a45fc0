/*
 * A plain holder of the import options read by EchoImporter. Both factory methods return the same
 * field defaults, where a tolerance of 0.5 gives key bins one unit wide.
 */
package com.BrasaLin.Echos;

import java.util.ArrayList;

/**
 * How echo values are imported into a project table: the key column both tables share (rows match when their keys
 * round to the same multiple of twice the tolerance) and the value columns copied.
 */
public class EchoSettings
{
	public String keyColumn = "";
	public ArrayList<String> valueColumns = new ArrayList<String>();
	public double tolerance = 0.5;

	/** The defaults for the shot table. */
	public static EchoSettings createPrimary() { return new EchoSettings(); }

	/** The defaults for the receiver table. */
	public static EchoSettings createSecondary() { return new EchoSettings(); }
}
