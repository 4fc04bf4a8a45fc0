/*
 * Maps tuples of one to four ints to values through a java.util.HashMap. Each put, get and
 * containsKey builds a fresh key object from its varargs through key(). The static flow flag is a
 * single switch shared by every instance and every type argument, and nothing in this class reads
 * it.
 */
package com.SoldeBex.Map;

import java.util.ArrayList;
import java.util.HashMap;

/** Map from a key of one to four ints (HashKey_Integers) to a value; get returns null when absent. */
public class HashMap_Integers<T>
{
	/**
	 * Keys built from arrays of different lengths are separate keys, even when their leading ints
	 * match.
	 */
	protected HashMap<HashKey_Integers, T> map = new HashMap<HashKey_Integers, T>();
	private static boolean flowFlag;

	public static boolean flowFlag()
	{
		return flowFlag;
	}

	public static void setFlowFlag(boolean flag)
	{
		flowFlag = flag;
	}

	/**
	 * An empty array throws ArrayIndexOutOfBoundsException, and ints after the fourth are ignored,
	 * so (1,2,3,4,5) and (1,2,3,4) address the same entry.
	 */
	protected static HashKey_Integers key(int[] keys)
	{
		switch (keys.length)
		{
		case 1: return new HashKey_Integers(keys[0]);
		case 2: return new HashKey_Integers(keys[0], keys[1]);
		case 3: return new HashKey_Integers(keys[0], keys[1], keys[2]);
		default: return new HashKey_Integers(keys[0], keys[1], keys[2], keys[3]);
		}
	}

	public void put(T value, int... keys)
	{
		map.put(key(keys), value);
	}

	public T get(int... keys)
	{
		return map.get(key(keys));
	}

	public boolean containsKey(int... keys)
	{
		return map.containsKey(key(keys));
	}

	/**
	 * Returns a new list each call, so changing it leaves the map unchanged.
	 */
	public ArrayList<T> getValues()
	{
		return new ArrayList<T>(map.values());
	}

	public void clear()
	{
		map.clear();
	}
}
