/*
 * Holds one value of a delay-time model, with its kind, its layer number and whether it is
 * computed or fixed; new items start as Computed.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

/** One value of a delay-time model: the datum elevation (m) or the velocity (m/s) of a layer. */
public class ModelItem
{
	protected final ItemType type;
	protected ItemQualifier qualifier = ItemQualifier.Computed;
	protected final int layer;
	protected double value;

	public ModelItem(ItemType type, int layer, double value)
	{
		this.type = type;
		this.layer = layer;
		this.value = value;
	}

	public ItemType getType() { return type; }

	public ItemQualifier getQualifier() { return qualifier; }

	@Override
	public String toString()
	{
		// The layer number is shown only for velocities.
		return (type == ItemType.Velocity ? "Velocity " + layer : "Datum elevation") + ": " + value + " (" + qualifier + ")";
	}
}
