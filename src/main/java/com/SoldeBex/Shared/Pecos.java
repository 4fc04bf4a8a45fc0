/*
 * Holds shared constants and naming rules for the project tables. Per-layer column names join a
 * fixed prefix to the layer number, and gridSize reads a bin size out of a setting text.
 */
package com.SoldeBex.Shared;

// Project-wide names and constants: layer column names of the shot/receiver tables, grid sizes,
// descriptions of new and imported geometry projects.
public class Pecos {

	public static final int    QUERY_ROW_LIMIT = 0;   // query row limit: none
	/**
	 * Set when Pecos is first loaded, so it follows the change log's newest entry.
	 */
	public static final String VERSION    = ChangeLog_Flatirons.singleton().currentVersion();
	public static final String NEW_GEOMETRY_DESCRIPTION      = "New geometry project";
	public static final String IMPORTED_GEOMETRY_DESCRIPTION = "Imported geometry project";

	public static final double DEFAULT_GRID_SIZE = 25.0;

	public static boolean rememberChoice = false;

	/**
	 * Each name is the prefix plus the number: layer 2 gives V2, DT2, ELEV2, DT_AZ2 and so on.
	 */
	public static String getColNameVel(int layer)       { return "V" + layer; }
	public static String getColNameDT(int layer)        { return "DT" + layer; }
	public static String getColNameElev(int layer)      { return "ELEV" + layer; }
	public static String getColNameDtAnisAz(int layer)  { return "DT_AZ" + layer; }
	public static String getColNameDtAnisMag(int layer) { return "DT_MAG" + layer; }
	public static String getColNameError(int layer)     { return "ERR" + layer; }
	public static String getColNameCount(int layer)     { return "COUNT" + layer; }
	public static String getColNameHorizon(int layer)   { return "HORIZON" + layer; }

	// Bin size of a grid-size setting: the number it starts with ("30ft" -> 30), else the default.
	public static double gridSize(String setting)
	{
		// Only a number at the start counts, after optional blanks: " 12.5m" gives 12.5, while
		// "m30", "-5" and null give 25.0, since signs and exponents are not matched.
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("^\\s*(\\d+(\\.\\d+)?)").matcher(setting == null ? "" : setting);
		return m.find() ? Double.parseDouble(m.group(1)) : DEFAULT_GRID_SIZE;
	}
}
