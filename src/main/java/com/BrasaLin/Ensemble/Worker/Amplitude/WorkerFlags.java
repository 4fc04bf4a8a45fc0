/*
 * Holds two static integer flags: smoothing starts at 1 and can be changed through
 * setSmoothingFlag, while renormalization has no setter and stays at its default of 0.
 */
package com.BrasaLin.Ensemble.Worker.Amplitude;

/** Run flags of the amplitude smoothing and renormalization workers. */
public class WorkerFlags {
	private static int smoothingFlag = 1;
	private static int renormalizationFlag;

	public static int smoothingFlag() {
		return smoothingFlag;
	}

	public static void setSmoothingFlag(int flag) {
		smoothingFlag = flag;
	}

	public static int renormalizationFlag() {
		return renormalizationFlag;
	}
}
