/*
 * Checks that HashMap_Integers keys on the whole sequence of ints, so order and count both matter,
 * and that HashMap_Integer replaces on a repeated put, removes, and throws for a missing key.
 */
package com.SoldeBex.Map;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class HashMapTest
{
	@Test
	void keysOfSeveralIntsMatchOnlyInOrderAndCount()
	{
		HashMap_Integers<String> map = new HashMap_Integers<>();
		map.put("a", 1, 2);
		map.put("b", 2, 1);
		map.put("c", 3);
		map.put("d", 1, 2, 0);
		assertEquals("a", map.get(1, 2));
		assertEquals("b", map.get(2, 1));
		assertEquals("c", map.get(3));
		assertEquals("d", map.get(1, 2, 0));
		assertFalse(map.containsKey(0, 3));
		assertNull(map.get(0, 3));
		// (1, 2) is already a key, so "e" replaces "a", leaving four values rather than five.
		map.put("e", 1, 2);
		assertEquals(4, map.getValues().size());
		map.clear();
		assertFalse(map.containsKey(3));
	}

	@Test
	void intMapThrowsForAMissingKey() throws Exception
	{
		HashMap_Integer map = new HashMap_Integer();
		map.put(7, 70);
		// The second put replaces 70, so the size stays 1.
		map.put(7, 71);
		assertEquals(71, map.get(7));
		assertEquals(1, map.size());
		map.remove(7);
		assertFalse(map.containsKey(7));
		assertThrows(Exception.class, () -> map.get(7));
	}
}
