/*
 * Holds a layered velocity model and computes the velocity at a depth. evaluate() returns nothing;
 * it writes its result into the public field velocity, so read that field right after each call.
 * model and tops are read together by index, so they must have the same length, and tops must get
 * shallower as the index rises. middle() supplies the layer centres that interpolation uses.
 */
package com.BrasaLin.Refraction.Tomography.VNS;

import com.BrasaLin.Math.LinearVelocityModel;

/**
 * The layered velocity model of the VNS tomography: layer velocities (m/s) and the depths (m) of the layer
 * tops, both ordered from the deepest layer to the top one, so the last velocity is the top layer's.
 * Also a line velocity model, so it can stand as the project's velocity model.
 */
public class VelocityModel extends LinearVelocityModel
{
	/**
	 * The default is a single layer of 1500 m/s whose top is at depth 0.
	 */
	public float[] model = { 1500.0f }, tops = { 0.0f };
	/** Result of evaluate(). */
	public double velocity;

	/** Layer velocities, deepest first. */
	public float[] getModel()
	{
		return model;
	}

	/**
	 * Sets velocity to the model's velocity at depth z: the velocity of the layer holding z, or with
	 * interpolate linear between the middles of the layers; above the top of the model the top velocity, or 0
	 * when extend is off.
	 */
	public void evaluate(double x, double y, double z, boolean interpolate, boolean extend)
	{
		int n = model.length;
		int layer = 0;	// deepest layer whose top is above z
		// The loop stops at the first layer, counting from the deepest, whose top is at or above
		// z. When z lies above every top, the loop ends at n - 1, the top layer.
		while (layer < n - 1 && z < tops[layer])
			layer++;
		velocity = model[layer];
		// When extend is off, any depth above the top of the model gets velocity 0. That 0 also
		// skips the interpolation below.
		if (!extend && z < tops[n - 1])
			velocity = 0.0;
		if (!interpolate || n < 2 || velocity == 0.0)
			return;
		double mid = middle(layer);
		// A depth below the layer's middle is blended with the deeper layer, and a depth above it
		// with the shallower one. Example: tops {100, 0} and model {3000, 1500} give middles 150
		// and 50. z = 75 falls in layer 1, so f = (75 - 50) / (150 - 50) = 0.25 and the velocity
		// is 1875.
		int other = z > mid ? layer - 1 : layer + 1;
		if (other < 0 || other >= n)
			return;
		double f = (z - mid) / (middle(other) - mid);
		velocity = model[layer] + f * (model[other] - model[layer]);
	}

	/** Depth of the middle of the layer (the deepest layer: as thick as the one above it). */
	protected double middle(int layer)
	{
		// The deepest layer has no bottom, so its bottom is taken as its top plus the thickness of
		// the layer above it. With tops {100, 0} this bottom is 200.
		double bottom = layer == 0 ? tops[0] + (tops.length > 1 ? tops[0] - tops[1] : 0.0) : tops[layer - 1];
		return 0.5 * (tops[layer] + bottom);
	}
}
