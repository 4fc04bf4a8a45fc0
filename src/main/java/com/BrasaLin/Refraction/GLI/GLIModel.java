/*
 * Turns the shared GLI layer's solved locations into per-shot delay times. compute() takes a
 * snapshot of the locations and clears earlier delays. computeShot() then finds the nearest
 * location to a shot-table row, runs its layers through a DelayTimeBuffer and stores the delays
 * under the shot id. timeShift() reads them back and throws until computeShot has been run for
 * that shot after the latest compute().
 */
package com.BrasaLin.Refraction.GLI;

import com.BrasaLin.Refraction.DelayTime.DelayTimeBuffer;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionHelper;
import com.SoldeBex.Data.Table_Abstract;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A named GLI model: the solved GLI locations of the project, taken when it is computed, and from them the
 * delay time of each shot down to each refractor (the nearest location's layers). Shots are the rows of the
 * project's shot table (id, x and y in the columns RefractionHelper names).
 */
public class GLIModel
{
	protected String name;
	protected final ArrayList<GLILayer.Location> locations = new ArrayList<>();
	protected final HashMap<Integer, double[]> shotDelays = new HashMap<>();
	protected boolean computed;

	public void setName(String name)
	{
		this.name = name;
	}

	public String name()
	{
		return name;
	}

	public boolean isComputed()
	{
		return computed;
	}

	/** Takes the project's GLI locations that have a solved layer. */
	public void compute()
	{
		locations.clear();
		// The locations are held by reference, so later edits to their solutions show here. A
		// location whose solve produced no thickness, meaning fewer than two segments or not yet
		// solved, is left out.
		for (GLILayer.Location l : RefractionContext.getInstance().gliLayer().locations)
			if (l.solution.thicknesses.length >= 1)
				locations.add(l);
		shotDelays.clear();
		computed = true;
	}

	public int shotCount()
	{
		Table_Abstract shots = RefractionContext.getInstance().shotTable();
		return shots == null ? 0 : shots.row_count();
	}

	/** Delay times (ms) of the shot in row shot − 1 of the shot table, at each refractor. */
	public void computeShot(int shot) throws Exception
	{
		Table_Abstract table = RefractionContext.getInstance().shotTable();
		// The shot number counts rows from 1, but the delays are stored under the id in column 0,
		// which is what timeShift() expects.
		int row = shot - 1;
		double x = table.getDouble(row, RefractionHelper.X_COLUMN), y = table.getDouble(row, RefractionHelper.Y_COLUMN);
		GLILayer.Location nearest = null;
		for (GLILayer.Location l : locations)
			if (nearest == null || Math.hypot(l.x - x, l.y - y) < Math.hypot(nearest.x - x, nearest.y - y))
				nearest = l;
		// With no locations nothing is stored, and timeShift() throws for this shot.
		if (nearest == null)
			return;
		GLISolution s = nearest.solution;
		DelayTimeBuffer layers = new DelayTimeBuffer();
		layers.layerCount = s.thicknesses.length;
		double[] delays = new double[s.velocities.length];
		// Only as many layers are copied as both arrays hold; the solution has one more velocity
		// than thicknesses.
		for (int i = 0; i < s.velocities.length && i < layers.velocities.length; i++)
		{
			layers.velocities[i] = s.velocities[i];
			if (i < s.thicknesses.length)
				layers.thicknesses[i] = s.thicknesses[i];
		}
		// Index 0 stays 0, and refractor n from 1 takes the buffer's delay at n.
		for (int n = 1; n < delays.length && n < layers.velocities.length; n++)
			delays[n] = layers.delayAt(n);
		shotDelays.put(table.getInt(row, 0), delays);
	}

	/** Delay time (s) of the shot down to the refractor (the deepest for an index out of range). */
	public double timeShift(int shotId, int refractor) throws Exception
	{
		double[] d = shotDelays.get(shotId);
		if (d == null || d.length < 2)
			throw new Exception("No GLI model for shot " + shotId);
		// Milliseconds are converted to seconds. With delays {0, 12, 30}, refractor 5 or 0 falls
		// back to the deepest, giving 0.030 s.
		return d[refractor >= 1 && refractor < d.length ? refractor : d.length - 1] / 1000.0;
	}
}
