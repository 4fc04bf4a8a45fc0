package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

/** Told when a delay-time model changed; path is the model's name. */
public interface ModelChangeListener
{
	public void expandAllRows(Object sender, String path);
}
