/*
 * Checks TraceGeometry.computeOffsets on a one-trace ensemble in an open project, where the
 * source, receiver and offset headers all read and write one Double entry.
 */
package com.BrasaLin.Refraction;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TraceGeometryTest
{
	@TempDir
	File dir;

	@Test
	void theOffsetIsTheProductOfTheFractionalValues() throws Exception
	{
		RefractionContext context = RefractionContext.getInstance();
		context.openProject(new File(dir, "line").getAbsolutePath());
		try
		{
			Ensemble e = new Ensemble();	// the header names are hidden: source, receiver and offset share this entry
			int value = e.dictionary().addEntry(null, null, DataType.Double);
			e.addTrace().header().putDouble(value, 2.5);
			// Every input reads 2.5, so the expected result is 2.5 times 2.5, which is 6.25,
			// written back over that same entry.
			TraceGeometry.computeOffsets(e, false);
			// The project is closed in finally so that a failed assertion still leaves the context
			// closed for later tests.
			assertEquals(6.25, e.trace(0).header().getDouble(value), 1e-9);
		}
		finally { context.close(); }
	}
}
