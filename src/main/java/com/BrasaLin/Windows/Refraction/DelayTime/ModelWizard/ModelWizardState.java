/*
 * Shared buffer between the model wizard's pages and a DelayTimeModel. reset copies the name,
 * datum elevation and velocities out of the model, and the pages then edit these fields. apply
 * writes the values back into the model's items and then applies the datum adjustment chosen in
 * mode. refresh replaces computed velocities with the project's current solution.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import java.util.ArrayList;

import com.BrasaLin.Refraction.DelayTime.DelayTimeCalculator;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;
import com.BrasaLin.Refraction.RefractionContext;

/**
 * The values the model wizard's pages edit: name, layer velocities, datum elevation and the datum adjustment
 * (ZeroMean: the datum moves so the first refractor's mean elevation under the stations is 0; TieToAnother:
 * the datum of the model tieName). apply() puts them into the model.
 */
public class ModelWizardState
{
	protected final DelayTimeModel model;
	public String modelName = "", tieName = "";
	public DelayTimeSettings.AdjustmentMode mode;
	public double elevation;
	public double[] velocities = new double[0];

	public ModelWizardState(DelayTimeModel model)
	{
		this.model = model;
		reset();
	}

	/** The values of the model. */
	public void reset()
	{
		modelName = model.getName();
		elevation = model.elevation();
		// The array has layerCount + 1 entries, indices 0 to layerCount; describeModel counts the
		// refractors as its length minus one.
		velocities = new double[model.layerCount() + 1];
		for (int k = 0; k < velocities.length; k++)
			velocities[k] = model.velocity(k);
		mode = null;
	}

	/** Velocities the user has not fixed follow the project's delay-time solution again. */
	public void refresh()
	{
		DelayTimeCalculator c = RefractionContext.getDelayTimeCalculator();
		for (ModelItem item : model.items)
			if (item.type == ItemType.Velocity && item.qualifier == ItemQualifier.Computed && item.layer < velocities.length && c.velocity(item.layer) > 0.0)
				velocities[item.layer] = c.velocity(item.layer);
	}

	public void apply() throws Exception
	{
		for (ModelItem item : model.items)
		{
			double value = item.type == ItemType.Elevation ? elevation : item.layer < velocities.length ? velocities[item.layer] : item.value;
			// An item whose value changes becomes Fixed, so refresh no longer overwrites it; an
			// unchanged item keeps its qualifier.
			if (value != item.value)
				item.qualifier = ItemQualifier.Fixed;
			item.value = value;
		}
		if (mode == DelayTimeSettings.AdjustmentMode.TieToAnother && DelayTimeModel.exists(tieName))
			setElevation(new DelayTimeModel(tieName).elevation());
		if (mode == DelayTimeSettings.AdjustmentMode.ZeroMean)
		{
			DelayTimeCalculator c = RefractionContext.getDelayTimeCalculator();
			ArrayList<double[]> stations = c.stationDelays(1, true);
			stations.addAll(c.stationDelays(1, false));
			double sum = 0.0;
			for (double[] s : stations)
				sum += model.refractorElevation(1, s[2]);
			if (!stations.isEmpty())
				setElevation(model.elevation() - sum / stations.size());
		}
	}

	protected void setElevation(double value)
	{
		for (ModelItem item : model.items)
			if (item.type == ItemType.Elevation)
				item.value = value;
		elevation = value;
	}

	public String describeModel() { return "Model " + modelName + ", " + (velocities.length - 1) + " refractors"; }

	public String describeSettings()
	{
		StringBuilder b = new StringBuilder("Velocities");
		for (double v : velocities)
			b.append(' ').append(v);
		return b.toString();
	}

	public String describeOptions() { return "Datum elevation " + elevation + (mode == null ? "" : ", " + mode); }
}
