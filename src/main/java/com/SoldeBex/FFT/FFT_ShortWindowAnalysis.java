/*
 * Calls must run in the order insertTraceData, computeResampledTrace, computeAllData before fftAmp
 * or frequencyIncrement is read, because each step uses the arrays the step before it stored. The
 * trace array is kept by reference. Times are in ms, so deltaF comes out in Hz.
 */
package com.SoldeBex.FFT;

/**
 * Short-window spectra along a trace: the trace is resampled to 1 ms, amplitude spectra are
 * computed in windows at a given spacing, and each input sample gets the spectrum of the
 * window centred nearest to it.
 */
public class FFT_ShortWindowAnalysis {

	protected static final float RESAMPLED_INTERVAL = 1.0f;

	protected float[] samples = new float[0];
	protected float firstCoord, sampleInterval = 1.0f;
	protected float[] resampled = new float[0];
	protected float[][] amplitudes = new float[0][];
	protected float deltaF;

	public FFT_ShortWindowAnalysis() {
		}

	public void insertTraceData(float[] samples, float firstCoord, float sampleInterval) {
		this.samples = samples;
		this.firstCoord = firstCoord;
		this.sampleInterval = sampleInterval;
		}

	/** Linear resampling of the trace to the 1 ms interval. */
	public void computeResampledTrace() {
		int n = samples.length;
		// Number of 1 ms points spanning the trace: 5 samples at 2 ms give (4*2/1)+1 = 9; a trace
		// of fewer than two samples is taken as it is.
		int count = n < 2 ? n : (int) ((n - 1) * sampleInterval / RESAMPLED_INTERVAL) + 1;
		resampled = new float[count];
		for (int i = 0; i < count; i++) {
			float x = i * RESAMPLED_INTERVAL / sampleInterval;
			// Clamping j to n-2 keeps j+1 in range at the last point, where x equals n-1 and the
			// interpolation gives the final sample.
			int j = Math.min((int) x, n - 2);
			resampled[i] = n < 2 ? samples[i] : samples[j] + (x - j) * (samples[j + 1] - samples[j]);
			}
		}

	/** Spectra of windows of windowSize ms every spacing ms, optionally with a Hann taper. */
	public void computeAllData(float windowSize, float spacing, boolean taper) {
		int window = Math.max(2, Math.round(windowSize / RESAMPLED_INTERVAL));
		int step = Math.max(1, Math.round(spacing / RESAMPLED_INTERVAL));
		int nfft = FFT_1D_Wrapper.powerOfTwo(window);
		// E.g. windowSize 50 gives nfft 64 and 1000/64 = 15.625 Hz per bin.
		deltaF = 1000.0f / (nfft * RESAMPLED_INTERVAL);
		int windowCount = resampled.length / step + 1;
		float[][] spectra = new float[windowCount][nfft];
		double[] re = new double[nfft], im = new double[nfft];
		for (int w = 0; w < windowCount; w++) {
			// Window w is centred on resampled point w*step; parts before the start or past the
			// end, and the padding beyond window, stay zero.
			int first = w * step - window / 2;
			for (int i = 0; i < nfft; i++) {
				int j = first + i;
				double weight = !taper ? 1.0 : 0.5 - 0.5 * Math.cos(2.0 * Math.PI * (i + 0.5) / window);
				re[i] = (i < window && j >= 0 && j < resampled.length) ? weight * resampled[j] : 0.0;
				im[i] = 0.0;
				}
			FFT_1D_Wrapper.transform(re, im, false);
			for (int k = 0; k < nfft; k++) spectra[w][k] = (float) Math.hypot(re[k], im[k]);
			}
		amplitudes = new float[samples.length][];
		for (int m = 0; m < samples.length; m++) {
			// Picks the window centred nearest to sample m's time; samples that map to the same
			// window share the same spectrum array.
			int w = Math.round(m * sampleInterval / RESAMPLED_INTERVAL / step);
			amplitudes[m] = spectra[Math.min(w, windowCount - 1)];
			}
		}

	/** Amplitude spectrum (all nfft bins) for each input sample. */
	public float[][] fftAmp() {
		return amplitudes;
		}

	/** Frequency step of the spectra in Hz (times in ms). */
	public float frequencyIncrement() {
		return deltaF;
		}
	}
