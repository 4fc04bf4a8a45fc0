/*
 * Checks that ComboStringListWrapper selects the preferred entry when a list loads and keeps the
 * current pick across reloads that still contain it. When a reload drops the pick it falls back to
 * the first entry. Only the explicit setSelectedItem call reaches listeners; selections made by
 * reloads do not.
 */
package com.SoldeBex.Windows.Shared;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class ComboStringListWrapperTest {

	@Test
	void preferredEntryStaysSelectedAcrossReloadsAndOnlyUserPicksAreBroadcast() {
		ComboStringListWrapper combo = new ComboStringListWrapper();
		ArrayList<Object> heard = new ArrayList<Object>();
		combo.listener().addListener((sender, data) -> heard.add(data));
		combo.setPreferredSelected("y");
		combo.setStringArray(new ArrayList<String>(Arrays.asList("x", "y", "z")));
		assertEquals("y", combo.getSelectedString());
		combo.setSelectedItem("z");
		assertEquals(Arrays.asList("z"), heard);
		combo.setStringArray(new ArrayList<String>(Arrays.asList("a", "z")));
		// z is still in the new list, so it stays selected rather than the preferred y.
		assertEquals("z", combo.getSelectedString());
		combo.setStringArray(new ArrayList<String>(Arrays.asList("a", "b")));
		// Neither z nor y is left, so the first entry is taken.
		assertEquals("a", combo.getSelectedString());
		assertEquals(1, heard.size());
	}
}
