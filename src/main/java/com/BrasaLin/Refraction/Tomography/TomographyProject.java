/*
 * Loads a tomography result folder in its constructor and answers queries on it. The folder holds
 * a velocity volume and shot and receiver statics keyed by integer id; missing files leave the
 * default volume or empty maps. locate() and extractSection() sample a TomographyVelocity through
 * valueAt(). The two change methods broadcast the statics maps to other windows after they are
 * edited.
 */
package com.BrasaLin.Refraction.Tomography;

import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.Messenger;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * A tomography result folder: its velocity volume (VELOCITY_FILE: "x0 y0 dx dy dz nx ny nz", then the
 * velocities, z fastest, then y, then x) and the shot and receiver statics (STATICS files: id value a line).
 */
public class TomographyProject
{
	public static final String VELOCITY_FILE = "velocity.txt", SHOT_STATICS = "shot_statics.txt", RECEIVER_STATICS = "receiver_statics.txt";

	public static class StaticsEntry
	{
		public double value;
	}

	public final HashMap_Integers<StaticsEntry> shotStatics = new HashMap_Integers<>(), receiverStatics = new HashMap_Integers<>();
	/** Result of locate(). */
	public double locatedValue;
	protected final TomographyVelocity velocity = new TomographyVelocity();

	public TomographyProject(String folder) throws Exception
	{
		File v = new File(folder, VELOCITY_FILE);
		if (v.exists())
		{
			// The whole file is one whitespace-separated token stream, so the header and values
			// may wrap over lines in any way.
			String[] w = new String(Files.readAllBytes(v.toPath())).trim().split("\\s+");
			velocity.x0 = Double.parseDouble(w[0]);
			velocity.y0 = Double.parseDouble(w[1]);
			velocity.dx = Double.parseDouble(w[2]);
			velocity.dy = Double.parseDouble(w[3]);
			velocity.dz = Double.parseDouble(w[4]);
			int nx = Integer.parseInt(w[5]), ny = Integer.parseInt(w[6]), nz = Integer.parseInt(w[7]), k = 8;
			// The loops run x outermost and z innermost, matching the file order, which has z
			// fastest.
			velocity.volume = new float[nx][ny][nz];
			for (int i = 0; i < nx; i++)
				for (int j = 0; j < ny; j++)
					for (int z = 0; z < nz; z++)
						velocity.volume[i][j][z] = Float.parseFloat(w[k++]);
		}
		read(new File(folder, SHOT_STATICS), shotStatics);
		read(new File(folder, RECEIVER_STATICS), receiverStatics);
	}

	protected static void read(File file, HashMap_Integers<StaticsEntry> map) throws Exception
	{
		// A missing file reads as no lines, so the map stays empty.
		for (String line : file.exists() ? Files.readAllLines(file.toPath()) : List.<String>of())
		{
			// Id and value may be separated by commas, spaces or both; any further fields are
			// ignored.
			String[] w = line.trim().split("[,\\s]+");
			if (w.length < 2)
				continue;
			StaticsEntry e = new StaticsEntry();
			e.value = Double.parseDouble(w[1]);
			// The entry comes first and the integer id, the key, second.
			map.put(e, Integer.parseInt(w[0]));
		}
	}

	public TomographyVelocity velocityModel()
	{
		return velocity;
	}

	/**
	 * Sets locatedValue to the velocity at the surface at (x, y); with fromSurface false to the deepest
	 * velocity there instead, and with nearest the velocity of the nearest column (not interpolated).
	 */
	public void locate(double x, double y, boolean fromSurface, boolean nearest)
	{
		TomographyVelocity v = velocity;
		// Snaps to the nearest node, clamped into the volume: x0 = 0, dx = 50 and x = 130 round to
		// index 3, so x = 150 when there are at least four columns.
		if (nearest)
		{
			x = v.x0 + v.dx * Math.max(0, Math.min(v.volume.length - 1, Math.round((x - v.x0) / v.dx)));
			y = v.y0 + v.dy * Math.max(0, Math.min(v.volume[0].length - 1, Math.round((y - v.y0) / v.dy)));
		}
		// The surface is depth 0; otherwise the depth of the last cell, (nz − 1)·dz.
		locatedValue = v.valueAt(x, y, fromSurface ? 0.0 : (v.volume[0][0].length - 1) * v.dz);
	}

	/** Samples the vertical section of the volume from (x0, y0) to (x1, y1) every dx into velocity.section. */
	public void extractSection(TomographyVelocity velocity, double x0, double y0, double x1, double y1)
	{
		double length = Math.hypot(x1 - x0, y1 - y0);
		// Samples are spread evenly over the whole line, both ends included: a length of 120 with
		// dx 50 gives 3 samples, 60 apart.
		int n = (int) (length / velocity.dx) + 1, nz = velocity.volume[0][0].length;
		velocity.section = new float[n][nz];
		for (int i = 0; i < n; i++)
		{
			// A single sample (a line shorter than dx) sits at the start point.
			double f = n == 1 ? 0.0 : i / (double) (n - 1);
			for (int k = 0; k < nz; k++)
				velocity.section[i][k] = velocity.valueAt(x0 + f * (x1 - x0), y0 + f * (y1 - y0), k * velocity.dz);
		}
	}

	/** Tells the windows the shot statics changed. */
	public void shotStaticsChanged()
	{
		Messenger.broadcast(Messenger.Message.ShotGeometryChanged, this, shotStatics);
	}

	public void receiverStaticsChanged()
	{
		Messenger.broadcast(Messenger.Message.ReceiverGeometryChanged, this, receiverStatics);
	}
}
