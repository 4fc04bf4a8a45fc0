/*
 * Fits a straight-ray traveltime model to first-break picks read from a folder: a 50 m slowness
 * map plus one time correction per shot and per receiver. The constructor parses the settings and
 * picks, registers each station once, sizes the map to the picks' extent and fills it with a
 * starting slowness. invert() runs pass() once per frequency, and pass() uses cells() and
 * predicted() to spread each pick's residual over the map and the two corrections. Every method
 * shares the slowness grid, and cells() moves that grid's row and column as a side effect, so
 * calls on one model must not overlap. evaluate() stores its answer in evaluatedValue instead of
 * returning it.
 */
package com.BrasaLin.Refraction.FWI;

import com.BrasaLin.Math.FloatGrid;
import com.BrasaLin.Refraction.RefractionContext;
import com.SoldeBex.Data.History;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Math.Grid3D_Conversion;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A near-surface inversion model read from a folder: its first-break picks (PICK_FILE: shot id, shot x y,
 * receiver id, receiver x y, time ms a line) and settings (SETTINGS_FILE: min frequency, start frequency,
 * frequency step, number of frequencies). A pick is modelled as t = s̄ · d + a(shot) + b(receiver), s̄ the mean
 * slowness (ms/m) of the map cells along the straight shot-receiver line of length d, a and b the station
 * corrections. invert() updates cells and corrections from the pick misfits, frequency by frequency:
 * the updates of frequency f are smoothed over one wavelength (velocity / f).
 */
public class InversionModel
{
	public static final String PICK_FILE = "picks.txt", SETTINGS_FILE = "settings.txt", HISTORY_FILE = "history.txt";
	/**
	 * Cell size (m) of the slowness map; cells() samples every half of it, and the smoothing
	 * radius is counted in these cells.
	 */
	protected static final double BIN = 50.0;

	/** Correction (ms) of a shot or receiver, and its position. */
	public static class ReceiverData
	{
		public double correction, x, y;
	}

	protected static class Pick
	{
		int shot, receiver;
		double sx, sy, rx, ry, time;
	}

	/**
	 * Stations keyed by id, each filled once by station() from the first pick that names it; a
	 * later pick that gives other coordinates for the same id changes only its own line, not the
	 * station.
	 */
	public final HashMap_Integers<ReceiverData> shotData = new HashMap_Integers<>(), receiverData = new HashMap_Integers<>();
	/** Result of evaluate(). */
	public double evaluatedValue;

	protected final String path, name;
	/**
	 * Picks in file order; misfit() and every pass() walk all of them.
	 */
	protected final ArrayList<Pick> picks = new ArrayList<>();
	/**
	 * Defaults kept when the settings file is missing; a settings file replaces all four together.
	 */
	protected double minFrequency = 5.0, startFrequency = 5.0, frequencyStep = 5.0;
	protected int frequencies = 4;
	/**
	 * Slowness in ms/m; pass() edits its value array in place, and cells() moves its row and
	 * column.
	 */
	protected FloatGrid slowness;
	protected History history;

	/** @param path the model's folder, or its name in the project's inversion folder (as the FWI window lists them) */
	public InversionModel(String path) throws Exception
	{
		// A relative name is resolved against the open project's inversion folder.
		if (!new File(path).isAbsolute())
			path = RefractionContext.getInstance().inversionDirectory() + File.separator + path;
		this.path = path.endsWith(File.separator) ? path : path + File.separator;
		name = new File(path).getName();
		File settings = new File(this.path + SETTINGS_FILE);
		if (settings.exists())
		{
			// The settings file holds four numbers separated by whitespace, in field order; fewer
			// than four makes the constructor throw.
			String[] w = new String(Files.readAllBytes(settings.toPath())).trim().split("\\s+");
			minFrequency = Double.parseDouble(w[0]);
			startFrequency = Double.parseDouble(w[1]);
			frequencyStep = Double.parseDouble(w[2]);
			frequencies = Integer.parseInt(w[3]);
		}
		// The extent starts inverted so the first pick sets it; st and sd total the pick times and
		// shot-receiver distances for the starting slowness.
		double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE, st = 0, sd = 0;
		File file = new File(this.path + PICK_FILE);
		// A missing pick file gives a model with no picks rather than an error.
		for (String line : file.exists() ? Files.readAllLines(file.toPath()) : List.<String>of())
		{
			// Fields may be separated by commas, spaces or both; lines with fewer than seven
			// fields are skipped, but a seven-word line of text throws NumberFormatException.
			String[] w = line.trim().split("[,\\s]+");
			if (w.length < 7)
				continue;
			Pick p = new Pick();
			p.shot = Integer.parseInt(w[0]);
			p.sx = Double.parseDouble(w[1]);
			p.sy = Double.parseDouble(w[2]);
			p.receiver = Integer.parseInt(w[3]);
			p.rx = Double.parseDouble(w[4]);
			p.ry = Double.parseDouble(w[5]);
			p.time = Double.parseDouble(w[6]);
			picks.add(p);
			station(shotData, p.shot, p.sx, p.sy);
			station(receiverData, p.receiver, p.rx, p.ry);
			minX = Math.min(minX, Math.min(p.sx, p.rx)); maxX = Math.max(maxX, Math.max(p.sx, p.rx));
			minY = Math.min(minY, Math.min(p.sy, p.ry)); maxY = Math.max(maxY, Math.max(p.sy, p.ry));
			st += p.time;
			sd += Math.hypot(p.rx - p.sx, p.ry - p.sy);
		}
		// With no picks the map collapses to a single cell at the origin.
		if (picks.isEmpty())
			minX = minY = maxX = maxY = 0.0;
		Grid3D_Conversion g = new Grid3D_Conversion(minX, minY, 0, 0, 1, 1, BIN, BIN, 0.0);
		// Cell counts are ceil(extent / BIN) + 1; for example, x from 0 to 1020 m gives ceil(20.4)
		// + 1 = 22 columns.
		g.setBinCounts((int) Math.ceil((maxX - minX) / BIN) + 1, (int) Math.ceil((maxY - minY) / BIN) + 1);
		slowness = new FloatGrid(g);
		// The starting slowness is total time over total distance: picks totalling 900 ms over
		// 1800 m give 0.5 ms/m (2000 m/s). When all picks have zero offset, the map starts at 0.5.
		slowness.fill(sd > 0.0 ? (float) (st / sd) : 0.5f);
		history = new History(this.path + HISTORY_FILE);
	}

	/**
	 * The first occurrence of an id wins, and its correction starts at 0.
	 */
	protected static void station(HashMap_Integers<ReceiverData> map, int id, double x, double y)
	{
		if (map.containsKey(id))
			return;
		ReceiverData d = new ReceiverData();
		d.x = x;
		d.y = y;
		map.put(d, id);
	}

	public String name() { return name; }
	public double minFrequency() { return minFrequency; }
	public double startFrequency() { return startFrequency; }
	public double frequencyStep() { return frequencyStep; }
	/**
	 * These count distinct ids, not picks.
	 */
	public int shotCount() { return shotData.getValues().size(); }
	public int receiverCount() { return receiverData.getValues().size(); }
	/** Number of frequencies of the inversion. */
	public int sampleCount() { return frequencies; }
	/** Number of first-break picks the inversion fits. */
	public int pickCount() { return picks.size(); }
	public History history() { return history; }

	/** The bins a straight line crosses, one per BIN/2 of its length (a bin once per step). */
	protected int[][] cells(Pick p)
	{
		double d = Math.hypot(p.rx - p.sx, p.ry - p.sy);
		// n = ceil(d / 25 m), at least 1. A 110 m line gives 5 samples, at 11, 33, 55, 77 and 99
		// m. A cell is listed once per sample inside it, so it is weighted by the length of line
		// crossing it.
		int n = Math.max(1, (int) Math.ceil(d / (0.5 * BIN)));
		int[][] c = new int[n][];
		for (int k = 0; k < n; k++)
		{
			double f = (k + 0.5) / n;
			// This moves the shared grid's location; the row and column it sets are read back on
			// the next line.
			slowness.setWorldLocation(p.sx + f * (p.rx - p.sx), p.sy + f * (p.ry - p.sy));
			c[k] = new int[] { slowness.row, slowness.column };
		}
		return c;
	}

	/**
	 * The mean sample slowness times the straight distance, plus both corrections. For example,
	 * samples of 0.5, 0.5 and 0.4 ms/m over 75 m give 35 ms; a shot correction of 2 and a receiver
	 * correction of −1 make it 36 ms. The pick's shot and receiver must be in the station maps,
	 * which holds for every loaded pick.
	 */
	protected double predicted(Pick p, int[][] cells)
	{
		float[][] s = slowness.getValues();
		double sum = 0.0;
		for (int[] c : cells)
			sum += s[c[0]][c[1]];
		return sum / cells.length * Math.hypot(p.rx - p.sx, p.ry - p.sy) + shotData.get(p.shot).correction + receiverData.get(p.receiver).correction;
	}

	/** RMS pick misfit (ms). */
	protected double misfit()
	{
		// Cells are resampled for every pick, because the map is read at its current values.
		double sum = 0.0;
		for (Pick p : picks)
		{
			double r = p.time - predicted(p, cells(p));
			sum += r * r;
		}
		return picks.isEmpty() ? 0.0 : Math.sqrt(sum / picks.size());
	}

	/**
	 * One pass per frequency from startFrequency; continuous repeats the passes while the misfit falls by
	 * more than 1%. Damping (m) weights the cells against the corrections: the larger, the more of each
	 * misfit goes into the corrections.
	 */
	public void invert(float damping, boolean continuous)
	{
		// The misfit is measured before the first round, and each later round compares against the
		// previous round; 50 rounds cap continuous mode.
		double before = misfit();
		for (int round = 0; round < 50; round++)
		{
			for (int i = 0; i < frequencies; i++)
				pass(startFrequency + i * frequencyStep, damping);
			double after = misfit();
			history.add("Inversion pass: misfit " + before + " ms -> " + after + " ms");
			// Only one round runs unless continuous. Continuous mode stops once a round fails to
			// cut the misfit below 99% of the previous one: going from 10 to 9.95 ms stops it,
			// since 9.95 > 9.9. Every round, including the last, is logged to the history.
			if (!continuous || after > 0.99 * before)
				break;
			before = after;
		}
	}

	/**
	 * All residuals are taken against the map as it stands before this pass; the smoothed cell
	 * updates and the corrections are then applied together at the end.
	 */
	protected void pass(double frequency, double damping)
	{
		float[][] s = slowness.getValues();
		// update totals the slowness changes proposed for each cell, and hits counts the samples
		// that fell in it; both are sized like the map.
		double[][] update = new double[s.length][s.length == 0 ? 0 : s[0].length], hits = new double[update.length][update.length == 0 ? 0 : update[0].length];
		HashMap<Integer, double[]> shots = new HashMap<>(), receivers = new HashMap<>();
		for (Pick p : picks)
		{
			int[][] cells = cells(p);
			double d = Math.hypot(p.rx - p.sx, p.ry - p.sy);
			double r = p.time - predicted(p, cells);
			// share is the part of the residual given to the cells, d / (d + damping). With d =
			// 950 and damping = 50, 0.95 goes to the cells and 0.05 is split between shot and
			// receiver. A zero-offset pick puts everything into the corrections.
			double share = d > 0.0 ? d / (d + damping) : 0.0;
			if (d > 0.0)
				for (int[] c : cells)
				{
					// r / d is the uniform slowness change that would explain the residual over
					// the whole line; each sample adds it once to its cell.
					update[c[0]][c[1]] += share * r / d;
					hits[c[0]][c[1]]++;
				}
			// Half of the remaining residual goes to the shot and half to the receiver; the second
			// slot counts that station's picks, so the change applied at the end is a mean.
			shots.computeIfAbsent(p.shot, k -> new double[2])[0] += 0.5 * (1.0 - share) * r;
			shots.get(p.shot)[1]++;
			receivers.computeIfAbsent(p.receiver, k -> new double[2])[0] += 0.5 * (1.0 - share) * r;
			receivers.get(p.receiver)[1]++;
		}
		// Reference velocity in m/ms, taken from the grid's reference slowness; the 1e-6 floor
		// keeps the division finite.
		double velocity = 1.0 / Math.max(1e-6, slowness.referenceValue());	// m/ms
		// Smoothing radius in cells, one wavelength: 0.5 ms/m gives 2 m/ms (2000 m/s), so at 10 Hz
		// the wavelength is 200 m, which is 4 cells. Higher frequencies give smaller radii, down
		// to 0 (no smoothing) once the wavelength is under half a cell.
		int radius = (int) Math.round(1000.0 * velocity / frequency / BIN);
		for (int i = 0; i < s.length; i++)
			for (int j = 0; j < s[i].length; j++)
			{
				// Each cell takes the summed updates over the summed hits of the hit cells in its
				// (2r+1)-square window, which is the mean update per sample there. Cells with no
				// hit in their window keep their value, and slowness never drops below 1e-4 ms/m.
				double sum = 0.0, n = 0.0;
				for (int a = Math.max(0, i - radius); a <= Math.min(s.length - 1, i + radius); a++)
					for (int b = Math.max(0, j - radius); b <= Math.min(s[i].length - 1, j + radius); b++)
						if (hits[a][b] > 0)
						{
							sum += update[a][b];
							n += hits[a][b];
						}
				if (n > 0)
					s[i][j] = (float) Math.max(1e-4, s[i][j] + sum / n);
			}
		// Each station with picks moves by the mean of its picks' shares.
		for (Map.Entry<Integer, double[]> e : shots.entrySet())
			shotData.get(e.getKey()).correction += e.getValue()[0] / e.getValue()[1];
		for (Map.Entry<Integer, double[]> e : receivers.entrySet())
			receiverData.get(e.getKey()).correction += e.getValue()[0] / e.getValue()[1];
	}

	/**
	 * The vertical time (ms) through the model at (x, y) down to the depth (not less than minValue),
	 * plus timeShift, held within ±maxTime.
	 */
	public void evaluate(double x, double y, double depth, double minValue, double timeShift, double maxTime)
	{
		// A NaN slowness counts as 0, leaving only timeShift. For example, 0.5 ms/m with depth 10
		// and minValue 20 gives 10 ms plus the shift, then clamped.
		double s = slowness.valueAt(x, y);
		double t = (Double.isNaN(s) ? 0.0 : s) * Math.max(depth, minValue) + timeShift;
		evaluatedValue = Math.max(-maxTime, Math.min(maxTime, t));
	}

	/** Velocity (m/s) of the cells. */
	public FloatGrid baseGrid()
	{
		// Radius 1 averages a 3×3 window. 1000·n/sum is 1000 over the mean slowness, so cells of
		// 0.5 ms/m read 2000 m/s.
		return map(1, 0.0, true);
	}

	/** Velocity (m/s) of the cells as frequency i resolves it: the mean over one wavelength. */
	public FloatGrid frequencyGrid(int i)
	{
		double f = startFrequency + i * frequencyStep;
		// The radius is a wavelength in cells, worked out as in pass(), so it uses the reference
		// slowness at the time of the call.
		return map((int) Math.round(1000.0 / Math.max(1e-6, slowness.referenceValue()) / Math.max(f, 1e-6) / BIN), 0.0, true);
	}

	/** Number of picks of the i-th receiver (by id order) whose line crosses each cell. */
	public FloatGrid channelGrid(int i)
	{
		// Distinct receiver ids are sorted ascending, and i indexes that order; an i beyond the
		// count returns an all-zero grid.
		ArrayList<Integer> ids = new ArrayList<>();
		for (Pick p : picks)
			if (!ids.contains(p.receiver))
				ids.add(p.receiver);
		ids.sort(null);
		// The grid copies the map's layout and is then zeroed. Each sample of a matching line adds
		// one, so a cell crossed by several samples of one line counts more than once.
		FloatGrid g = new FloatGrid(slowness);
		g.fill(0f);
		for (Pick p : picks)
			if (i < ids.size() && p.receiver == ids.get(i))
				for (int[] c : cells(p))
					g.getValues()[c[0]][c[1]]++;
		return g;
	}

	/** Slowness (ms/m) of the cells times the factor. */
	public FloatGrid slownessGrid(float factor)
	{
		return map(0, factor, false);
	}

	/** A copy of the cells, as velocity averaged over the radius (bins), or as slowness times the factor. */
	protected FloatGrid map(int radius, double factor, boolean velocity)
	{
		// With velocity, each cell is 1000 over the mean slowness of its window, clipped at the
		// map edges; otherwise it is factor times its own slowness, and the radius is unused.
		float[][] s = slowness.getValues();
		FloatGrid g = new FloatGrid(slowness);
		float[][] v = g.getValues();
		for (int i = 0; i < s.length; i++)
			for (int j = 0; j < s[i].length; j++)
			{
				double sum = 0.0, n = 0.0;
				for (int a = Math.max(0, i - radius); a <= Math.min(s.length - 1, i + radius); a++)
					for (int b = Math.max(0, j - radius); b <= Math.min(s[i].length - 1, j + radius); b++)
					{
						sum += s[a][b];
						n++;
					}
				v[i][j] = (float) (velocity ? 1000.0 * n / sum : factor * s[i][j]);
			}
		return g;
	}
}
