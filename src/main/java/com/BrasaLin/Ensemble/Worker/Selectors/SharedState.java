package com.BrasaLin.Ensemble.Worker.Selectors;

/** A state pending for the selector workers; an empty state means none is pending. */
public class SharedState {
	private static String state;

	/** The pending state, or null when none is pending. */
	public static String get() {
		return state == null || state.isEmpty() ? null : state;
	}

	public static void set(String value) {
		state = value;
	}
}
