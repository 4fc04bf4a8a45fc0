/*
 * Converts the project's delay value into a per-trace time correction that
 * DelayTimeCalculator.gather() adds to each pick alongside DelayMode's uphole correction, so
 * prepare() must run before the correction entry is read. The index helpers map options to list
 * positions and clamp to the enum's range.
 */
package com.BrasaLin.Refraction.DelayTime;

import com.BrasaLin.Refraction.RefractionContext;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;

/**
 * A time added to every pick of the delay-time analysis, from the delay value: the time from the
 * surface down to the buried source at the value as velocity (m/s), or the value as a constant (µs).
 * prepare() writes it (ms) into the header entry GROUP / CORRECTION.
 */
public class DelayValueMode
{
	public enum DelayValueModeOption
	{
		None("None"),
		SourceDepthVelocity("Source depth at the velocity"),
		ConstantTime("Constant time (microseconds)");

		public final String Description;

		DelayValueModeOption(String description) { Description = description; }
	}

	/** Header entry of the source depth that prepare() reads. */
	public static final String SOURCE_DEPTH = "SourceDepth", CORRECTION = "ValueCorrection";

	protected static DelayValueMode instance;

	public static synchronized DelayValueMode getInstance()
	{
		if (instance == null) instance = new DelayValueMode();
		return instance;
	}

	public static int toIndex(DelayValueModeOption option)
	{
		// A null option maps to 0, which is None.
		return option == null ? 0 : option.ordinal();
	}

	public static DelayValueModeOption fromIndex(int index)
	{
		DelayValueModeOption[] values = DelayValueModeOption.values();
		// Clamped: −1 gives None and 9 gives ConstantTime.
		return values[Math.max(0, Math.min(index, values.length - 1))];
	}

	/** Writes each trace's correction by the project's delay value mode and delay value. */
	public void prepare(Ensemble ensemble)
	{
		DelayValueModeOption option = RefractionContext.getInstance().getDelayValueMode();
		double value = RefractionContext.getInstance().getDelayValue();
		int depth = ensemble.dictionary().getEntryIndex(Tools_Ensemble.GROUP, SOURCE_DEPTH);
		int out = ensemble.dictionary().addEntry(Tools_Ensemble.GROUP, CORRECTION, DataType.Float);
		for (int i = 0; i < ensemble.traceCount(); i++)
		{
			double t = 0.0;
			// ConstantTime converts µs to ms, so a value of 500 gives 0.5 ms on every trace
			// whatever its depth. With SourceDepthVelocity, a depth of 10 at 2000 m/s gives 5 ms;
			// without a depth entry, or with a non-positive velocity, the correction stays 0.
			if (option == DelayValueModeOption.ConstantTime)
				t = value / 1000.0;
			else if (option == DelayValueModeOption.SourceDepthVelocity && depth >= 0 && value > 0.0)
				t = 1000.0 * ensemble.trace(i).header().getDouble(depth) / value;
			ensemble.trace(i).header().putFloat(out, (float) t);
		}
	}
}
