/*
 * Holds up to ten layers, the fixed array size, and sums the layer delays that apply above a
 * refractor.
 */
package com.BrasaLin.Refraction.DelayTime;

/**
 * A layered near-surface model: the thickness (m) and velocity (m/s) of each layer from the top, and the
 * one-way delay time (ms) it gives at the top of each deeper layer.
 */
public class DelayTimeBuffer
{
	public int layerCount;
	public double[] velocities = new double[10], thicknesses = new double[10];

	/** Delay time at the top of layer n: the sum over the layers above of 1000·h·sqrt(1/v² − 1/vn²). */
	public double delayAt(int n)
	{
		// Example: a 10 m layer at 500 m/s over a 2000 m/s refractor gives 1000·10·sqrt(4e-6 −
		// 0.25e-6) ≈ 19.4 ms. Layers with no velocity, or not slower than the refractor, add
		// nothing.
		double sum = 0.0, vn = velocities[n];
		for (int i = 0; i < n; i++)
			if (velocities[i] > 0.0 && velocities[i] < vn)
				sum += 1000.0 * thicknesses[i] * Math.sqrt(1.0 / (velocities[i] * velocities[i]) - 1.0 / (vn * vn));
		return sum;
	}
}
