/*
 * Checks that LPIMapper finds an id from its three values, rejects adding the same values again
 * and looking up values never added, and that with useKey2 and useKey4 off only the middle value
 * has to match.
 */
package com.SoldeBex.Geometry;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class LPIMapperTest
{
	@Test
	void uniqueIdsAreFoundByTheirLineAndKeys() throws Exception
	{
		LPIMapper mapper = new LPIMapper();
		mapper.add(1, 10, 200, 3);
		mapper.add(2, 10, 201, 3);
		mapper.add(3, 11, 200, 3);
		assertEquals(3, mapper.count());
		assertEquals(2, mapper.getID(10, 201, 3));
		assertEquals(3, mapper.getID(11, 200, 3));
		// The same three values under a new id throw instead of replacing id 1.
		assertThrows(Exception.class, () -> mapper.add(4, 10, 200, 3));
		assertThrows(Exception.class, () -> mapper.getID(12, 200, 3));

		LPIMapper lineOnly = new LPIMapper();
		lineOnly.useKey2 = false;
		lineOnly.useKey4 = false;
		lineOnly.add(5, 10, 200, 3);
		// With those keys off, only 200 has to match, so 99 and 42 are ignored.
		assertEquals(5, lineOnly.getID(99, 200, 42));
	}
}
