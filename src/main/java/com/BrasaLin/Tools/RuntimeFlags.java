/*
 * Holds one static mode value, starting at 0, that other code reads through getMode.
 */
package com.BrasaLin.Tools;

/**
 * Display mode of the tool buttons: non-zero also puts the text on a button that has an icon.
 */
public class RuntimeFlags {
	protected static int mode = 0;

	public static int getMode() {
		return mode;
	}
}
