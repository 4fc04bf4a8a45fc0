/*
 * Applies normal moveout to every trace of an ensemble in place, then appends one stacked trace.
 * Each output time t reads the input at sqrt(t² + (1000·x/v)²), with x taken from the offset
 * header and v from the velocity model at the trace's midpoint. Running sums and energies
 * collected during this pass later give the stack and a windowed semblance. All traces are
 * resampled onto the time axis of trace 0.
 */
package com.BrasaLin.Stack;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;

/**
 * Normal-moveout stack of an ensemble: each trace is moved out with the velocity the model gives at its
 * midpoint and offset (t0 = sqrt(t² − (1000·x/v)²), times before minTime left out), then the stack of the
 * corrected traces is added as the last trace, with the semblance over a window (ms) as its supplemental
 * data SEMBLANCE and, in its header entry GROUP / SEMBLANCE, the semblance where the stack is largest.
 */
public class StackFilter
{
	public static final String SEMBLANCE = "Semblance";

	public void process(Ensemble e, VelocityModel model, float minTime, double window)
	{
		int n = e.traceCount();
		// The ensemble is left unchanged if it has no traces, the model is missing or empty, or
		// offsets and azimuths cannot be computed.
		if (n < 1 || model == null || model.size() < 1 || !Tools_Ensemble.computeAzimuthAndOffset(e))
			return;
		int offset = e.dictionary().getEntryIndex(Tools_Ensemble.GROUP, Tools_Ensemble.OFFSET);
		int sx = e.dictionary().getEntryIndex(Tools_Ensemble.GROUP, Tools_Ensemble.SOURCE_X);
		int sy = e.dictionary().getEntryIndex(Tools_Ensemble.GROUP, Tools_Ensemble.SOURCE_Y);
		int rx = e.dictionary().getEntryIndex(Tools_Ensemble.GROUP, Tools_Ensemble.RECEIVER_X);
		int ry = e.dictionary().getEntryIndex(Tools_Ensemble.GROUP, Tools_Ensemble.RECEIVER_Y);
		// Trace 0's length, interval and start time set the time axis for every corrected trace
		// and for the stack.
		int length = e.trace(0).data().length();
		float dt = e.trace(0).data().getSampleInterval(), t0 = e.trace(0).data().getFirstSampleCoord_WithShifts();
		double[] sum = new double[length], energy = new double[length];
		for (int i = 0; i < n; i++)
		{
			EnsembleTrace trace = e.trace(i);
			Column_Abstract h = trace.header();
			double x = h.getDouble(offset);
			// The velocity comes from the source-receiver midpoint for this trace's offset.
			double v = model.velocityAt(0.5 * (h.getDouble(sx) + h.getDouble(rx)), 0.5 * (h.getDouble(sy) + h.getDouble(ry)), x);
			float[] in = new float[trace.data().length()], out = new float[length];
			trace.data().copyToArray(in);
			float first = trace.data().getFirstSampleCoord_WithShifts(), step = trace.data().getSampleInterval();
			// With x in m and v in m/s, move is in ms. Example: x = 1000 and v = 2000 give move =
			// 500. An output time of 300 ms then reads the input at sqrt(300² + 500²) ≈ 583 ms. A
			// velocity of 0 or less means no moveout.
			double move = v > 0.0 ? 1000.0 * x / v : 0.0;
			for (int k = 0; k < length; k++)
			{
				double time = t0 + k * dt;
				// Output samples before minTime stay 0 and add nothing to the sums.
				if (time < minTime)
					continue;
				double f = (Math.sqrt(time * time + move * move) - first) / step;
				int j = (int) Math.floor(f);
				// Times outside the input trace give 0, and that 0 is still added to the sums.
				if (j >= 0 && j + 1 < in.length)
					out[k] = (float) (in[j] + (f - j) * (in[j + 1] - in[j]));
				sum[k] += out[k];
				energy[k] += out[k] * out[k];
			}
			// Each trace is replaced by its corrected samples on the shared time axis.
			trace.data().insertArray(out, length);
			trace.data().setSampleInterval(dt);
			trace.data().setFirstSampleCoord(t0);
		}
		float[] stack = new float[length], semblance = new float[length];
		// Half the window is measured in samples. Example: a 20 ms window at dt = 2 gives half =
		// 5, so each window spans 11 samples.
		int half = (int) Math.round(0.5 * window / dt);
		for (int k = 0; k < length; k++)
		{
			stack[k] = (float) (sum[k] / n);
			// The tiny starting value of b makes a silent window give 0 instead of 0/0.
			double a = 0.0, b = 1e-30;
			for (int j = Math.max(0, k - half); j <= Math.min(length - 1, k + half); j++)
			{
				a += sum[j] * sum[j];
				b += n * energy[j];
			}
			// Semblance is the windowed Σ sum² divided by n·Σ energy, which falls between 0 and 1.
			semblance[k] = (float) (a / b);
		}
		// The stack is appended after the loop, so n and the sums cover only the input traces.
		EnsembleTrace out = e.addTrace();
		out.data().insertArray(stack, length);
		out.data().setSampleInterval(dt);
		out.data().setFirstSampleCoord(t0);
		out.putSupplementalData(SEMBLANCE, semblance, dt, t0);
		int peak = 0;
		// peak is the sample with the largest absolute stack value. On a tie the earliest sample
		// wins.
		for (int k = 1; k < length; k++)
			if (Math.abs(stack[k]) > Math.abs(stack[peak]))
				peak = k;
		// The entry is added to the dictionary first, and its index is then used to store the
		// semblance at the peak in the stack trace's header.
		out.header().putDouble(e.dictionary().addEntry(Tools_Ensemble.GROUP, SEMBLANCE, DataType.Double), semblance[peak]);
	}
}
