package com.BrasaLin.Math.Filter;

/**
 * Filters samples with a symmetric FIR filter of the given length (samples), built from the
 * design's frequency response by an inverse cosine transform and a Hann window.
 */
public class FilterProcessor {
	protected FilterDesign design = new FilterDesign();
	protected int filterLength = 41;
	protected float sampleInterval = 4.0f;
	protected float[] coefficients;

	public void setDesign(FilterDesign design) {
		this.design = design;
	}

	public void setFilterLength(int length) {
		this.filterLength = length;
	}

	/** The sample interval in ms. */
	public void setSampleInterval(float interval) {
		this.sampleInterval = interval;
	}

	/** Filters the first count samples in place. */
	public void filter(float[] samples, int count) {
		int half = Math.max(1, filterLength / 2);
		buildCoefficients(half);
		float[] input = new float[count];
		System.arraycopy(samples, 0, input, 0, count);
		for (int i = 0; i < count; i++) {
			double sum = 0.0;
			for (int m = -half; m <= half; m++) {
				int j = i - m;
				if (j >= 0 && j < count)
					sum += coefficients[m + half] * input[j];
			}
			samples[i] = (float) sum;
		}
	}

	protected void buildCoefficients(int half) {
		int steps = 512;
		double nyquist = 500.0 / sampleInterval;
		coefficients = new float[2 * half + 1];
		for (int m = -half; m <= half; m++) {
			double sum = 0.0;
			for (int k = 0; k <= steps; k++) {
				double f = nyquist * k / steps;
				double weight = (k == 0 || k == steps) ? 0.5 : 1.0;
				sum += weight * design.response(f) * Math.cos(Math.PI * m * k / steps);
			}
			double window = 0.5 + 0.5 * Math.cos(Math.PI * m / (half + 1));
			coefficients[m + half] = (float) (window * sum / steps);
		}
	}
}
