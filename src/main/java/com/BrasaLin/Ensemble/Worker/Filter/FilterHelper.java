/*
 * Holds three static booleans that are only read through getters; nothing here assigns them, so
 * enabled stays true and active and stopRequested stay false.
 */
package com.BrasaLin.Ensemble.Worker.Filter;

/** Run state of the filter workers. */
public class FilterHelper {
	private static boolean enabled = true;
	private static boolean active;
	private static boolean stopRequested;

	public static boolean isEnabled() {
		return enabled;
	}

	public static boolean isActive() {
		return active;
	}

	public static boolean isStopRequested() {
		return stopRequested;
	}
}
