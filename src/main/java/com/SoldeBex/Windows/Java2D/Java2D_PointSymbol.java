/*
 * Lists the five marker shapes, outline and filled, that a point may be drawn with.
 */
package com.SoldeBex.Windows.Java2D;

/**
 * The symbols a point can be drawn with.
 */
public enum Java2D_PointSymbol {
	Plus, X, FilledSquare, HollowSquare, FilledOval
}
