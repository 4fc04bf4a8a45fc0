/*
 * Supplies the gain curve that FilterProcessor applies to each frequency bin; subclasses override
 * response and reuse rampUp for their edges.
 */
package com.BrasaLin.Math.Filter;

/**
 * A low-pass frequency response: 1 below cutoff - width/2, 0 above cutoff + width/2,
 * with a cosine taper between (frequencies in Hz).
 */
public class FilterDesign {
	protected float cutoff = 60.0f;
	protected float width = 2.0f;

	public void setCutoff(float cutoff) {
		this.cutoff = cutoff;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	/** The gain at the frequency (Hz). */
	public double response(double frequency) {
		return 1.0 - rampUp(frequency, cutoff - 0.5 * width, cutoff + 0.5 * width);
	}

	/** 0 up to a, 1 from b on, a cosine ramp between. */
	protected static double rampUp(double f, double a, double b) {
		if (f <= a)
			return 0.0;
		if (f >= b)
			return 1.0;
		// Example: a = 59, b = 61, f = 60 gives 0.5 - 0.5·cos(π/2) = 0.5, so the default design
		// passes half at its cutoff.
		return 0.5 - 0.5 * Math.cos(Math.PI * (f - a) / (b - a));
	}
}
