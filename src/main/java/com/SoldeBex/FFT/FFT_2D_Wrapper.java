/*
 * Stores the panel as re/im[column][sample], with each dimension padded to a power of two, so
 * setExternalDimensions must come before any column is inserted. The usual order is to insert the
 * columns, call forward, filter, call inverse, and then read the columns back. transform runs the
 * 1D FFT down each column and then across the columns at each sample index.
 */
package com.SoldeBex.FFT;

/**
 * Two-dimensional FFT of a panel of traces (columns of samples), padded to powers of two,
 * with a wavenumber filter.
 */
public class FFT_2D_Wrapper {

	protected int rows, columns;
	protected double[][] re, im;

	public FFT_2D_Wrapper() {
		}

	/** Sets the panel size (samples per column, columns) and clears it. */
	public void setExternalDimensions(int sampleCount, int columnCount) {
		rows = sampleCount;
		columns = columnCount;
		// Padding cells stay zero; e.g. 1000 samples by 60 columns give arrays of 64 by 1024.
		re = new double[FFT_1D_Wrapper.powerOfTwo(columnCount)][FFT_1D_Wrapper.powerOfTwo(sampleCount)];
		im = new double[re.length][re[0].length];
		}

	public void insertColumn_Float(int column, float[] samples) {
		for (int i = 0; i < rows; i++) re[column][i] = i < samples.length ? samples[i] : 0.0;
		}

	public void getColumn_Float(int column, float[] samples) {
		for (int i = 0; i < Math.min(rows, samples.length); i++) samples[i] = (float) re[column][i];
		}

	public void forward() {
		transform(false);
		}

	public void inverse() {
		transform(true);
		}

	protected void transform(boolean inverse) {
		for (int c = 0; c < re.length; c++) FFT_1D_Wrapper.transform(re[c], im[c], inverse);
		double[] r = new double[re.length], m = new double[re.length];
		for (int f = 0; f < re[0].length; f++) {
			for (int c = 0; c < re.length; c++) { r[c] = re[c][f]; m[c] = im[c][f]; }
			FFT_1D_Wrapper.transform(r, m, inverse);
			for (int c = 0; c < re.length; c++) { re[c][f] = r[c]; im[c][f] = m[c]; }
			}
		}

	/**
	 * Wavenumber filter of the transformed panel: passes |k| up to lowFraction of the Nyquist
	 * wavenumber, stops |k| from highFraction on, and tapers linearly in between.
	 */
	public void filter(double highFraction, double lowFraction) {
		int n = re.length;
		for (int k = 0; k < n; k++) {
			// Distance of row k from zero wavenumber as a fraction of Nyquist: with n=64, both
			// k=16 and k=48 give 0.5.
			double fraction = 2.0 * Math.min(k, n - k) / n;
			double weight = fraction <= lowFraction ? 1.0 : fraction >= highFraction ? 0.0 : (highFraction - fraction) / (highFraction - lowFraction);
			for (int f = 0; f < re[k].length; f++) { re[k][f] *= weight; im[k][f] *= weight; }
			}
		}
	}
