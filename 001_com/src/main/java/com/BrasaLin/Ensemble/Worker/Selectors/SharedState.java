package com.BrasaLin.Ensemble.Worker.Selectors;

/** State shared by the selector workers. */
public class SharedState {
	private static String state;

	public static String get() {
		return state;
	}

	public static void set(String value) {
		state = value;
	}
}
