/*
 * Writes a three-trace SEG-Y file into a fresh project, imports it through SegyImport as a new
 * stack, and checks the name given, the stack count and the stored traces. A missing input must
 * throw and leave the count unchanged.
 */
package com.BrasaLin.Windows.Stack;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Stack.EnsembleStorage;
import com.BrasaLin.Stack.StackManager;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;
import java.io.File;
import java.nio.file.Files;
import org.junit.jupiter.api.Test;

class SegyImportTest
{
	@Test
	void importsASegyStackAsANewStackOfTheProject() throws Exception
	{
		// A new temporary folder serves as the project.
		File project = Files.createTempDirectory("project").toFile();
		RefractionContext context = RefractionContext.getInstance();
		context.openProject(project.getPath());
		StackManager manager = context.getStackManager();

		Ensemble written = new Ensemble();
		for (int t = 0; t < 3; t++)
		{
			float[] s = new float[50];
			// Each trace is a sine shifted by its index, so the traces differ from one another.
			for (int k = 0; k < s.length; k++) s[k] = (float) Math.sin(0.3 * k + t);
			written.addTrace().data().insertArray(s, s.length);
			written.trace(t).data().setSampleInterval(2f);
		}
		Segy_Exporter exporter = new Segy_Exporter();
		exporter.fileName = new File(project, "stack.sgy").getPath();
		exporter.prepareFile();
		exporter.appendEnsemble(written, false);

		Ensemble read = new Ensemble();
		// The first import in an empty project is named "Stack 1" and reads into the given
		// ensemble.
		assertEquals("Stack 1", SegyImport.importStack(exporter.fileName, manager, read));
		assertEquals(1, manager.getStackCount());
		// getFolder is joined to the name with no separator added, so its value must already end
		// in one.
		Ensemble stored = new EnsembleStorage().read(manager.getFolder() + "Stack 1" + File.separator + SegyImport.TRACE_FILE);
		assertEquals(3, stored.traceCount());
		float[] expected = new float[50], actual = new float[50];
		written.trace(2).data().copyToArray(expected);
		stored.trace(2).data().copyToArray(actual);
		// The third trace must survive the round trip within 1e-5 per sample.
		assertArrayEquals(expected, actual, 1e-5f);

		// A missing file must throw and create no stack: the count stays at 1.
		assertThrows(Exception.class, () -> SegyImport.importStack(new File(project, "none.sgy").getPath(), manager, new Ensemble()));
		assertEquals(1, manager.getStackCount());
		context.close();
	}
}
