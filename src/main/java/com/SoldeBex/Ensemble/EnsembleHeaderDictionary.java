/*
 * Maps (group, name) header keys to dense slot indices used by trace headers, each with a
 * preferred data type. Entries are only ever appended, and each gets the next index, so an entry's
 * index equals its list position and never changes. Lookups are linear scans that compare group
 * and name with null-safe equality.
 */
package com.SoldeBex.Ensemble;

import com.SoldeBex.Data.DataType;

import java.util.ArrayList;
import java.util.Objects;

/**
 * The header dictionary of an ensemble: each header entry is a (group, name) pair with a
 * data type and the index under which every trace header of the ensemble holds its value.
 */
public class EnsembleHeaderDictionary
{
	public static class Entry
	{
		public String group;
		public String name;
		public int index;
		public DataType type;
	}

	protected ArrayList<Entry> entries = new ArrayList<>();

	/** Adds the entry (or finds it, if it exists) and returns its index. */
	public int addEntry(String group, String name, DataType type)
	{
		// If the key already exists it wins even when the type differs, so the first type given is
		// the one kept.
		int index = getEntryIndex(group, name);
		if (index >= 0)
			return index;
		Entry entry = new Entry();
		entry.group = group;
		entry.name = name;
		entry.type = type;
		// The index equals the list position, which getPreferredType and getEntry rely on when
		// they index the list directly.
		entry.index = entries.size();
		entries.add(entry);
		return entry.index;
	}

	public boolean containsEntry(String group, String name)
	{
		return getEntryIndex(group, name) >= 0;
	}

	/** Returns the index of the entry, or -1 if the dictionary has no such entry. */
	public int getEntryIndex(String group, String name)
	{
		for (Entry entry : entries)
		{
			// A null group or name is a valid key and matches only null.
			if (Objects.equals(entry.group, group) && Objects.equals(entry.name, name))
				return entry.index;
		}
		return -1;
	}

	public DataType getPreferredType(String group, String name)
	{
		int index = getEntryIndex(group, name);
		return index < 0 ? null : entries.get(index).type;
	}

	public int size()
	{
		return entries.size();
	}

	public Entry getEntry(int index)
	{
		return entries.get(index);
	}

	public EnsembleHeaderDictionary createExactCopy()
	{
		EnsembleHeaderDictionary copy = new EnsembleHeaderDictionary();
		for (Entry entry : entries)
			copy.addEntry(entry.group, entry.name, entry.type);
		return copy;
	}
}
