/*
 * Plain holder of the wizard's choices with no behaviour of its own; the wizard code reads and
 * sets its fields.
 */
package com.BrasaLin.Refraction.DelayTime;

import com.BrasaLin.Refraction.Tomography.InteractiveModel.ModelState;
import com.SoldeBex.Shared.PolygonUsage;

/** Options of the delay-time model wizard: its stages, the model and the values each stage sets. */
public class DelayTimeOptions
{
	/**
	 * Stage names default to fixed labels, and selectedStage starts null.
	 */
	public String stageBase = "Base", stageRange = "Range", stageInput = "Input", stageMode = "Mode", stageModel = "Model",
			stageFrequency = "Frequency", selectedStage;
	public ModelState model;
	public String modelName, column;
	public boolean elevationFixed, useColumn, loaded;
	public int mode;
	public double velocity, rangeMin, rangeMax, baseValue, freqLow, freqHigh;
	public PolygonUsage valueUsage, rangeUsage, baseUsage;
}
