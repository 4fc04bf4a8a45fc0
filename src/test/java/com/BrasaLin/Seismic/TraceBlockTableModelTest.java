/*
 * Checks that TraceBlockTableModel saves its configuration into the folder and that a new model
 * built on the same folder loads it back. The bin width passed to configure is raised to 10 before
 * saving, and no rows exist because no traces were added.
 */
package com.BrasaLin.Seismic;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TraceBlockTableModelTest
{
	@TempDir
	File dir;

	@Test
	void savedIndexIsReadBackByTheNextModelOfTheFolder() throws Exception
	{
		String base = dir.getPath() + File.separator;
		TraceBlockTableModel cache = new TraceBlockTableModel(base);
		// A folder with nothing saved in it leaves the model not loaded.
		assertFalse(cache.isLoaded());
		cache.configure(5.0, 40, 40 + 2 * 8, 4f, 8);	//	bin width raised to 10
		cache.save();

		TraceBlockTableModel reopened = new TraceBlockTableModel(base);
		assertTrue(reopened.isLoaded());
		// The width read back is 10, not the 5.0 passed to configure.
		assertEquals(10.0, reopened.getBinWidth());
		assertEquals(0, reopened.getRowCount());
	}
}
