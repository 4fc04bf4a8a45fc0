/*
 * A constant switch: isActive always returns false.
 */
package com.BrasaLin.Windows.JDBC;

/**
 * Guard of JdbcCopyDialog: when active, the copy stops after the first row.
 */
public class FlowGuard {
	public static boolean isActive() {
		return false;
	}
}
