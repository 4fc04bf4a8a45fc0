/*
 * Plain container of the datum wizard's choices, with defaults: two in-memory datum tables,
 * fixed-elevation mode, deepest-refractor usage, and 200 m for both elevation and fixed depth.
 */
package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;

/** Settings of the delay-time datum wizard: the two datum tables, the elevation datum and the refractor usage. */
public class DelayTimeSettings
{
	public enum ElevationMode
	{
		FixedElevation("Fixed elevation"), FixedDepth("Fixed depth"), DatabaseColumn("Database column");

		public final String Description;

		ElevationMode(String description) { Description = description; }
	}

	public enum UsageMode { AlwaysUseDeepestRefractor, JustUseIntermediateDatum }

	public enum AdjustmentMode { ZeroMean, TieToAnother }

	/**
	 * Each settings object starts with its own empty memory tables.
	 */
	public Table_Abstract firstDatum = new Table_Memory(), secondDatum = new Table_Memory();
	public double[] values = new double[0];
	public ElevationMode elevationMode = ElevationMode.FixedElevation;
	public UsageMode usageMode = UsageMode.AlwaysUseDeepestRefractor;
	public String columnName = "";
	public double elevation = 200.0, fixedDepth = 200.0, depthOffset, fixedElevation;
}
