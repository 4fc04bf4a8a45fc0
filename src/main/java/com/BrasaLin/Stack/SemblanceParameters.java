/*
 * Stores the semblance analysis settings in the parameter tree under the key names below, through
 * double_put and int_put. The setters only store values; they do not check them against each
 * other. invert and autoMode are plain fields and are not kept in the tree.
 */
package com.BrasaLin.Stack;

import com.SoldeBex.Data.ParameterTree;

/** Parameters of a semblance (velocity) analysis, kept in the parameter tree under the keys below. */
public class SemblanceParameters extends ParameterTree
{
	/**
	 * These strings are the tree keys under which each value is stored and read.
	 */
	public static final String VELOCITY_MIN = "VelocityMin", VELOCITY_MAX = "VelocityMax", OFFSET_MIN = "OffsetMin", OFFSET_MAX = "OffsetMax",
			DISTANCE_MIN = "DistanceMin", DISTANCE_MAX = "DistanceMax", FREQUENCY_MIN = "FrequencyMin", FREQUENCY_MAX = "FrequencyMax",
			NEAR_OFFSET = "NearOffset", FAR_OFFSET = "FarOffset", TRACE_COUNT = "TraceCount", STEP = "Step", DEPTH = "Depth",
			BIN_SIZE = "BinSize", RATE = "Rate";

	/**
	 * These two flags live only in this object, not in the parameter tree. autoMode starts as
	 * true.
	 */
	public boolean invert, autoMode = true;

	/**
	 * Stores the smaller value under the min key and the larger under the max key. Example:
	 * setVelocityRange(3000, 1500) stores 1500 as VelocityMin and 3000 as VelocityMax.
	 */
	protected void range(String min, String max, double a, double b)
	{
		double_put(min, Math.min(a, b));
		double_put(max, Math.max(a, b));
	}

	public void setVelocityRange(double min, double max) { range(VELOCITY_MIN, VELOCITY_MAX, min, max); }
	public void setOffsetRange(double min, double max) { range(OFFSET_MIN, OFFSET_MAX, min, max); }
	public void setDistanceRange(double min, double max) { range(DISTANCE_MIN, DISTANCE_MAX, min, max); }
	public void setFrequencyRange(double min, double max) { range(FREQUENCY_MIN, FREQUENCY_MAX, min, max); }

	public void setNearFarOffsets(double near, double far)
	{
		// Unlike the range setters, near and far are stored exactly as given and are not put in
		// order.
		double_put(NEAR_OFFSET, near);
		double_put(FAR_OFFSET, far);
	}

	public void setTraceCount(int count) { int_put(TRACE_COUNT, count); }
	public void setStep(double step) { double_put(STEP, step); }
	public void setDepth(double depth) { double_put(DEPTH, depth); }
	public void setBinSize(double size) { double_put(BIN_SIZE, size); }
	public void setRate(double rate) { double_put(RATE, rate); }
}
