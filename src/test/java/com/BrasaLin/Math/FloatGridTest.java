/*
 * Checks FloatGrid on a 5×5 grid whose bins the asserts place 100 units apart from 0. Weighted
 * samples are averaged per bin and looked up bilinearly. Samples outside the grid are dropped,
 * finish fills empty bins from their neighbours, and smoothing passes average nearby bins. A saved
 * grid can be read back from a path.
 */
package com.BrasaLin.Math;

import com.SoldeBex.Math.Grid3D_Conversion;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.RandomAccessFile;

import static org.junit.jupiter.api.Assertions.*;

class FloatGridTest
{
	private static FloatGrid grid()
	{
		Grid3D_Conversion g = new Grid3D_Conversion(0, 0, 0, 0, 1, 1, 100, 100, 0);
		g.setBinCounts(5, 5);
		return new FloatGrid(g);
	}

	@Test
	void weightedSamplesAreAveragedPerBinAndLookedUpBilinearly()
	{
		FloatGrid grid = grid();
		grid.fill(0);
		grid.addSample(0, 0, 10f, 1f);
		// (10, −10) falls in the same bin as (0, 0), so the weighted mean is (10·1 + 20·3)/4 =
		// 70/4 = 17.5.
		grid.addSample(10, -10, 20f, 3f);
		grid.addSample(100, 0, 40f, 1f);
		grid.normalize(1, false);
		grid.interpolate(1);
		assertEquals(17.5, grid.valueAt(0, 0), 1e-4);
		assertEquals(40.0, grid.valueAt(100, 0), 1e-4);
		// 50 lies halfway between the bins at 0 and 100, so bilinear lookup gives (17.5 + 40)/2 =
		// 28.75.
		assertEquals(0.5 * 17.5 + 0.5 * 40.0, grid.valueAt(50, 0), 1e-4);
	}

	@Test
	void emptyBinsAreFilledFromNeighboursAndSamplesOutsideAreDropped()
	{
		FloatGrid grid = grid();
		grid.clear();
		grid.addSample(0, 0, 8f, 1f);
		// x = −1000 is outside the grid, so this 99 is dropped and 8 is the only value that finish
		// spreads to every bin.
		grid.addSample(-1000, 0, 99f, 1f);
		grid.finish();
		for (float[] row : grid.getValues())
			for (float v : row) assertEquals(8f, v, 1e-6);
		grid.setWorldLocation(210, 390);
		// 210 is nearest row 2 (200) and 390 is nearest column 4 (400).
		assertEquals(2, grid.row);
		assertEquals(4, grid.column);
	}

	@Test
	void smoothingPassesAverageNeighbouringBins()
	{
		FloatGrid grid = grid();
		grid.clear();
		for (int i = 0; i < 5; i++)
			for (int j = 0; j < 5; j++) grid.addSample(i * 100, j * 100, i == 2 && j == 2 ? 9f : 0f, 1f);
		grid.setPasses(1);
		grid.finish();
		// One pass matches a 3×3 mean. The centre gives 9/9 = 1, the diagonal bin at (100, 100)
		// also has the 9 in its block and gives 1, and the far corner stays 0.
		assertEquals(1.0, grid.valueAt(200, 200), 1e-5);
		assertEquals(1.0, grid.valueAt(100, 100), 1e-5);
		assertEquals(0.0, grid.valueAt(0, 400), 1e-5);
	}

	@Test
	void readsAGridFileBackWithItsValues(@TempDir File dir) throws Exception
	{
		FloatGrid grid = grid();
		grid.clear();
		grid.addSample(100, 200, 3f, 1f);
		grid.addSample(400, 0, 5f, 1f);
		grid.finish();
		File file = new File(dir, "layer.grid");
		try (RandomAccessFile fp = new RandomAccessFile(file, "rw"))
		{
			// save writes its part first; the test then writes the counts, the minimum indices and
			// the values row by row, in the layout it expects the path constructor to read.
			grid.save(fp);
			fp.writeInt(grid.numInline()); fp.writeInt(grid.numCrossline());
			fp.writeInt(grid.inlineMin()); fp.writeInt(grid.crosslineMin());
			for (float[] row : grid.getValues())
				for (float v : row) fp.writeFloat(v);
		}
		FloatGrid read = new FloatGrid(file.getPath());
		assertEquals(5, read.numInline());
		assertEquals(5, read.numCrossline());
		// (250, 130) lies between bins, so matching interpolated values checks the neighbouring
		// bins that were read back as well.
		assertEquals(grid.valueAt(250, 130), read.valueAt(250, 130), 1e-6);
		assertEquals(5.0, read.valueAt(400, 0), 1e-6);
	}
}
