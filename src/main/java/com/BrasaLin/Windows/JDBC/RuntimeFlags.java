/*
 * A constant switch: isEnabled always returns false.
 */
package com.BrasaLin.Windows.JDBC;

/**
 * Guard of AddColumnDialog: when enabled, the named table is not modified alongside the primary table.
 */
public class RuntimeFlags {
	public static boolean isEnabled() {
		return false;
	}
}
