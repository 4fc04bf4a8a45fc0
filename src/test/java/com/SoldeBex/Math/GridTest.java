/*
 * Checks three grid helpers: GridSmoother's in-place window average, Grid3D_Conversion's round
 * trip between world positions and inline/crossline numbers together with its range tracking,
 * cloning and file storage, and Model2D's rotated binning and file storage. Each storage check
 * saves to a RandomAccessFile in the JUnit temp folder and reads it back into a fresh object.
 */
package com.SoldeBex.Math;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.Model.Model2D;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GridTest
{
	@TempDir
	Path dir;

	@Test
	void smoothingAveragesEachCellOverItsClippedWindow()
	{
		float[][] grid = { { 9, 0, 0 }, { 0, 0, 0 }, { 0, 0, 0 } };
		// With a radius of 1, the corner window holds 4 cells (9/4), an edge window 6 (9/6) and
		// the centre window 9 (9/9). These values hold only if each average reads the original
		// cells rather than ones already smoothed.
		new GridSmoother().smooth(grid, 1);
		assertEquals(9f / 4, grid[0][0]);
		assertEquals(9f / 6, grid[0][1]);
		assertEquals(9f / 9, grid[1][1]);
		assertEquals(0f, grid[2][2]);
	}

	@Test
	void worldAndGridPositionsConvertBothWays() throws Exception
	{
		Grid3D_Conversion g = new Grid3D_Conversion(1000, 2000, 100, 500, 2, 1, 25, 50, Math.PI / 6);
		g.setInlineCrossline(110, 503);	//	5 inline steps of 2, 3 crosslines
		double x = g.worldX, y = g.worldY;
		// 5 steps of 25 and 3 of 50 give offsets 125 and 150, rotated by 30 degrees: 1000 + 108.25
		// - 75 = 1033.25.
		assertEquals(1000 + 125 * Math.cos(Math.PI / 6) - 150 * Math.sin(Math.PI / 6), x, 1e-9);
		assertEquals(x, g.getWorldX(110, 503), 1e-9);
		assertEquals(y, g.getWorldY(110, 503), 1e-9);

		// The offset (3, -4) is 5 long, which keeps the point in the same bin and leaves inline
		// 110 and crossline 503 unchanged.
		g.setWorldLocation(x + 3, y - 4);	//	within the bin
		assertEquals(110, g.inline);
		assertEquals(503, g.crossline);

		g.prepareRangeFinder();
		g.addToRangeFinder(x, y);
		assertEquals(1, g.numInline());	//	a single inline is one line, not none
		g.addToRangeFinder(g.getWorldX(100, 500), g.getWorldY(100, 500));
		assertEquals(110, g.inlineMax());
		// Inlines 100 to 110 inclusive count 11, and crosslines 500 to 503 count 4.
		assertEquals(11, g.numInline());
		assertEquals(4, g.numCrossline());
		Grid3D_Conversion copy = g.clone();	//	a copy keeps the range
		assertEquals(11, copy.numInline());
		assertEquals(500, copy.crosslineMin());
		assertEquals(g.minCornerX, copy.minCornerX);

		File file = dir.resolve("grid.bin").toFile();
		try (RandomAccessFile io = new RandomAccessFile(file, "rw")) { g.save(io); }
		Grid3D_Conversion back = new Grid3D_Conversion();
		try (RandomAccessFile io = new RandomAccessFile(file, "r")) { back.read(io); }
		assertEquals(g.getWorldX(120, 510), back.getWorldX(120, 510), 1e-9);
		// Overwriting the first four bytes with the int 1 must make a later read throw.
		try (RandomAccessFile io = new RandomAccessFile(file, "rw")) { io.writeInt(1); }
		try (RandomAccessFile io = new RandomAccessFile(file, "r")) { assertThrows(Exception.class, () -> back.read(io)); }
	}

	@Test
	void model2DBinsRotatedPositionsAndKeepsItsGridInAFile() throws Exception
	{
		Model2D m = new Model2D();
		m.setOrigin(100, 100);
		m.setBinSize(10, 20);
		m.setAngle(Math.PI / 2);
		// At a quarter turn, (100, 150) lies 50 from the origin along the rotated X axis, which is
		// bin 5 at a bin width of 10.
		m.setWorldLocation(100, 150);	//	50 along the rotated X axis
		assertEquals(50, m.rotatedX, 1e-9);
		assertEquals(5, m.binX);
		assertEquals(0, m.binY);
		m.addToRangeFinder(100, 150, 5);
		assertEquals(10, m.rangeX.range(), 1e-9);

		File file = dir.resolve("model.bin").toFile();
		try (RandomAccessFile io = new RandomAccessFile(file, "rw")) { m.save(io); }
		Model2D back = new Model2D();
		try (RandomAccessFile io = new RandomAccessFile(file, "r")) { back.read(io); }
		back.setWorldLocation(80, 100);
		// (80, 100) lies 20 from the origin across the rotated axes, one bin height of 20, so binY
		// must be 1 after the grid is read back.
		assertEquals(1, back.binY);
	}
}
