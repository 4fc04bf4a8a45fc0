/*
 * Keeps one static array of refraction contexts, with no getter here; prepare clears it to null,
 * and setRefractionModels stores the given array reference as it is.
 */
package com.BrasaLin.Ensemble.Worker.Geometry;

import com.BrasaLin.Refraction.RefractionContext;

/** Refraction models seen by the geometry workers. */
public class GeometryHelper {
	private static RefractionContext[] refractionModels;

	public static void prepare() {
		refractionModels = null;
	}

	public static void setRefractionModels(RefractionContext[] models) {
		refractionModels = models;
	}
}
