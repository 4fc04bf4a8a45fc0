/*
 * Constant switches: isActive always returns true and isHalted always returns false.
 */
package com.BrasaLin.Windows.JDBC;

/**
 * Guards of JdbcSeriesChartPane: active lets it draw, halted stops its loops.
 */
public class RuntimeState {
	public static boolean isActive() {
		return true;
	}

	public static boolean isHalted() {
		return false;
	}
}
