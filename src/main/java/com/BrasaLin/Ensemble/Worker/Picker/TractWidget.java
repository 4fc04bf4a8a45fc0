package com.BrasaLin.Ensemble.Worker.Picker;

/** Whether the pick workers may filter the ensemble by a header range first. */
public class TractWidget {
	public static boolean isTraceship = true;
}
