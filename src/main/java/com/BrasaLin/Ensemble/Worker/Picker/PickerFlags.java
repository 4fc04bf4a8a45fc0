package com.BrasaLin.Ensemble.Worker.Picker;

/** Flags of the picker editor. */
public class PickerFlags {
	private static int[] flags;

	public static int[] get() {
		return flags;
	}
}
