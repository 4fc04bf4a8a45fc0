/*
 * Gets the database from the VolumeManager singleton, then builds a SELECT of the three quoted
 * column names from the quoted table. It hands the SQL to queryTable with the table name and 0.
 */
package com.BrasaLin.Well;

import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Volume.VolumeManager;
import com.SoldeBex.Data.Table_Abstract;

/** Reads the x, y and time columns of a well table of the volume project's database. */
public class WellTableLoader
{
	/** The table's three columns, all rows; null without a database. */
	public static Table_Abstract loadTable(String tableName, String xColumn, String yColumn, String timeColumn) throws Exception
	{
		DatabaseConnection db = VolumeManager.getInstance().getDatabase();
		if (db == null)
			return null;
		// Each identifier is quoted separately, so names with blanks or mixed case pass through as
		// written.
		String sql = "SELECT " + quote(xColumn) + ", " + quote(yColumn) + ", " + quote(timeColumn) + " FROM " + quote(tableName);
		return db.queryTable(tableName, sql, 0);
	}

	/** A quoted SQL identifier. */
	protected static String quote(String name)
	{
		// Embedded double quotes are doubled. Example: a"b becomes "a""b". A null name throws at
		// replace.
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}
}
