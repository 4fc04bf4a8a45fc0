/*
 * Builds, stores and reloads map layers for a named folder in the project. openFolder() sets the
 * folder and start velocity, reads any existing grid files and the saved delay-time data, then
 * notifies listeners. createGrids() rebuilds every layer from the project's delay-time solution
 * and replaces the files. applyShifts() uses the last "Delay" grid in map order to shift traces.
 * The map's order depends on the route: file-name order after openFolder(), so "Delay 10" sorts
 * before "Delay 2", and refractor order after createGrids().
 */
package com.BrasaLin.Refraction.HybridGLI;

import com.BrasaLin.Math.FloatGrid;
import com.BrasaLin.Refraction.DelayTime.DelayTimeCalculator;
import com.BrasaLin.Refraction.DelayTime.DelayTimeData;
import com.BrasaLin.Refraction.RefractionContext;
import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.GenericObjectListener;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

/**
 * Hybrid GLI / delay-time layers of a project sub-folder: per refractor k a grid "Delay k" of the delay
 * times (ms) of the project's delay-time solution, and "Thickness 1", the thickness (m) of the near-surface
 * layer from those delays, the folder's start velocity and the refractor velocity. The grids are files
 * name + GRID_SUFFIX in the folder; it also keeps the start velocity and the delay-time data used.
 * Listeners hear LAYERS_CHANGED when the layers change.
 */
public class HybridGLIProcessor extends GenericObjectListener
{
	public static final String GRID_SUFFIX = ".grid", VELOCITY_FILE = "start_velocity.txt", LAYERS_CHANGED = "LayersChanged",
			DELAY = "Delay ", THICKNESS = "Thickness 1", SHIFT = "HybridShift";
	protected static final double BIN = 50.0;

	/**
	 * Empty until openFolder(), so folderPath() is then the project folder itself.
	 */
	protected String folderName = "";
	protected double velocity = 3000.0;
	protected final LinkedHashMap<String, FloatGrid> grids = new LinkedHashMap<>();
	protected DelayTimeData delayTimes = new DelayTimeData();

	public String getFolderName()
	{
		return folderName;
	}

	protected String folderPath()
	{
		return RefractionContext.getInstance().projectPath() + folderName + File.separator;
	}

	/** Opens (creating) the folder and reads its layers; a velocity other than −9999 becomes its start velocity. */
	public void openFolder(String name, double velocity) throws Exception
	{
		folderName = name;
		File folder = new File(folderPath());
		folder.mkdirs();
		File v = new File(folder, VELOCITY_FILE);
		if (velocity != -9999.0)
			Files.write(v.toPath(), Double.toString(velocity).getBytes());
		// The velocity file holds a single number. It is written before it is read, so a given
		// velocity is both saved and used; otherwise the saved one is used, or 3000 when no file
		// exists.
		this.velocity = v.exists() ? Double.parseDouble(new String(Files.readAllBytes(v.toPath())).trim()) : 3000.0;
		grids.clear();
		File[] files = folder.listFiles((dir, f) -> f.endsWith(GRID_SUFFIX));
		Arrays.sort(files);
		for (File f : files)
			grids.put(f.getName().substring(0, f.getName().length() - GRID_SUFFIX.length()), new FloatGrid(f.getPath()));
		delayTimes = new DelayTimeData();
		delayTimes.load(folderPath() + DelayTimeCalculator.FILE_NAME);
		// Listeners are told only after the grids and delay data are all loaded.
		broadcast(this, LAYERS_CHANGED);
	}

	public ArrayList<String> getLayerNames()
	{
		return new ArrayList<>(grids.keySet());
	}

	public FloatGrid getLayerGrid(String name)
	{
		return grids.get(name);
	}

	public DelayTimeData getDelayTimes()
	{
		return delayTimes;
	}

	/** Builds and saves the layers of the open folder from the project's delay-time solution. */
	public void createGrids() throws Exception
	{
		DelayTimeCalculator c = RefractionContext.getDelayTimeCalculator();
		grids.clear();
		// Old grid files are deleted first, so a refractor that now has no points leaves no stale
		// layer behind.
		File[] old = new File(folderPath()).listFiles((dir, f) -> f.endsWith(GRID_SUFFIX));
		if (old != null)
			for (File f : old)
				f.delete();
		// Refractors count from 1, and each layer pools the shot-side and receiver-side station
		// delays.
		for (int k = 1; k <= c.delayModel().size(); k++)
		{
			ArrayList<double[]> points = c.stationDelays(k, true);
			points.addAll(c.stationDelays(k, false));
			FloatGrid delay = grid(points, 1.0);
			if (delay == null)
				continue;
			grids.put(DELAY + k, delay);
			double v1 = c.velocity(k);
			// Only the first refractor gets a thickness, and only when the start velocity is
			// slower than it. The scale turns a delay in ms into metres: v0 = 1000 and v1 = 2000
			// give 1/(1000 × 0.000866) ≈ 1.155, so a 10 ms delay reads as about 11.5 m.
			if (k == 1 && velocity < v1)
				grids.put(THICKNESS, grid(points, 1.0 / (1000.0 * Math.sqrt(1.0 / (velocity * velocity) - 1.0 / (v1 * v1)))));
		}
		for (String name : grids.keySet())
			save(grids.get(name), folderPath() + name + GRID_SUFFIX);
		// The copy is what the folder saves and what getDelayTimes() returns until the next open
		// or create.
		delayTimes = c.getDelayTimeData().copy();
		delayTimes.saveFile(folderPath() + DelayTimeCalculator.FILE_NAME);
		broadcast(this, LAYERS_CHANGED);
	}

	/** A grid of the points' values times the scale, BIN m bins over their extent; null without points. */
	protected static FloatGrid grid(ArrayList<double[]> points, double scale)
	{
		if (points.isEmpty())
			return null;
		double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		for (double[] p : points)
		{
			minX = Math.min(minX, p[0]); maxX = Math.max(maxX, p[0]);
			minY = Math.min(minY, p[1]); maxY = Math.max(maxY, p[1]);
		}
		// Bins grow beyond 50 m only when the larger side exceeds 499 bins: a 40 km extent gives
		// 40000 / 499 ≈ 80.2 m bins, while anything up to 24950 m stays at 50 m.
		double bin = Math.max(BIN, Math.max(maxX - minX, maxY - minY) / 499.0);
		Grid3D_Conversion g = new Grid3D_Conversion(minX, minY, 0, 0, 1, 1, bin, bin, 0.0);
		g.setBinCounts((int) Math.round((maxX - minX) / bin) + 1, (int) Math.round((maxY - minY) / bin) + 1);
		FloatGrid grid = new FloatGrid(g);
		for (double[] p : points)
			grid.addSample(p[0], p[1], (float) (p[2] * scale), 1f);
		grid.finish();
		return grid;
	}

	/** Writes the grid in the form FloatGrid(String) reads. */
	protected static void save(FloatGrid grid, String path) throws Exception
	{
		try (RandomAccessFile fp = new RandomAccessFile(path, "rw"))
		{
			// Truncating first keeps an older, longer file from leaving trailing bytes.
			fp.setLength(0);
			grid.save(fp);
			fp.writeInt(grid.numInline());
			fp.writeInt(grid.numCrossline());
			fp.writeInt(grid.inlineMin());
			fp.writeInt(grid.crosslineMin());
			for (float[] row : grid.getValues())
				for (float v : row)
					fp.writeFloat(v);
		}
	}

	/**
	 * Shifts each trace by the delay of the deepest refractor at its shot and/or receiver: the data when
	 * shiftData, and the shift written to the header GROUP / SHIFT when writeHeader.
	 */
	public void applyShifts(Ensemble e, boolean shots, boolean receivers, boolean shiftData, boolean writeHeader)
	{
		// The last key starting with "Delay " in map order wins; with no delay layer nothing
		// changes.
		FloatGrid delay = null;
		for (String name : grids.keySet())
			if (name.startsWith(DELAY))
				delay = grids.get(name);
		if (delay == null)
			return;
		int sx = e.dictionary().getEntryIndex(Tools_Ensemble.GROUP, Tools_Ensemble.SOURCE_X);
		int sy = e.dictionary().getEntryIndex(Tools_Ensemble.GROUP, Tools_Ensemble.SOURCE_Y);
		int rx = e.dictionary().getEntryIndex(Tools_Ensemble.GROUP, Tools_Ensemble.RECEIVER_X);
		int ry = e.dictionary().getEntryIndex(Tools_Ensemble.GROUP, Tools_Ensemble.RECEIVER_Y);
		int out = writeHeader ? e.dictionary().addEntry(Tools_Ensemble.GROUP, SHIFT, DataType.Float) : -1;
		for (int i = 0; i < e.traceCount(); i++)
		{
			Column_Abstract h = e.trace(i).header();
			double shift = 0.0;
			// A header entry that is missing gives a negative index, and that side is skipped. The
			// shift is the shot delay plus the receiver delay at their locations, with NaN cells
			// counting as 0.
			if (shots && sx >= 0 && sy >= 0)
				shift += value(delay, h.getDouble(sx), h.getDouble(sy));
			if (receivers && rx >= 0 && ry >= 0)
				shift += value(delay, h.getDouble(rx), h.getDouble(ry));
			if (shiftData)
				e.trace(i).data().addShiftToFirstSampleCoord((float) -shift);
			if (out >= 0)
				h.putFloat(out, (float) shift);
		}
	}

	protected static double value(FloatGrid grid, double x, double y)
	{
		double v = grid.valueAt(x, y);
		return Double.isNaN(v) ? 0.0 : v;
	}
}
