package com.BrasaLin.Refraction.DelayTime;

/**
 * A layered near-surface model (thickness and velocity of each layer above the refractors) and the
 * one-way delay time (ms) it gives at each refractor. The model is held under two names:
 * layerCount/thicknesses/velocities read by delayAt(), count/offsets/knots read by evaluate().
 */
public class DelayTimeBuffer
{
	public int count, layerCount;
	public double[] knots = new double[10], offsets = new double[10];
	public double[] velocities = new double[10], thicknesses = new double[10];

	/** Delay time at the top of layer n of the count/offsets/knots model. */
	public double evaluate(int n)
	{
		return delay(n, offsets, knots);
	}

	/** Delay time at the top of layer n of the layerCount/thicknesses/velocities model. */
	public double delayAt(int n)
	{
		return delay(n, thicknesses, velocities);
	}

	/** Sum over the layers above refractor n of 1000·h·sqrt(1/v² − 1/vn²) (ms). */
	protected static double delay(int n, double[] thickness, double[] velocity)
	{
		double sum = 0.0, vn = velocity[n];
		for (int i = 0; i < n; i++)
			if (velocity[i] > 0.0 && velocity[i] < vn)
				sum += 1000.0 * thickness[i] * Math.sqrt(1.0 / (velocity[i] * velocity[i]) - 1.0 / (vn * vn));
		return sum;
	}
}
