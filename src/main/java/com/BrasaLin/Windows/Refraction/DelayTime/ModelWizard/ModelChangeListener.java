/*
 * Callback for a change to a delay-time model, given the sender and the changed model's name.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

/** Told when a delay-time model changed, with the model's name. */
public interface ModelChangeListener
{
	public void expandAllRows(Object sender, String modelName);
}
