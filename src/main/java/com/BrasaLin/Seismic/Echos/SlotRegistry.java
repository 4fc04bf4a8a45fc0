/*
 * Describes the header values to take from a gather. Each value is one Slot, recording where the
 * gather holds it, its type, and the ensemble header entry it is copied into. addToDictionary()
 * must run before header keys are used, because it fills in headerKey.
 */
package com.BrasaLin.Seismic.Echos;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.BrasaLin.Echos.XtType;

import java.util.ArrayList;

//	The trace header values taken from a gather: for each its name, where the gather keeps it, its
//	type there, and the ensemble header entry that receives it (or its default value).
public class SlotRegistry
{
	public static class Slot
	{
		public String	name;
		/**
		 * A value of -1 means the value's position in the gather is not known yet.
		 */
		public int		gatherIndex	= -1;
		public XtType	type;
		public boolean	found;
		/**
		 * Stays -1 until addToDictionary() assigns the dictionary index.
		 */
		public int		headerKey	= -1;
		public double	defaultValue;
	}

	protected ArrayList<Slot> slots = new ArrayList<Slot>();

	public int getSlotCount()
	{
		return slots.size();
	}

	public Slot getSlot(int index)
	{
		return slots.get(index);
	}

	//	adds an entry a slot to the dictionary and keeps its index
	public void addToDictionary(EnsembleHeaderDictionary dictionary)
	{
		// Each slot gets its own Double entry, with an empty group name and the slot's name.
		for (Slot slot : slots)
			slot.headerKey = dictionary.addEntry("", slot.name, DataType.Double);
	}
}
