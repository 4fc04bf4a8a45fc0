/*
 * Stores, per shot point, the crossover offsets that assign each pick a refractor layer, and reads
 * and writes them as text. DelayTimeCalculator calls layerAt() for every pick and header. The file
 * methods replace, append or merge shot points, and changed() keeps them sorted by shot id and
 * notifies listeners through broadcast. Validation checks the crossover count and ordering and
 * leaves its reason in errorMessage.
 */
package com.BrasaLin.Refraction.DelayTime;

import com.BrasaLin.Ensemble.EnsemblePicks;
import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.GenericObjectListener;

import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Delay-time picks per shot point: for each shot point (by shot id) the crossover offsets at which
 * refractor 1, 2, ... become the first arrival. A trace nearer than the first crossover is a direct
 * arrival (layer 0). Files hold one shot point a line: shot id, then the crossover offsets
 * (whitespace-separated; exports are comma-separated; both are read).
 */
public class DelayTimeData extends GenericObjectListener
{
	/**
	 * This enum shadows com.SoldeBex.Data.DataType inside the class, which is why writeHeader
	 * names the other type in full.
	 */
	public enum DataType { Traces, Picks }

	public static class ShotPoint
	{
		public int shotId;
		public double[] crossovers;

		public ShotPoint(int shotId, double... crossovers)
		{
			this.shotId = shotId;
			this.crossovers = crossovers;
		}
	}

	public final ArrayList<ShotPoint> points = new ArrayList<>();
	public String errorMessage = "";

	/** Number of refractors (the most crossovers of a shot point). */
	public int getCount()
	{
		// Empty data gives 0 refractors.
		int n = 0;
		for (ShotPoint p : points)
			n = Math.max(n, p.crossovers.length);
		return n;
	}

	/** Number of crossover picks over all shot points. */
	public int getInterceptTxrCount()
	{
		int n = 0;
		for (ShotPoint p : points)
			n += p.crossovers.length;
		return n;
	}

	public int getNumberOfShotPoints()
	{
		return points.size();
	}

	/** A shot point is valid when its shot id follows the previous one's. */
	public boolean isShotPointValid(int i)
	{
		// The first shot point is always valid. After that, ids must strictly increase, which
		// holds after changed() sorts unless ids repeat or appendFile has added points out of
		// order.
		return i < 1 || points.get(i).shotId > points.get(i - 1).shotId;
	}

	/** Every shot point needs the same number of crossovers, increasing and positive. */
	public boolean isValid()
	{
		// Checking stops at the first failing shot point, whose reason stays in errorMessage; data
		// with no points is valid.
		int n = getCount();
		for (ShotPoint p : points)
		{
			if (p.crossovers.length != n)
			{
				errorMessage = "Shot point " + p.shotId + " has " + p.crossovers.length + " of " + n + " crossovers";
				return false;
			}
			// The first crossover must be above 0 and each later one above the previous: {50, 120}
			// passes, {50, 50} fails.
			for (int k = 0; k < n; k++)
				if (p.crossovers[k] <= (k == 0 ? 0.0 : p.crossovers[k - 1]))
				{
					errorMessage = "Crossovers of shot point " + p.shotId + " must increase";
					return false;
				}
		}
		errorMessage = "";
		return true;
	}

	/** The layer of a trace at that offset from the shot point nearest the shot id (0 without data). */
	public int layerAt(int shotId, double offset)
	{
		ShotPoint nearest = null;
		// The strict < keeps the earlier shot point on ties, for example ids 10 and 20 for shot
		// 15.
		for (ShotPoint p : points)
			if (nearest == null || Math.abs(p.shotId - shotId) < Math.abs(nearest.shotId - shotId))
				nearest = p;
		int layer = 0;
		// The layer is the count of crossovers at or below |offset|: with {50, 120}, 30 m is layer
		// 0, 80 m is layer 1 and 120 m is layer 2.
		while (nearest != null && layer < nearest.crossovers.length && Math.abs(offset) >= nearest.crossovers[layer])
			layer++;
		return layer;
	}

	/** Writes each trace's layer number into the int entry Picks / name. */
	public void writeHeader(Ensemble ensemble, String name)
	{
		Tools_Ensemble.computeAzimuthAndOffset(ensemble);
		int shot = ensemble.dictionary().getEntryIndex(Tools_Ensemble.GROUP, Tools_Ensemble.SHOT_ID);
		int offset = ensemble.dictionary().getEntryIndex(Tools_Ensemble.GROUP, Tools_Ensemble.OFFSET);
		int out = ensemble.dictionary().addEntry(EnsemblePicks.PICKS, name, com.SoldeBex.Data.DataType.Int);
		for (int i = 0; i < ensemble.traceCount(); i++)
		{
			Column_Abstract h = ensemble.trace(i).header();
			// A missing offset entry writes 0; a missing shot id entry uses id 0.
			h.putInt(out, offset < 0 ? 0 : layerAt(shot < 0 ? 0 : h.getInt(shot), h.getDouble(offset)));
		}
	}

	// Files ////////////////////////////////////////////////////////////////////////////////////

	protected static ArrayList<ShotPoint> read(String path) throws Exception
	{
		ArrayList<ShotPoint> list = new ArrayList<>();
		for (String line : Files.readAllLines(Paths.get(path)))
		{
			// Commas and whitespace both separate words: "12, 50, 120" gives id 12 with crossovers
			// {50, 120}. An empty line splits into one empty word and is skipped, as are lines
			// starting with #.
			String[] words = line.trim().split("[,\\s]+");
			if (words[0].isEmpty() || words[0].startsWith("#"))
				continue;
			double[] crossovers = new double[words.length - 1];
			// A malformed number throws and aborts the whole read; callers read before changing
			// points, so the data stays untouched.
			for (int k = 1; k < words.length; k++)
				crossovers[k - 1] = Double.parseDouble(words[k]);
			list.add(new ShotPoint(Integer.parseInt(words[0]), crossovers));
		}
		return list;
	}

	protected void write(String path, String separator) throws Exception
	{
		// The file is created or overwritten.
		try (PrintWriter out = new PrintWriter(path))
		{
			for (ShotPoint p : points)
			{
				StringBuilder line = new StringBuilder(Integer.toString(p.shotId));
				for (double c : p.crossovers)
					line.append(separator).append(c);
				out.println(line);
			}
		}
	}

	protected void changed()
	{
		// Sorting keeps the saved order and isShotPointValid by ascending shot id.
		points.sort((a, b) -> Integer.compare(a.shotId, b.shotId));
		broadcast(this, null);
	}

	/** Reads the file in place of the data; a missing file leaves no data. */
	public void load(String path) throws Exception
	{
		// The file is read completely before the data is cleared, so a read error keeps the old
		// shot points. load itself neither sorts nor notifies.
		ArrayList<ShotPoint> list = Files.exists(Paths.get(path)) ? read(path) : new ArrayList<>();
		points.clear();
		points.addAll(list);
	}

	public void replaceFromFile(String path) throws Exception
	{
		load(path);
		changed();
	}

	public void importFile(String path) throws Exception
	{
		replaceFromFile(path);
	}

	/** Adds the file's shot points after the data. */
	public void appendFile(String path) throws Exception
	{
		// The added points are not sorted, only announced, so duplicate or out-of-order ids can
		// follow.
		points.addAll(read(path));
		broadcast(this, null);
	}

	/** Adds the file's shot points; one with a shot id already held replaces it. */
	public void mergeFile(String path) throws Exception
	{
		for (ShotPoint p : read(path))
		{
			// A repeated id later in the same file also replaces the earlier one.
			points.removeIf(q -> q.shotId == p.shotId);
			points.add(p);
		}
		changed();
	}

	public void saveFile(String path) throws Exception
	{
		write(path, " ");
	}

	public void exportFile(String path) throws Exception
	{
		write(path, ",");
	}

	public DelayTimeData copy()
	{
		// The crossover arrays are copied, so edits to the copy do not reach this data.
		DelayTimeData d = new DelayTimeData();
		for (ShotPoint p : points)
			d.points.add(new ShotPoint(p.shotId, Arrays.copyOf(p.crossovers, p.crossovers.length)));
		return d;
	}
}
