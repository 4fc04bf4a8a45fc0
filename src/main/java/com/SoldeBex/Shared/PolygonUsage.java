/*
 * Three choices whose ordinals 0 to 2 match the dialog indexes, so reordering them changes which
 * choice each index means.
 */
package com.SoldeBex.Shared;

// How a project polygon limits an operation (order = choice index in the dialogs).
public enum PolygonUsage {
	NotUsed, Inside, Outside
}
