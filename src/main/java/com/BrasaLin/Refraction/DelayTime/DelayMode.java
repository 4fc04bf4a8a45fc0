/*
 * Turns the project's delay mode into a per-trace uphole correction for the delay-time picks.
 * prepare() reads the mode from RefractionContext and the uphole-time and pick header entries,
 * then writes a float correction entry that DelayTimeCalculator.gather() adds to each pick time,
 * so prepare() must run before that entry is read. indexOf and fromIndex map the options to list
 * positions and back.
 */
package com.BrasaLin.Refraction.DelayTime;

import com.BrasaLin.Ensemble.EnsemblePicks;
import com.BrasaLin.Refraction.RefractionContext;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;

/**
 * How the shot's uphole time enters the delay-time analysis. prepare() writes each trace's
 * uphole correction (ms, added to its pick time) into the header entry GROUP / CORRECTION.
 */
public class DelayMode
{
	public enum DelayModeOption
	{
		SoftwareDeterminesBest("Software determines best"),
		JustUseUpholeTime("Just use uphole time"),
		None("None");

		public final String Description;

		DelayModeOption(String description) { Description = description; }
	}

	/** Header entry of the shot's uphole time (ms) that prepare() reads. */
	public static final String UPHOLE_TIME = "UpholeTime", CORRECTION = "UpholeCorrection";

	protected static DelayMode instance;

	public static synchronized DelayMode getInstance()
	{
		if (instance == null) instance = new DelayMode();
		return instance;
	}

	/**
	 * A null option maps to position 0, the first option.
	 */
	public static int indexOf(DelayModeOption option)
	{
		return option == null ? 0 : option.ordinal();
	}

	public static DelayModeOption fromIndex(int index)
	{
		DelayModeOption[] values = DelayModeOption.values();
		// Out-of-range indices are clamped: -3 gives SoftwareDeterminesBest and 7 gives None.
		return values[Math.max(0, Math.min(index, values.length - 1))];
	}

	/**
	 * Writes the uphole correction of every trace, by the project's delay mode: none, the uphole time, or
	 * (software determines best) the uphole time where it is positive and shorter than the trace's pick.
	 */
	public void prepare(Ensemble ensemble)
	{
		DelayModeOption option = RefractionContext.getInstance().getDelayMode();
		// A missing entry gives a negative index. Without the uphole entry every correction is 0,
		// and without the pick entry the pick comparison below is skipped.
		int uphole = ensemble.dictionary().getEntryIndex(Tools_Ensemble.GROUP, UPHOLE_TIME);
		int pick = ensemble.dictionary().getEntryIndex(EnsemblePicks.PICKS, DelayTimeCalculator.PICK);
		int out = ensemble.dictionary().addEntry(Tools_Ensemble.GROUP, CORRECTION, DataType.Float);
		for (int i = 0; i < ensemble.traceCount(); i++)
		{
			float t = uphole < 0 || option == DelayModeOption.None ? 0.0f : ensemble.trace(i).header().getFloat(uphole);
			// With SoftwareDeterminesBest, an uphole time of 12 ms is kept for a pick at 40 ms but
			// dropped to 0 for a pick at 10 ms, and it is also dropped when it is negative.
			if (option == DelayModeOption.SoftwareDeterminesBest
					&& (t < 0.0f || pick >= 0 && t >= ensemble.trace(i).header().getFloat(pick)))
				t = 0.0f;
			ensemble.trace(i).header().putFloat(out, t);
		}
	}
}
