/*
 * Three per-trace amplitude operations that work in place on float samples. applyAGC and
 * applyPrePost build running sums of absolute values or squares into the sums field with
 * prefixSums and read window means from it with windowMean, so each window costs two lookups.
 * computeNoiseLevel keeps its own local sums. Because sums is a reused field, concurrent calls on
 * one instance share it.
 */
package com.SoldeBex.Data;

import java.util.Arrays;

/** Amplitude renormalisation of trace samples: AGC, pre/post window normalisation, noise level. */
public class ArrayRenormalization {

	/** Where the AGC window sits relative to the sample: centred on it, or ending at it. */
	public enum AgcMethod { Center, Bottom }

	/**
	 * Scratch space grown only when too short; after prefixSums only entries 0 to n of the current
	 * data are valid.
	 */
	protected double[] sums = new double[0];

	public ArrayRenormalization() {
		}

	/** Prefix sums of |x| (or of the squares) into sums[0..n]. */
	protected void prefixSums(float[] data, boolean squares) {
		if (sums.length < data.length + 1) sums = new double[data.length + 1];
		for (int i = 0; i < data.length; i++) sums[i + 1] = sums[i] + (squares ? (double) data[i] * data[i] : Math.abs(data[i]));
		}

	/** Mean of the prefix-summed values over [first, last], clipped to the array. */
	protected double windowMean(int first, int last, int n) {
		first = Math.max(0, first);
		last = Math.min(n - 1, last);
		// E.g. samples 1, 2, 3 give sums 0, 1, 3, 6, so [1, 2] averages (6 - 1) / 2 = 2.5; an
		// empty clipped range gives 0.
		return last < first ? 0.0 : (sums[last + 1] - sums[first]) / (last - first + 1);
		}

	/** Divides each sample by the mean absolute amplitude of its window (plus the level). */
	public void applyAGC(float[] data, float level, int window, AgcMethod method) {
		int n = data.length;
		window = Math.max(1, window);
		prefixSums(data, false);
		for (int i = 0; i < n; i++) {
			// With window 5, Bottom spans i - 4 to i and Center spans i - 2 to i + 2; an even
			// window 4 centred spans i - 2 to i + 1.
			int first = method == AgcMethod.Bottom ? i - window + 1 : i - window / 2;
			double mean = windowMean(first, first + window - 1, n) + level;
			// With level 0, a silent window has mean 0 and yields 0 rather than a division.
			data[i] = mean > 0.0 ? (float) (data[i] / mean) : 0.0f;
			}
		}

	/**
	 * Pre-normalises the trace by its mean absolute amplitude, divides each sample by the mean
	 * absolute amplitude (or, for the envelope, the RMS amplitude) of the window centred on it,
	 * then clips the largest fraction of amplitudes; optionally keeps the magnitudes only.
	 */
	public void applyPrePost(float[] data, float clipFraction, int window, boolean absolute, boolean envelope) {
		int n = data.length;
		if (n == 0) return;
		window = Math.max(1, window);
		prefixSums(data, false);
		double traceMean = sums[n] / n;
		if (traceMean <= 0.0) return;
		for (int i = 0; i < n; i++) data[i] = (float) (data[i] / traceMean);
		// Sums are rebuilt on the pre-normalised data, of squares for the envelope, whose window
		// mean becomes an RMS after the square root.
		prefixSums(data, envelope);
		float[] out = new float[n];
		for (int i = 0; i < n; i++) {
			double mean = windowMean(i - window / 2, i - window / 2 + window - 1, n);
			if (envelope) mean = Math.sqrt(mean);
			out[i] = mean > 0.0 ? (float) (data[i] / mean) : 0.0f;
			}
		float[] magnitudes = new float[n];
		for (int i = 0; i < n; i++) magnitudes[i] = Math.abs(out[i]);
		Arrays.sort(magnitudes);
		// E.g. n = 8 and clipFraction 0.25 pick the sixth smallest magnitude, index 5, so the two
		// largest are clipped to it; clipFraction 0 picks the maximum and clips nothing.
		float clip = magnitudes[Math.max(0, Math.min(n - 1, (int) Math.ceil((1.0 - clipFraction) * n) - 1))];
		for (int i = 0; i < n; i++) {
			float v = Math.max(-clip, Math.min(clip, out[i]));
			data[i] = absolute ? Math.abs(v) : v;
			}
		}

	/**
	 * Noise level of a trace: RMS of what a running mean over the window leaves out, relative to
	 * the RMS of the trace (0 for a smooth trace, about 1 for white noise); 0 for a silent trace.
	 */
	public float computeNoiseLevel(float[] data, int window) {
		int n = data.length;
		window = Math.max(1, window);
		double[] runningSums = new double[n + 1];
		for (int i = 0; i < n; i++) runningSums[i + 1] = runningSums[i] + data[i];
		double residual = 0.0, total = 0.0;
		for (int i = 0; i < n; i++) {
			int first = Math.max(0, i - window / 2), last = Math.min(n - 1, i - window / 2 + window - 1);
			// With window 1 the mean is the sample itself, so the level is 0.
			double smooth = (runningSums[last + 1] - runningSums[first]) / (last - first + 1);
			residual += (data[i] - smooth) * (data[i] - smooth);
			total += (double) data[i] * data[i];
			}
		return total > 0.0 ? (float) Math.sqrt(residual / total) : 0.0f;
		}
	}

