/*
 * Holds a gather of traces whose headers are indexed through one header dictionary, along with
 * pick plot settings, location and display state. Traces are created only through addTrace and
 * kept in list order, which the sort and filter methods rearrange or thin in place. Each sort or
 * filter resolves a (group, name) pair to a dictionary index and reads that slot of every trace
 * header. copyToOtherEnsemble builds a copy with its own dictionary and its own trace objects, and
 * clone is built on it.
 */
package com.SoldeBex.Ensemble;

import com.SoldeBex.Math.AzimuthSelector;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * A gather of traces sharing one header dictionary. Workers process it in place.
 */
public class Ensemble implements Cloneable
{
	/** Shot or receiver position predicted by the delay-time geometry analysis. */
	public static class PredictedCoordinates
	{
		public boolean valid;
		public int ensembleId;
		public double originalX, originalY, shiftX, shiftY;
	}

	/**
	 * clearTraces(true) replaces this object rather than emptying it, so anything still holding
	 * the old dictionary, such as group ensembles, keeps the old entries.
	 */
	protected EnsembleHeaderDictionary dictionary;
	protected ArrayList<EnsembleTrace> traces = new ArrayList<>();
	protected EnsembleFirstBreakPickPlotData pickPlotData = new EnsembleFirstBreakPickPlotData();
	protected PredictedCoordinates predictedCoordinates = new PredictedCoordinates();

	/** Header entries of each layer's shot and receiver velocity (-1 where missing). */
	public int[] shotVelocityIndices = new int[10];
	public int[] receiverVelocityIndices = new int[10];
	public boolean locationValid;
	public double locationAzimuth, locationOffset, locationX, locationY;
	public Color displayColor;
	public boolean flagged;
	public String typeLabel;

	public Ensemble()
	{
		this(new EnsembleHeaderDictionary());
	}

	public Ensemble(EnsembleHeaderDictionary dictionary)
	{
		this.dictionary = dictionary;
	}

	public int traceCount()
	{
		return traces.size();
	}

	public EnsembleTrace trace(int index)
	{
		return traces.get(index);
	}

	public EnsembleTrace addTrace()
	{
		EnsembleTrace trace = new EnsembleTrace();
		traces.add(trace);
		return trace;
	}

	public void removeTrace(int index)
	{
		traces.remove(index);
	}

	/** Removes all traces; with clearDictionary the header entries and pick plot data go too. */
	public void clearTraces(boolean clearDictionary)
	{
		traces.clear();
		if (clearDictionary)
		{
			dictionary = new EnsembleHeaderDictionary();
			// Only the pick list is emptied; the required pick names stay.
			pickPlotData.clear();
		}
	}

	public EnsembleHeaderDictionary dictionary()
	{
		return dictionary;
	}

	public EnsembleFirstBreakPickPlotData pickPlotData()
	{
		return pickPlotData;
	}

	public PredictedCoordinates predictedCoordinates()
	{
		return predictedCoordinates;
	}

	/** Looks up the velocity entries of the delay-time analysis. */
	public void prepDelayTimeAnalysisIndices()
	{
		for (int layer = 0; layer < shotVelocityIndices.length; layer++)
		{
			// Entry names are the prefix plus the layer number, e.g. ShotVelocity0 to
			// ShotVelocity9. Any layer without an entry gets -1 from getEntryIndex.
			shotVelocityIndices[layer] = dictionary.getEntryIndex(Tools_Ensemble.GROUP, Tools_Ensemble.SHOT_VELOCITY + layer);
			receiverVelocityIndices[layer] = dictionary.getEntryIndex(Tools_Ensemble.GROUP, Tools_Ensemble.RECEIVER_VELOCITY + layer);
		}
	}

	@Override
	public Ensemble clone()
	{
		Ensemble copy = new Ensemble();
		copyToOtherEnsemble(copy);
		return copy;
	}

	/** Makes the other ensemble a deep copy of this one. */
	public void copyToOtherEnsemble(Ensemble other)
	{
		// The copied dictionary is built by addEntry in the same order, so its indices match and
		// header slot i means the same thing in both ensembles.
		other.dictionary = dictionary.createExactCopy();
		other.traces.clear();
		for (EnsembleTrace trace : traces)
			trace.copyTo(other.addTrace(), dictionary);
		// copy() makes new lists but shares the PickPlot objects.
		other.pickPlotData = pickPlotData.copy();
		// predictedCoordinates and the velocity index arrays are not copied, so the copy keeps its
		// own values for them.
		other.locationValid = locationValid;
		other.locationAzimuth = locationAzimuth;
		other.locationOffset = locationOffset;
		other.locationX = locationX;
		other.locationY = locationY;
		other.displayColor = displayColor;
		other.flagged = flagged;
		other.typeLabel = typeLabel;
	}

	/** Sorts by two int headers; order 0 is ascending, any other descending. */
	public void sortInt(int order, String group1, String name1, String group2, String name2)
	{
		int first = dictionary.getEntryIndex(group1, name1);
		int second = dictionary.getEntryIndex(group2, name2);
		// The first key must name an existing entry. The second key is optional and is skipped
		// when its index is -1.
		Comparator<EnsembleTrace> c = Comparator.comparingInt(t -> t.header().getInt(first));
		if (second >= 0)
			c = c.thenComparingInt(t -> t.header().getInt(second));
		// List.sort is stable, and reversed() reverses the comparator rather than the list, so
		// traces with equal keys keep their relative order in both directions.
		traces.sort(order == 0 ? c : c.reversed());
	}

	/** Sorts by two long headers; order 0 is ascending, any other descending. */
	public void sortLong(int order, String group1, String name1, String group2, String name2)
	{
		int first = dictionary.getEntryIndex(group1, name1);
		int second = dictionary.getEntryIndex(group2, name2);
		// Same scheme as sortInt, but the header slots are read as longs.
		Comparator<EnsembleTrace> c = Comparator.comparingLong(t -> t.header().getLong(first));
		if (second >= 0)
			c = c.thenComparingLong(t -> t.header().getLong(second));
		traces.sort(order == 0 ? c : c.reversed());
	}

	/** Sorts by a double header; order 0 is ascending, any other descending. */
	public void sortDouble(int order, String group, String name)
	{
		int index = dictionary.getEntryIndex(group, name);
		// comparingDouble uses Double.compare, so NaN values sort after every number when the
		// order is ascending.
		Comparator<EnsembleTrace> c = Comparator.comparingDouble(t -> t.header().getDouble(index));
		traces.sort(order == 0 ? c : c.reversed());
	}

	/** Removes the traces whose header value lies outside [min, max]. */
	public void filter(String group, String name, double min, double max)
	{
		int index = dictionary.getEntryIndex(group, name);
		// Both bounds are inclusive: with [10, 20], values 10 and 20 stay and 20.5 is removed. A
		// NaN value fails both tests, so it is kept.
		traces.removeIf(t -> t.header().getDouble(index) < min || t.header().getDouble(index) > max);
	}

	/** Keeps the traces whose azimuth (computed from the geometry if missing) the selector accepts. */
	public void filterAzimuth(AzimuthSelector selector)
	{
		// Azimuth is computed only when it is absent, and that call also writes Offset. Without
		// coordinates it returns false, index stays -1, and no trace is removed.
		if (!dictionary.containsEntry(Tools_Ensemble.GROUP, Tools_Ensemble.AZIMUTH))
			Tools_Ensemble.computeAzimuthAndOffset(this);
		int index = dictionary.getEntryIndex(Tools_Ensemble.GROUP, Tools_Ensemble.AZIMUTH);
		if (index >= 0)
			traces.removeIf(t -> !selector.accept(t.header().getDouble(index)));
	}

	public void resetAllKillFlags()
	{
		for (EnsembleTrace trace : traces)
			trace.killed = false;
	}

	public void removeKilledTraces()
	{
		// Only killed traces are removed; dropped and rejected ones stay.
		traces.removeIf(t -> t.killed);
	}
}
