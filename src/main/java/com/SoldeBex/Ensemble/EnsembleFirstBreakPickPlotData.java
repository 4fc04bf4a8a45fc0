/*
 * Keeps the first-break picks to draw, one styled entry per pick name, plus a duplicate-free list
 * of required pick names.
 */
package com.SoldeBex.Ensemble;

import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;

import java.awt.Color;
import java.util.ArrayList;

/**
 * The first-break picks to plot over an ensemble (pick name, colour, symbol size and shape),
 * and the list of pick names the ensemble's workers require.
 */
public class EnsembleFirstBreakPickPlotData
{
	public static class PickPlot
	{
		public String pickName;
		public Color color;
		public int size;
		public Java2D_PointSymbol symbol;
	}

	public ArrayList<PickPlot> picks = new ArrayList<>();
	public ArrayList<String> requiredPicks = new ArrayList<>();

	/** Adds the pick to the plot, or restyles it if it is already there. */
	public void add(String pickName, Color color, int size, Java2D_PointSymbol symbol)
	{
		PickPlot plot = null;
		// The loop does not stop at a match, so if duplicate names exist the last one is restyled.
		// add itself never creates a duplicate.
		for (PickPlot p : picks)
			if (java.util.Objects.equals(p.pickName, pickName))
				plot = p;
		if (plot == null)
		{
			plot = new PickPlot();
			plot.pickName = pickName;
			picks.add(plot);
		}
		plot.color = color;
		plot.size = size;
		plot.symbol = symbol;
	}

	public void addRequiredPick(String pickName)
	{
		// contains uses equals, so a name is stored once and the list keeps first-added order.
		if (!requiredPicks.contains(pickName))
			requiredPicks.add(pickName);
	}

	public void clear()
	{
		// Only the plot list is emptied; clearRequiredList empties the required names separately.
		picks.clear();
	}

	public void clearRequiredList()
	{
		requiredPicks.clear();
	}

	EnsembleFirstBreakPickPlotData copy()
	{
		EnsembleFirstBreakPickPlotData copy = new EnsembleFirstBreakPickPlotData();
		// The new lists hold the same PickPlot objects, so restyling a pick through add on either
		// copy changes both.
		copy.picks.addAll(picks);
		copy.requiredPicks.addAll(requiredPicks);
		return copy;
	}
}
