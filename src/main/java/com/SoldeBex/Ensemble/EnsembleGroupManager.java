/*
 * Splits a parent ensemble into group ensembles, either by header value, by a fixed count, or as
 * one group, and rebuilds the group list on every call. setParentEnsemble must be called before
 * any prepare method. Each group gets the parent's dictionary object and the parent's trace
 * objects. Header or sample edits made in a group therefore show in the parent, while removing
 * traces from a group leaves the parent's list unchanged.
 */
package com.SoldeBex.Ensemble;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Splits an ensemble into groups of traces. The group ensembles share the parent's dictionary
 * and trace objects, so work done on a group is done on the parent.
 */
public class EnsembleGroupManager
{
	public static class GroupInfo
	{
		public Ensemble ensemble;
		public int groupValue;
	}

	public ArrayList<GroupInfo> groups = new ArrayList<>();
	protected Ensemble parent;

	public void setParentEnsemble(Ensemble ensemble)
	{
		parent = ensemble;
	}

	/** One group per value of the Int header entry, in the order the values first occur. */
	public void prepareGroupsBasedOnInteger(String group, String name)
	{
		groups.clear();
		int index = parent.dictionary().getEntryIndex(group, name);
		LinkedHashMap<Integer, GroupInfo> byValue = new LinkedHashMap<>();
		for (EnsembleTrace trace : parent.traces)
		{
			int value = trace.header().getInt(index);
			// byValue only finds the existing group for a value; newGroup has already appended
			// each new group to groups in first-seen order. For example, values 5, 3, 5 give
			// groups 5 and 3, with traces 0 and 2 in group 5.
			GroupInfo info = byValue.get(value);
			if (info == null)
			{
				info = newGroup(value);
				byValue.put(value, info);
			}
			info.ensemble.traces.add(trace);
		}
	}

	/** Groups of count consecutive traces, numbered from 0. */
	public void prepareGroupsBasedOnCount(int count)
	{
		groups.clear();
		for (int i = 0; i < parent.traceCount(); i++)
		{
			// A count below 1 is treated as 1, giving one trace per group. For example, 5 traces
			// with count 2 give groups 0, 1 and 2 holding 2, 2 and 1 traces.
			if (i % Math.max(1, count) == 0)
				newGroup(groups.size());
			groups.get(groups.size() - 1).ensemble.traces.add(parent.trace(i));
		}
	}

	/** One group holding every trace. */
	public void prepareNoGrouping()
	{
		groups.clear();
		// With no traces this still yields one empty group, whereas the other two methods yield no
		// groups.
		newGroup(0).ensemble.traces.addAll(parent.traces);
	}

	protected GroupInfo newGroup(int value)
	{
		GroupInfo info = new GroupInfo();
		info.ensemble = new Ensemble(parent.dictionary());
		info.groupValue = value;
		groups.add(info);
		return info;
	}
}
