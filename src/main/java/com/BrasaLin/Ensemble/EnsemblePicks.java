/*
 * Reads and writes pick headers on every trace of an ensemble. The public methods create, refine,
 * limit, interpolate or window a named pick; each resolves its header entry through entry() and
 * writes one Float per trace. Sample indexes and times convert through the trace's first-sample
 * time and sample interval, so pick times share the units of that interval. thresholdPick is the
 * shared detector behind calculatePick, computePick and computePicks. computePicks runs limitPick
 * afterwards, and refinePicks is refinePick with a 20 ms window.
 */
package com.BrasaLin.Ensemble;

import com.BrasaLin.Refraction.RefractionSettings;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;

import java.util.Arrays;

/**
 * First-break picks of an ensemble. A pick is a Float header entry of the group PICKS, named by
 * the pick, holding each trace's pick time in ms; NO_PICK marks a trace without a pick.
 */
public class EnsemblePicks
{
	public static final String PICKS = "Picks";
	public static final float NO_PICK = -9999.0f;

	protected static int entry(Ensemble e, String name)
	{
		return e.dictionary().addEntry(PICKS, name, DataType.Float);
	}

	protected static float[] samples(EnsembleTrace trace)
	{
		float[] s = new float[trace.data().length()];
		trace.data().copyToArray(s);
		return s;
	}

	protected static float time(FloatArrayWrapper data, int sample)
	{
		return data.getFirstSampleCoord_WithShifts() + sample * data.getSampleInterval();
	}

	protected static int sample(FloatArrayWrapper data, float time)
	{
		// Rounds to the nearest sample. A time before the first sample gives a negative index,
		// which the callers clamp or step over.
		return Math.round((time - data.getFirstSampleCoord_WithShifts()) / data.getSampleInterval());
	}

	/** The time of the first sample from startTime on whose magnitude reaches fraction of the trace maximum. */
	protected static float thresholdPick(EnsembleTrace trace, float fraction, float startTime, float confirmWindow)
	{
		float[] s = samples(trace);
		float max = 0.0f;
		for (float v : s)
			max = Math.max(max, Math.abs(v));
		// An all-zero or empty trace has no threshold to reach.
		if (max <= 0.0f)
			return NO_PICK;
		FloatArrayWrapper data = trace.data();
		// The window is counted in whole samples; e.g. 4 ms at a 2 ms interval checks the crossing
		// sample and the next 2.
		int confirm = (int) (confirmWindow / data.getSampleInterval());
		for (int i = Math.max(0, sample(data, startTime)); i < s.length; i++)
		{
			if (Math.abs(s[i]) < fraction * max)
				continue;
			float peak = 0.0f;
			for (int j = i; j < Math.min(s.length, i + confirm + 1); j++)
				peak = Math.max(peak, Math.abs(s[j]));
			// The confirmation level is twice the fraction, capped at the maximum itself. E.g. a
			// fraction of 0.3 needs 0.6 of the maximum within the window, and a fraction of 0.6
			// needs the maximum.
			if (confirm <= 0 || peak >= Math.min(1.0f, 2.0f * fraction) * max)
				return time(data, i);
		}
		return NO_PICK;
	}

	/**
	 * Picks each trace where its magnitude first reaches fraction of its maximum, searching after
	 * the pick named data if the ensemble has it.
	 */
	public static void calculatePick(Ensemble e, String data, String pick, float fraction)
	{
		int guide = e.dictionary().getEntryIndex(PICKS, data);
		int index = entry(e, pick);
		for (int i = 0; i < e.traceCount(); i++)
		{
			EnsembleTrace trace = e.trace(i);
			// Without the guide entry the start is NO_PICK, whose negative sample index is clamped
			// to 0, so the whole trace is searched. A guide trace holding NO_PICK behaves the same
			// way.
			float start = guide >= 0 ? trace.header().getFloat(guide) : NO_PICK;
			trace.header().putFloat(index, thresholdPick(trace, fraction, start, 0.0f));
		}
	}

	/**
	 * Threshold pick from startTime on. With confirm, a crossing counts only if the magnitude
	 * reaches twice the threshold within confirmWindow ms (isolated spikes are passed over).
	 */
	public static void computePick(Ensemble e, String name, float threshold, boolean confirm, float startTime, float confirmWindow)
	{
		int index = entry(e, name);
		for (int i = 0; i < e.traceCount(); i++)
			e.trace(i).header().putFloat(index, thresholdPick(e.trace(i), threshold, startTime, confirm ? confirmWindow : 0.0f));
	}

	/** Moves each pick back to the last zero crossing within window ms before it. */
	public static void refinePick(Ensemble e, String name, float window)
	{
		int index = entry(e, name);
		for (int i = 0; i < e.traceCount(); i++)
		{
			EnsembleTrace trace = e.trace(i);
			float pick = trace.header().getFloat(index);
			if (pick == NO_PICK)
				continue;
			float[] s = samples(trace);
			FloatArrayWrapper data = trace.data();
			int p = sample(data, pick);
			// The stop is at least 1 so that s[j - 1] stays inside the array, and the start is
			// clamped to the last sample.
			int stop = Math.max(1, p - (int) (window / data.getSampleInterval()));
			for (int j = Math.min(p, s.length - 1); j >= stop; j--)
			{
				if (s[j - 1] * s[j] <= 0.0f)
				{
					// Takes the earlier sample of the sign change. With no change inside the
					// window, the pick stays where it was.
					trace.header().putFloat(index, time(data, j - 1));
					break;
				}
			}
		}
	}

	/** Drops the picks farther than maxDistance ms from the median pick of the ensemble. */
	public static void limitPick(Ensemble e, String name, int mode, float maxDistance)
	{
		int index = entry(e, name);
		float[] picks = new float[e.traceCount()];
		int n = 0;
		for (int i = 0; i < e.traceCount(); i++)
			if (e.trace(i).header().getFloat(index) != NO_PICK)
				picks[n++] = e.trace(i).header().getFloat(index);
		if (n == 0)
			return;
		Arrays.sort(picks, 0, n);
		// For an even count this is the upper median; e.g. picks 10, 20, 30 and 40 give 30, and
		// with a maxDistance of 15 only the 10 is dropped.
		float median = picks[n / 2];
		for (int i = 0; i < e.traceCount(); i++)
		{
			float pick = e.trace(i).header().getFloat(index);
			if (pick != NO_PICK && Math.abs(pick - median) > maxDistance)
				e.trace(i).header().putFloat(index, NO_PICK);
		}
	}

	/**
	 * Threshold picks limited to maxDistance ms from the median; with filter only the traces whose
	 * offset lies in [low, high] are picked.
	 */
	public static void computePicks(Ensemble e, String name, RefractionSettings settings, float threshold, boolean confirm,
			int startTime, float maxDistance, boolean filter, double low, double high)
	{
		int index = entry(e, name);
		int offset = e.dictionary().getEntryIndex(Tools_Ensemble.GROUP, Tools_Ensemble.OFFSET);
		for (int i = 0; i < e.traceCount(); i++)
		{
			EnsembleTrace trace = e.trace(i);
			// Without an offset entry every trace counts as offset 0, so a filter whose range
			// excludes 0 drops them all.
			double x = offset >= 0 ? Math.abs(trace.header().getDouble(offset)) : 0.0;
			boolean pick = !filter || (x >= low && x <= high);
			trace.header().putFloat(index, pick ? thresholdPick(trace, threshold, startTime, confirm ? maxDistance : 0.0f) : NO_PICK);
		}
		limitPick(e, name, 0, maxDistance);
	}

	/** Moves each pick back to its onset (the zero crossing before it, within 20 ms). */
	public static void refinePicks(Ensemble e, String name, RefractionSettings settings)
	{
		refinePick(e, name, 20.0f);
	}

	/**
	 * Fills traces without a pick linearly from the nearest picks on both sides, where those
	 * differ by at least minMoveout and at most maxMoveout ms.
	 */
	public static void interpolatePicks(Ensemble e, String name, float minMoveout, float maxMoveout)
	{
		int index = entry(e, name);
		int previous = -1;
		for (int i = 0; i < e.traceCount(); i++)
		{
			float pick = e.trace(i).header().getFloat(index);
			if (pick == NO_PICK)
				continue;
			// Only interior gaps are filled; traces before the first pick or after the last one
			// keep NO_PICK.
			if (previous >= 0 && i - previous > 1)
			{
				float a = e.trace(previous).header().getFloat(index);
				float moveout = Math.abs(pick - a);
				// The gap is filled only when the two picks differ by between minMoveout and
				// maxMoveout. E.g. 10 at trace 2 and 16 at trace 5 give 12 at trace 3 and 14 at
				// trace 4.
				if (moveout >= minMoveout && moveout <= maxMoveout)
					for (int j = previous + 1; j < i; j++)
						e.trace(j).header().putFloat(index, a + (pick - a) * (j - previous) / (i - previous));
			}
			previous = i;
		}
	}

	/**
	 * Sets the pick of the traces to value: of all traces, or with useRange of the first count
	 * traces only. With keepOther the traces that have a pick keep it.
	 */
	public static void createPick(Ensemble e, String name, RefractionSettings settings, float value, boolean useRange, int count,
			boolean keepOther)
	{
		int index = entry(e, name);
		for (int i = 0; i < e.traceCount(); i++)
		{
			float pick = e.trace(i).header().getFloat(index);
			// keepOther treats a pick of 0 like a missing one, so it is overwritten too.
			if ((useRange && i >= count) || (keepOther && pick != NO_PICK && pick != 0.0f))
				continue;
			e.trace(i).header().putFloat(index, value);
		}
	}

	/** Drops the picks outside value +- window ms. */
	public static void setWindow(Ensemble e, String name, float value, float window)
	{
		int index = entry(e, name);
		// A missing pick normally lies far outside the window and is rewritten as NO_PICK, so it
		// is unchanged.
		for (int i = 0; i < e.traceCount(); i++)
			if (Math.abs(e.trace(i).header().getFloat(index) - value) > window)
				e.trace(i).header().putFloat(index, NO_PICK);
	}

	/** Picks each trace at its largest magnitude between min and max ms. */
	public static void pickRange(Ensemble e, String name, float min, float max)
	{
		int index = entry(e, name);
		for (int i = 0; i < e.traceCount(); i++)
		{
			EnsembleTrace trace = e.trace(i);
			float[] s = samples(trace);
			FloatArrayWrapper data = trace.data();
			float best = NO_PICK, peak = -1.0f;
			// sample(data, max) bounds the loop inclusively; an empty range leaves the pick at
			// NO_PICK.
			for (int j = Math.max(0, sample(data, min)); j < s.length && j <= sample(data, max); j++)
			{
				// Strictly greater keeps the earliest of equal peaks, and starting peak at -1 lets
				// even a zero sample be picked.
				if (Math.abs(s[j]) > peak)
				{
					peak = Math.abs(s[j]);
					best = time(data, j);
				}
			}
			trace.header().putFloat(index, best);
		}
	}
}
