package com.BrasaLin.Ensemble.Worker.Output;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HeaderValueWriterWorkerTest
{
	@TempDir
	Path dir;

	/** The values of an ensemble are in the file as soon as work returns, not left in the writer's buffer. */
	@Test
	void writtenEnsembleValuesAreInTheFileWhenWorkReturns() throws Exception
	{
		Ensemble e = new Ensemble();
		// work checks the entry under the null group and reads it under the "" group; the name comes from the "" parameter
		e.dictionary().addEntry(null, "H", DataType.Int);
		int index = e.dictionary().addEntry("", "H", DataType.Int);
		for (int value : new int[] { 4, 7, 9 })
			e.addTrace().header().putInt(index, value);
		HeaderValueWriterWorker worker = new HeaderValueWriterWorker();
		worker.parameters.string_put("", "H");
		// the folder key and the folder path key are both hidden: null
		worker.context.values.put(null, dir.toString() + File.separator);
		worker.performWork(e);
		assertEquals(List.of("4", "7", "9"), Files.readAllLines(dir.resolve("H")));
	}
}
