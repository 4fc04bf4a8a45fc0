/*
 * Checks the signal tools against synthetic data whose answer is known. These are the 2-D FFT
 * wavenumber filter, the 1-D frequency-spike ratio, the noise level and AGC of
 * ArrayRenormalization, and the peak of short-window spectra. For the 2-D wrapper the order of
 * calls matters: set the dimensions, insert the columns, then forward, filter and inverse before
 * reading a column back.
 */
package com.SoldeBex.FFT;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.ArrayRenormalization;

import org.junit.jupiter.api.Test;

class FFTTest
{
	@Test
	void wavenumberFilterRemovesTraceToTraceNoiseAndKeepsCoherentEvents()
	{
		int samples = 30, traces = 8;
		FFT_2D_Wrapper fft = new FFT_2D_Wrapper();
		fft.setExternalDimensions(samples, traces);
		for (int c = 0; c < traces; c++)
		{
			float[] column = new float[samples];
			column[10] = 1;	//	flat event on every trace
			// Sample 10 is the same on every trace, which is zero wavenumber, and sample 20 flips
			// sign from trace to trace, which is the highest wavenumber, so the filter should keep
			// the first and remove the second.
			column[20] = (c % 2 == 0) ? 1 : -1;	//	alternating noise
			fft.insertColumn_Float(c, column);
		}
		fft.forward();
		fft.filter(0.35, 0.2);
		fft.inverse();
		float[] out = new float[samples];
		fft.getColumn_Float(3, out);
		assertEquals(1, out[10], 1e-4);
		assertEquals(0, out[20], 1e-4);
	}

	@Test
	void spikeRatioAndNoiseLevelSeparateToneFromNoise()
	{
		float[] tone = new float[1024], noise = new float[1024];
		java.util.Random random = new java.util.Random(3);
		for (int i = 0; i < tone.length; i++)
		{
			// Exactly 64 cycles over 1024 samples put the tone's energy into a single frequency,
			// giving a large spike ratio; the Gaussian noise spreads its energy evenly and stays
			// well below.
			tone[i] = (float) Math.sin(2 * Math.PI * 64 * i / 1024.0);
			noise[i] = (float) random.nextGaussian();
		}
		FFT_1D_Wrapper fft = new FFT_1D_Wrapper(10);
		assertTrue(fft.computeFrequencySpike(tone) > 100);
		assertTrue(fft.computeFrequencySpike(noise) < 10);

		ArrayRenormalization r = new ArrayRenormalization();
		float[] slow = new float[400];
		// sin(i/40) changes little from sample to sample, so its noise level is near zero, while
		// independent random samples score above 0.8.
		for (int i = 0; i < slow.length; i++) slow[i] = (float) Math.sin(i / 40.0);
		assertTrue(r.computeNoiseLevel(slow, 5) < 0.01);
		assertTrue(r.computeNoiseLevel(noise, 5) > 0.8);
	}

	@Test
	void agcEvensOutAmplitudes()
	{
		float[] trace = new float[200];
		// The samples alternate in sign, with magnitude 1 in the first 100 and 50 after that.
		for (int i = 0; i < trace.length; i++) trace[i] = (i % 2 == 0 ? 1 : -1) * (i < 100 ? 1 : 50);
		// After AGC both halves have magnitude 1 and the signs are kept: index 151 is odd, so it
		// stays −1.
		new ArrayRenormalization().applyAGC(trace, 0, 10, ArrayRenormalization.AgcMethod.Bottom);
		assertEquals(1, Math.abs(trace[50]), 1e-5);
		assertEquals(1, Math.abs(trace[150]), 1e-5);
		assertEquals(-1, trace[151], 1e-5);
	}

	@Test
	void shortWindowSpectraPeakAtTheTraceFrequency()
	{
		float[] trace = new float[250];	//	4 ms samples, 25 Hz
		for (int i = 0; i < trace.length; i++) trace[i] = (float) Math.sin(2 * Math.PI * 25 * i * 0.004);
		FFT_ShortWindowAnalysis a = new FFT_ShortWindowAnalysis();
		a.insertTraceData(trace, 0, 4);
		a.computeResampledTrace();
		a.computeAllData(128, 12, true);
		float[] spectrum = a.fftAmp()[120];
		int peak = 0;
		for (int k = 1; k < spectrum.length / 2; k++) if (spectrum[k] > spectrum[peak]) peak = k;
		// The peak bin times the frequency increment must be within one bin of 25 Hz.
		assertEquals(25, peak * a.frequencyIncrement(), a.frequencyIncrement());
	}
}
