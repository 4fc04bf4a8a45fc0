/*
 * Static and instance helpers that read and write trace headers through the geometry entries named
 * here, or change trace samples. Computed values go into entries created by addEntry when absent,
 * so a tool can run before its output entry exists. Tools that need coordinates or offsets look
 * them up and return false, or skip work, when they are missing. Offset moveouts only shift each
 * trace's first-sample coordinate, while normal moveout, DC bias removal, noise zeroing and
 * killTraces rewrite samples. The offset-based tools depend on the Offset entry that
 * computeAzimuthAndOffset writes.
 */
package com.SoldeBex.Ensemble;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Math.Grid3D_Conversion;

import java.util.function.DoubleUnaryOperator;

/**
 * Ensemble tools: geometry (offset, azimuth, shot or receiver gather), moveouts applied as
 * shifts of the first-sample time, trace energy, DC bias, trace flags and header filling.
 * The geometry entries it reads and writes are the ones named below.
 */
public class Tools_Ensemble
{
	public static final String GROUP = "Geometry";
	public static final String SHOT_ID = "ShotID";
	public static final String RECEIVER_ID = "ReceiverID";
	public static final String SOURCE_X = "SourceX";
	public static final String SOURCE_Y = "SourceY";
	public static final String RECEIVER_X = "ReceiverX";
	public static final String RECEIVER_Y = "ReceiverY";
	public static final String OFFSET = "Offset";
	public static final String AZIMUTH = "Azimuth";
	public static final String INLINE = "Inline";
	public static final String CROSSLINE = "Crossline";
	public static final String FIRST_SAMPLE = "FirstValidSample";
	public static final String FIRST_SAMPLE_VALID = "FirstValidSampleFound";
	/** Prefixes of the per-layer entries (prefix + layer number) of the delay-time analysis. */
	public static final String SHOT_DELAY = "ShotDelay";
	public static final String RECEIVER_DELAY = "ReceiverDelay";
	public static final String SHOT_VELOCITY = "ShotVelocity";
	public static final String RECEIVER_VELOCITY = "ReceiverVelocity";
	/** Conditions of flagTracesForInputEnsemble; any other condition flags values between the two. */
	public static final String LESS = "<";
	public static final String GREATER = ">";

	/** Writes each trace's source-receiver distance and azimuth (radians); false without coordinates. */
	public static boolean computeAzimuthAndOffset(Ensemble e)
	{
		EnsembleHeaderDictionary d = e.dictionary();
		// All four coordinates must exist. Offset and Azimuth are created only after this check,
		// so a failed call leaves the dictionary unchanged.
		if (!d.containsEntry(GROUP, SOURCE_X) || !d.containsEntry(GROUP, SOURCE_Y)
				|| !d.containsEntry(GROUP, RECEIVER_X) || !d.containsEntry(GROUP, RECEIVER_Y))
			return false;
		int sx = d.getEntryIndex(GROUP, SOURCE_X), sy = d.getEntryIndex(GROUP, SOURCE_Y);
		int rx = d.getEntryIndex(GROUP, RECEIVER_X), ry = d.getEntryIndex(GROUP, RECEIVER_Y);
		int offset = d.addEntry(GROUP, OFFSET, DataType.Double);
		int azimuth = d.addEntry(GROUP, AZIMUTH, DataType.Double);
		for (int i = 0; i < e.traceCount(); i++)
		{
			Column_Abstract h = e.trace(i).header();
			// Coordinates are read as doubles whatever their stored type. For example, source
			// (0,0) and receiver (3,4) give offset 5 and azimuth atan2(4,3) ≈ 0.927 rad.
			double dx = h.getDouble(rx) - h.getDouble(sx);
			double dy = h.getDouble(ry) - h.getDouble(sy);
			h.putDouble(offset, Math.sqrt(dx * dx + dy * dy));
			h.putDouble(azimuth, Math.atan2(dy, dx));
		}
		return true;
	}

	public static double maximumOffset(Ensemble e)
	{
		int offset = e.dictionary().getEntryIndex(GROUP, OFFSET);
		// The maximum starts at 0, and the loop condition skips everything when the entry is
		// missing, so an ensemble without offsets or without traces gives 0.
		double max = 0.0;
		for (int i = 0; offset >= 0 && i < e.traceCount(); i++)
			max = Math.max(max, Math.abs(e.trace(i).header().getDouble(offset)));
		return max;
	}

	/** The shot ID when all traces share one shot, else -1. */
	public static int isShotEnsemble(Ensemble e)
	{
		return commonValue(e, SHOT_ID);
	}

	/** The receiver ID when all traces share one receiver, else -1. */
	public static int isReceiverEnsemble(Ensemble e)
	{
		return commonValue(e, RECEIVER_ID);
	}

	protected static int commonValue(Ensemble e, String name)
	{
		int index = e.dictionary().getEntryIndex(GROUP, name);
		// An empty ensemble or a missing entry also gives -1, so a shared ID of -1 cannot be told
		// apart from no common value.
		if (index < 0 || e.traceCount() < 1)
			return -1;
		int value = e.trace(0).header().getInt(index);
		for (int i = 1; i < e.traceCount(); i++)
			if (e.trace(i).header().getInt(index) != value)
				return -1;
		return value;
	}

	public static boolean applyLinearMoveout(Ensemble e, double velocity)
	{
		return applyLinearMoveout(e, velocity, false);
	}

	/** Shifts each trace by -1000*|offset|/velocity ms (the opposite way when inverted). */
	public static boolean applyLinearMoveout(Ensemble e, double velocity, boolean invert)
	{
		// This is a pure time shift; samples are not resampled.
		return shiftByOffset(e, velocity, invert, false);
	}

	/** As applyLinearMoveout, with the mean shift of the ensemble removed. */
	public static boolean applyLinearMoveout_ZeroMean(Ensemble e, double velocity, boolean invert)
	{
		return shiftByOffset(e, velocity, invert, true);
	}

	protected static boolean shiftByOffset(Ensemble e, double velocity, boolean invert, boolean zeroMean)
	{
		// A velocity below 0.001 in magnitude returns false before anything shifts, and && means
		// no division happens. For example, offset 500 and velocity 2000 give a shift of
		// -1000*500/2000 = -250 ms, or +250 ms inverted.
		return Math.abs(velocity) >= 0.001 && shiftByOffset(e, x -> (invert ? 1000.0 : -1000.0) * Math.abs(x) / velocity, zeroMean);
	}

	/** Shifts each trace by shift(offset) ms (with the ensemble's mean shift removed when zeroMean); false without offsets. */
	public static boolean shiftByOffset(Ensemble e, DoubleUnaryOperator shift, boolean zeroMean)
	{
		int offset = e.dictionary().getEntryIndex(GROUP, OFFSET);
		if (offset < 0)
			return false;
		// All shifts are computed first so the mean is known before any trace moves. An empty
		// ensemble still returns true.
		double[] shifts = new double[e.traceCount()];
		double mean = 0.0;
		for (int i = 0; i < shifts.length; i++)
		{
			shifts[i] = shift.applyAsDouble(e.trace(i).header().getDouble(offset));
			// Each shift is divided by n as it is added. For example, shifts -100, -200 and -300
			// give mean -200 and zero-mean shifts 100, 0 and -100.
			mean += shifts[i] / shifts.length;
		}
		for (int i = 0; i < shifts.length; i++)
			e.trace(i).data().addShiftToFirstSampleCoord((float) (zeroMean ? shifts[i] - mean : shifts[i]));
		return true;
	}

	/**
	 * Hyperbolic moveout: the sample at time t moves to t0 = sqrt(t^2 - (1000*x/v)^2) (ms).
	 * Traces farther than maxOffset stay as they are.
	 */
	public static boolean applyNormalMoveout(Ensemble e, double velocity, double maxOffset)
	{
		int offset = e.dictionary().getEntryIndex(GROUP, OFFSET);
		// The call fails, changing nothing, when offsets are missing or the velocity magnitude is
		// below 0.001.
		if (offset < 0 || Math.abs(velocity) < 0.001)
			return false;
		for (int i = 0; i < e.traceCount(); i++)
		{
			EnsembleTrace trace = e.trace(i);
			double x = Math.abs(trace.header().getDouble(offset));
			// Traces beyond maxOffset and traces without samples are skipped, and the call still
			// returns true.
			if (!trace.hasData() || x > maxOffset)
				continue;
			FloatArrayWrapper data = trace.data();
			float[] in = new float[data.length()];
			float[] out = new float[in.length];
			data.copyToArray(in);
			double dt = data.getSampleInterval();
			// Times start from the shifted first-sample coordinate, so earlier static shifts
			// change where each output sample reads from.
			double t0 = data.getFirstSampleCoord_WithShifts();
			// tx is the travel time of the offset in ms, e.g. offset 60 and velocity 2000 give 30.
			double tx = 1000.0 * x / velocity;
			for (int j = 0; j < out.length; j++)
			{
				double t = t0 + j * dt;
				// Output time t reads input time sqrt(t^2 + tx^2), keeping the sign of t,
				// converted to a fractional sample position. For example, with t0 0, dt 4 and tx
				// 30, output sample 10 (t = 40) reads time 50, position 12.5, halfway between
				// inputs 12 and 13.
				double pos = (Math.sqrt(t * t + tx * tx) * Math.signum(t) - t0) / dt;
				int k = (int) Math.floor(pos);
				// Positions before the first sample, or on or past the last one, leave zero in the
				// output.
				if (k >= 0 && k + 1 < in.length)
					out[j] = (float) (in[k] + (pos - k) * (in[k + 1] - in[k]));
			}
			// The trace's samples are replaced by the output, which has the same length.
			data.insertArray(out, out.length);
		}
		return true;
	}

	/** A memory table named after the group, with a column of its preferred type for each header entry of the group. */
	public static com.SoldeBex.Data.Table_Abstract createEmptyTable(Ensemble e, String group) throws Exception
	{
		com.SoldeBex.Data.Table_Abstract table = new com.SoldeBex.Data.Table_Memory();
		table.setName(group);
		EnsembleHeaderDictionary dictionary = e.dictionary();
		for (int i = 0; i < dictionary.size(); i++)
		{
			EnsembleHeaderDictionary.Entry entry = dictionary.getEntry(i);
			// Only entries of the given group become columns, in dictionary order and with each
			// entry's type.
			if (java.util.Objects.equals(entry.group, group))
				table.column_append(entry.name, entry.type);
		}
		return table;
	}

	/** Writes each trace's largest absolute sample into the named entry. */
	public static void computeMaximumAmplitude(Ensemble e, String name)
	{
		computeAmplitude(e, name, true);
	}

	/** Writes each trace's mean absolute sample into the named entry. */
	public static void computeAverageAmplitude(Ensemble e, String name)
	{
		computeAmplitude(e, name, false);
	}

	private static void computeAmplitude(Ensemble e, String name, boolean maximum)
	{
		// The entry goes into the Geometry group whatever name is given, and is typed Double.
		int index = e.dictionary().addEntry(GROUP, name, DataType.Double);
		for (int i = 0; i < e.traceCount(); i++)
		{
			FloatArrayWrapper data = e.trace(i).data();
			float[] samples = new float[data.length()];
			data.copyToArray(samples);
			double value = 0.0;
			for (float sample : samples)
				value = maximum ? Math.max(value, Math.abs(sample)) : value + Math.abs(sample) / samples.length;
			e.trace(i).header().putDouble(index, value);
		}
	}

	/** Writes each trace's sum of squared samples over the first window ms into the named entry. */
	public static void computeEnergy(Ensemble e, String name, float window)
	{
		int index = e.dictionary().addEntry(GROUP, name, DataType.Double);
		for (int i = 0; i < e.traceCount(); i++)
		{
			EnsembleTrace trace = e.trace(i);
			FloatArrayWrapper data = trace.data();
			float[] samples = new float[data.length()];
			data.copyToArray(samples);
			// The window in ms becomes a sample count capped at the trace length, and the interval
			// floor of 1e-6 avoids division by zero. For example, window 100 at 4 ms covers 25
			// samples. Counting starts at sample 0, not at the shifted first-sample time.
			int n = Math.min(samples.length, (int) (window / Math.max(data.getSampleInterval(), 1.0e-6f)));
			double energy = 0.0;
			for (int j = 0; j < n; j++)
				energy += samples[j] * samples[j];
			trace.header().putDouble(index, energy);
		}
	}

	/**
	 * Finds the DC bias of each trace as the mean over a sliding window of window ms. A trace whose
	 * mean exceeds its standard deviation gets dcBiasFlag. With remove on, the bias is subtracted.
	 */
	public void computeDCBias(Ensemble e, boolean remove, double window)
	{
		for (int i = 0; i < e.traceCount(); i++)
		{
			EnsembleTrace trace = e.trace(i);
			FloatArrayWrapper data = trace.data();
			int n = data.length();
			// Empty traces are skipped and keep their previous dcBiasFlag.
			if (n < 1)
				continue;
			float[] samples = new float[n];
			data.copyToArray(samples);
			double mean = 0.0, square = 0.0;
			for (float s : samples)
			{
				// Mean and mean square are summed in one pass, each term divided by n. The
				// variance is mean square minus mean squared, clamped at 0 against rounding.
				mean += s / (double) n;
				square += s * (double) s / n;
			}
			// For example, samples 2, 2, 2 give mean 2 and deviation 0, so the trace is flagged;
			// samples 1, -1 give mean 0 and are not flagged. The flag is set for every trace with
			// samples, whether or not remove is on.
			trace.dcBiasFlag = Math.abs(mean) > Math.sqrt(Math.max(0.0, square - mean * mean));
			if (!remove)
				continue;
			// The half-window in samples is at least 1. For example, window 20 ms at 4 ms gives
			// half 2, a 5-sample window.
			int half = Math.max(1, (int) (0.5 * window / Math.max(data.getSampleInterval(), 1.0e-6f)));
			// Prefix sums give each window's total in constant time: sum[b] - sum[a] is the total
			// of samples a to b-1.
			double[] sum = new double[n + 1];
			for (int j = 0; j < n; j++)
				sum[j + 1] = sum[j] + samples[j];
			float[] out = new float[n];
			for (int j = 0; j < n; j++)
			{
				// Near the ends the window is cut to the trace and the mean is taken over the
				// samples actually in it. For example, with n 10 and half 2, sample 0 subtracts
				// the mean of samples 0 to 2.
				int a = Math.max(0, j - half), b = Math.min(n, j + half + 1);
				out[j] = (float) (samples[j] - (sum[b] - sum[a]) / (b - a));
			}
			data.insertArray(out, n);
		}
	}

	/**
	 * Finds each trace's noise level in percent (ArrayRenormalization over a 100 ms window). A trace
	 * whose level lies outside [minLevel, maxLevel] gets noiseFlag (with flag), is killed (with kill)
	 * and has its samples zeroed (with zero).
	 */
	public void computeNoiseLevel(Ensemble e, boolean flag, boolean kill, float maxLevel, float minLevel, boolean zero)
	{
		ArrayRenormalization renormalization = new ArrayRenormalization();
		for (int i = 0; i < e.traceCount(); i++)
		{
			EnsembleTrace trace = e.trace(i);
			if (!trace.hasData())
				continue;
			float[] samples = new float[trace.data().length()];
			trace.data().copyToArray(samples);
			// The window passed is the number of samples in 100 ms, e.g. 25 at 4 ms. The returned
			// level is multiplied by 100 and compared with the bounds.
			float level = 100.0f * renormalization.computeNoiseLevel(samples, (int) (100.0f / Math.max(trace.data().getSampleInterval(), 1.0e-6f)));
			// Both bounds are inclusive. maxLevel comes before minLevel in the parameter list.
			boolean outside = level < minLevel || level > maxLevel;
			// With flag on, the flag is also cleared for traces inside the bounds; kill and zero
			// only ever set, never undo.
			if (flag)
				trace.noiseFlag = outside;
			if (kill && outside)
				trace.killed = true;
			if (zero && outside)
				trace.data().insertArray(new float[samples.length], samples.length);
		}
	}

	/** Sets the flag of each trace whose header entry meets the condition. */
	public static void flagTracesForInputEnsemble(Ensemble e, String key, String condition, double value1, double value2)
	{
		int index = -1;
		// The key is matched by name only, in any group, and the first entry with that name wins.
		// Its list position serves as the header index, since the two agree.
		for (int i = 0; i < e.dictionary().size() && index < 0; i++)
			if (e.dictionary().getEntry(i).name.equals(key))
				index = i;
		for (int i = 0; index >= 0 && i < e.traceCount(); i++)
		{
			double v = e.trace(i).header().getDouble(index);
			// Any condition other than < or > is an inclusive range whose ends may come in either
			// order; e.g. values 10 and 5 flag 5 <= v <= 10. value2 is ignored for < and >. Traces
			// that fail the test keep their previous flag.
			if (LESS.equals(condition) ? v < value1
					: GREATER.equals(condition) ? v > value1
					: v >= Math.min(value1, value2) && v <= Math.max(value1, value2))
				e.trace(i).flagged = true;
		}
	}

	public static void clearFlagTracesForInputEnsemble(Ensemble e)
	{
		for (int i = 0; i < e.traceCount(); i++)
			e.trace(i).flagged = false;
	}

	/** Writes the inline and crossline of each trace's source-receiver midpoint; false without coordinates. */
	public static boolean computeInlineCrossline(Ensemble e, Grid3D_Conversion grid)
	{
		EnsembleHeaderDictionary d = e.dictionary();
		int sx = d.getEntryIndex(GROUP, SOURCE_X), sy = d.getEntryIndex(GROUP, SOURCE_Y);
		int rx = d.getEntryIndex(GROUP, RECEIVER_X), ry = d.getEntryIndex(GROUP, RECEIVER_Y);
		if (sx < 0 || sy < 0 || rx < 0 || ry < 0)
			return false;
		int inline = d.addEntry(GROUP, INLINE, DataType.Int);
		int crossline = d.addEntry(GROUP, CROSSLINE, DataType.Int);
		for (int i = 0; i < e.traceCount(); i++)
		{
			Column_Abstract h = e.trace(i).header();
			// The source-receiver midpoint is passed to the grid, and its inline and crossline
			// fields are read right after. The same grid object is reused for every trace.
			grid.setWorldLocation(0.5 * (h.getDouble(sx) + h.getDouble(rx)), 0.5 * (h.getDouble(sy) + h.getDouble(ry)));
			h.putInt(inline, grid.inline);
			h.putInt(crossline, grid.crossline);
		}
		return true;
	}

	/** Writes each trace's first non-zero sample index, and 1 when it has one (else 0). */
	public static void findFirstValidSample(Ensemble e)
	{
		int first = e.dictionary().addEntry(GROUP, FIRST_SAMPLE, DataType.Int);
		int valid = e.dictionary().addEntry(GROUP, FIRST_SAMPLE_VALID, DataType.Int);
		for (int i = 0; i < e.traceCount(); i++)
		{
			EnsembleTrace trace = e.trace(i);
			float[] samples = new float[trace.data().length()];
			trace.data().copyToArray(samples);
			int j = 0;
			// Only samples equal to 0.0f count as empty, and -0.0f compares equal to it.
			while (j < samples.length && samples[j] == 0.0f)
				j++;
			// An empty or all-zero trace gets index -1 and valid 0. For example, samples 0, 0, 3
			// give 2 and 1.
			trace.header().putInt(first, j < samples.length ? j : -1);
			trace.header().putInt(valid, j < samples.length ? 1 : 0);
		}
	}

	/** True when the trace's Int header entry holds the value. */
	public static boolean getFlag(EnsembleTrace trace, int index, int value)
	{
		// index is a dictionary slot that the caller has already resolved, not a name.
		return trace.header().getInt(index) == value;
	}

	/** Zeroes the samples of the killed traces. */
	public static void killTraces(Ensemble e)
	{
		for (int i = 0; i < e.traceCount(); i++)
		{
			EnsembleTrace trace = e.trace(i);
			if (trace.killed)
				trace.data().insertArray(new float[trace.data().length()], trace.data().length());
		}
	}

	/** Sets the Int entry of the traces from index first on to start, start+increment, ... */
	public static void setHeaderValue(Ensemble e, String group, String name, int first, int start, int increment)
	{
		int index = e.dictionary().addEntry(group, name, DataType.Int);
		// Traces before first keep their values. For example, first 2, start 100 and increment 10
		// give traces 2, 3 and 4 the values 100, 110 and 120. The arithmetic is int, so results
		// past Integer.MAX_VALUE wrap.
		for (int i = first; i < e.traceCount(); i++)
			e.trace(i).header().putInt(index, start + (i - first) * increment);
	}

	/** Sets the Long entry of the traces from index first on to start, start+increment, ... */
	public static void setHeaderLong(Ensemble e, String group, String name, int first, long start, long increment)
	{
		int index = e.dictionary().addEntry(group, name, DataType.Long);
		for (int i = first; i < e.traceCount(); i++)
			e.trace(i).header().putLong(index, start + (i - first) * increment);
	}

	public static void setHeaderFloat(Ensemble e, String group, String name, float value)
	{
		// Every trace gets the same value. If the entry already exists with another type, addEntry
		// keeps that type while the value is written with putFloat.
		int index = e.dictionary().addEntry(group, name, DataType.Float);
		for (int i = 0; i < e.traceCount(); i++)
			e.trace(i).header().putFloat(index, value);
	}
}
