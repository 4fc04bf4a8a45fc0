/*
 * A constant switch: isEnabled always returns false.
 */
package com.BrasaLin.Windows.JDBC;

/**
 * Guard of ShotReceiverDialog: when enabled, the nearest-value search returns before the first row.
 */
public class FeatureFlags {
	public static boolean isEnabled() {
		return false;
	}
}
