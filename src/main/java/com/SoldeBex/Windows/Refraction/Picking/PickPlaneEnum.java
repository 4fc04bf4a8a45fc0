/*
 * Each constant carries the text shown for it in a list; only Sparse shows something other than
 * its own name.
 */
package com.SoldeBex.Windows.Refraction.Picking;

/** The gather a pick is made on; the selector combos list the first three (or four) by Description, in this order. */
public enum PickPlaneEnum
{
	Shot("Shot"), Receiver("Receiver"), Bin("Bin"), Offset("Offset"), Sparse("Sparse CMP");

	public final String Description;

	PickPlaneEnum(String description)
	{
		Description = description;
	}
}
