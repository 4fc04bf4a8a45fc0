/*
 * Holds two reusable work arrays of 2^power points, which computeFrequencySpike fills from a trace
 * and then transforms. The static transform and powerOfTwo are also used by the 2D and
 * short-window classes. Because the arrays are shared between calls, one instance must not run on
 * two threads at once.
 */
package com.SoldeBex.FFT;

/** One-dimensional FFT of 2^power points (radix 2), with the frequency-spike measure of a trace. */
public class FFT_1D_Wrapper {

	protected int size;
	protected double[] re, im;

	public FFT_1D_Wrapper(int power) {
		size = 1 << power;
		re = new double[size];
		im = new double[size];
		}

	/**
	 * Spectral spike ratio of the samples (zero-padded or cut to the FFT size): the largest
	 * amplitude of the spectrum (0 Hz excluded) over its mean amplitude; 0 for a silent trace.
	 */
	public float computeFrequencySpike(float[] samples) {
		for (int i = 0; i < size; i++) {
			re[i] = i < samples.length ? samples[i] : 0.0;
			im[i] = 0.0;
			}
		transform(re, im, false);
		double max = 0.0, sum = 0.0;
		int half = size / 2;
		// Bins 1 to size/2 cover the positive frequencies up to Nyquist; for real input the upper
		// half mirrors them.
		for (int k = 1; k <= half; k++) {
			double a = Math.hypot(re[k], im[k]);
			max = Math.max(max, a);
			sum += a;
			}
		// max*half/sum is the maximum over the mean amplitude: equal amplitudes give 1, and a
		// single nonzero bin gives half, e.g. 128 for size 256.
		return sum > 0.0 ? (float) (max * half / sum) : 0.0f;
		}

	/** Smallest power of two not below n. */
	static int powerOfTwo(int n) {
		int p = 1;
		while (p < n) p <<= 1;
		return p;
		}

	/** In-place complex FFT of a power-of-two length; the inverse is scaled by 1/n. */
	static void transform(double[] re, double[] im, boolean inverse) {
		int n = re.length;
		// Bit-reversal permutation, where j runs through the reversed index of i (n=8: i=1 pairs
		// with j=4); swapping only when i<j swaps each pair once.
		for (int i = 1, j = 0; i < n; i++) {
			int bit = n >> 1;
			for (; (j & bit) != 0; bit >>= 1) j ^= bit;
			j ^= bit;
			if (i < j) {
				double t = re[i]; re[i] = re[j]; re[j] = t;
				t = im[i]; im[i] = im[j]; im[j] = t;
				}
			}
		for (int len = 2; len <= n; len <<= 1) {
			double angle = (inverse ? 2 : -2) * Math.PI / len;
			double wr = Math.cos(angle), wi = Math.sin(angle);
			for (int i = 0; i < n; i += len) {
				double cr = 1.0, ci = 0.0;
				for (int k = 0; k < len / 2; k++) {
					int a = i + k, b = a + len / 2;
					double xr = re[b] * cr - im[b] * ci, xi = re[b] * ci + im[b] * cr;
					re[b] = re[a] - xr; im[b] = im[a] - xi;
					re[a] += xr; im[a] += xi;
					double t = cr * wr - ci * wi;
					ci = cr * wi + ci * wr;
					cr = t;
					}
				}
			}
		if (inverse) for (int i = 0; i < n; i++) { re[i] /= n; im[i] /= n; }
		}
	}
