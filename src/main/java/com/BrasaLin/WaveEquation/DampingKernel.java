/*
 * Replaces only the per-cell damping that ForwardKernel.setBoundary asks for; stepping and
 * everything else are inherited.
 */
package com.BrasaLin.WaveEquation;

/**
 * The acoustic kernel with an exponential absorbing boundary: a cell d cells inside the padding is
 * multiplied each internal step by exp(−(factor · (padding − d) / padding)²).
 */
public class DampingKernel extends ForwardKernel
{
	@Override
	protected double damping(int padding, double factor, int d)
	{
		if (d >= padding)
			return 1.0;
		// Example: padding 10, factor 0.5. At d = 0, r = 0.5 and the factor is exp(−0.25) ≈ 0.78.
		// At d = 5, r = 0.25 and the factor is ≈ 0.94.
		double r = factor * (padding - d) / padding;
		return Math.exp(-r * r);
	}
}
