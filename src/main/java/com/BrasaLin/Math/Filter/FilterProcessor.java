/*
 * Filters a trace through the FFT: both ends are tapered into a zero-padded buffer, every bin is
 * scaled by the design's gain, and the inverse's real part overwrites the samples. Defaults are a
 * 60 Hz low-pass, a 41-sample taper and 4 ms sampling.
 */
package com.BrasaLin.Math.Filter;

/**
 * Filters samples in the frequency domain: the trace's ends are tapered over filterLength
 * samples, the spectrum is multiplied by the design's response, and the result transformed back.
 */
public class FilterProcessor {
	protected FilterDesign design = new FilterDesign();
	protected int filterLength = 41;
	protected float sampleInterval = 4.0f;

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
		// The smallest power of two at least twice count, as the radix-2 transform needs, leaving
		// at least count zeros after the data.
		int n = 1;
		while (n < 2 * count)
			n *= 2;
		double[] re = new double[n], im = new double[n];
		int taper = Math.min(filterLength, count / 2);
		for (int i = 0; i < count; i++) {
			double w = 1.0;
			int edge = Math.min(i, count - 1 - i);
			if (edge < taper)
				w = 0.5 - 0.5 * Math.cos(Math.PI * (edge + 0.5) / taper);
			re[i] = w * samples[i];
		}
		transform(re, im, false);
		for (int k = 0; k <= n / 2; k++) {
			// Bin k lies at k/(n·dt) Hz with dt in seconds; with n = 1024 and 4 ms, bins are about
			// 0.244 Hz apart and k = 512 is 125 Hz.
			double gain = design.response(k * 1000.0 / (n * sampleInterval));
			re[k] *= gain;
			im[k] *= gain;
			// The mirrored bin gets the same gain so the spectrum stays conjugate-symmetric and
			// the inverse is real; k = 0 and n/2 have no mirror.
			if (k > 0 && k < n / 2) {
				re[n - k] *= gain;
				im[n - k] *= gain;
			}
		}
		transform(re, im, true);
		for (int i = 0; i < count; i++)
			samples[i] = (float) re[i];
	}

	/** In-place radix-2 complex FFT; the inverse is scaled by 1/n. */
	protected static void transform(double[] re, double[] im, boolean inverse) {
		int n = re.length;
		for (int i = 1, j = 0; i < n; i++) {
			int bit = n >> 1;
			for (; (j & bit) != 0; bit >>= 1)
				j ^= bit;
			j ^= bit;
			if (i < j) {
				double t = re[i]; re[i] = re[j]; re[j] = t;
				t = im[i]; im[i] = im[j]; im[j] = t;
			}
		}
		for (int len = 2; len <= n; len <<= 1) {
			double angle = 2 * Math.PI / len * (inverse ? 1 : -1);
			for (int i = 0; i < n; i += len) {
				for (int k = 0; k < len / 2; k++) {
					double c = Math.cos(angle * k), s = Math.sin(angle * k);
					double xr = re[i + k + len / 2] * c - im[i + k + len / 2] * s;
					double xi = re[i + k + len / 2] * s + im[i + k + len / 2] * c;
					re[i + k + len / 2] = re[i + k] - xr;
					im[i + k + len / 2] = im[i + k] - xi;
					re[i + k] += xr;
					im[i + k] += xi;
				}
			}
		}
		if (inverse)
			for (int i = 0; i < n; i++) {
				re[i] /= n;
				im[i] /= n;
			}
	}
}
