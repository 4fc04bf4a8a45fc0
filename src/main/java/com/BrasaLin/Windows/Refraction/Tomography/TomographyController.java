/*
 * Holds one run's kind and method; run() reads the shared refraction context, produces the model
 * and sets completed and ready together, and only when it succeeds. An early return or an
 * exception leaves both flags false, with any model from an earlier run still in place, so check
 * the flags before calling getModel.
 */
package com.BrasaLin.Windows.Refraction.Tomography;

import java.io.File;
import java.io.PrintWriter;

import com.BrasaLin.Refraction.FWI.InversionModel;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Tomography.TomographyProject;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.ModelState;
import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * Runs a tomography on the open project. FWI3D inverts the loaded inversion model (Linear: one pass per
 * frequency; otherwise passes until the misfit settles). Eikonal3D builds the project's tomography velocity
 * volume from the interactive model's control points: each column takes the inverse-distance mean
 * (w = 1/(1+d²/bin²)) of the points' velocities; the volume reaches the deepest point's depth.
 */
public class TomographyController
{
	public enum TomographyKind { FWI3D, Eikonal3D }

	public enum TomographyMethod { Linear, InteractivePicks }

	/**
	 * BIN is the lateral cell size and DEPTH_STEP the vertical one, both in the units of the
	 * control points' coordinates.
	 */
	protected static final double BIN = 50.0, DEPTH_STEP = 10.0;

	public boolean completed, ready;
	protected final TomographyKind kind;
	protected final TomographyMethod method;
	protected Object model;

	public TomographyController(TomographyKind kind, TomographyMethod method)
	{
		this.kind = kind;
		this.method = method;
	}

	/** The result of the last run: the InversionModel (FWI3D) or the TomographyProject (Eikonal3D). */
	public Object getModel()
	{
		return model;
	}

	public void run()
	{
		// The flags are cleared first, so a skipped or failed run never reports the previous
		// result as new.
		completed = ready = false;
		try
		{
			RefractionContext context = RefractionContext.getInstance();
			if (kind == TomographyKind.FWI3D)
			{
				InversionModel inversion = context.inversionModel();
				if (inversion == null)
					return;
				inversion.invert(1.0f, method != TomographyMethod.Linear);
				model = inversion;
			}
			else
			{
				ModelState state = context.getModel();
				// With no control points there is nothing to interpolate, so the run ends
				// unfinished.
				if (state.getCount() < 1)
					return;
				String folder = context.projectPath() + "tomography";	// the folder RefractionContext.tomographyProject() reads
				new File(folder).mkdirs();
				writeVolume(state, new File(folder, TomographyProject.VELOCITY_FILE));
				model = new TomographyProject(folder);
			}
			completed = ready = true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected static void writeVolume(ModelState state, File file) throws Exception
	{
		double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE, depth = 0.0;
		for (ModelState.ControlPoint p : state.points)
		{
			minX = Math.min(minX, p.x); maxX = Math.max(maxX, p.x);
			minY = Math.min(minY, p.y); maxY = Math.max(maxY, p.y);
			depth = Math.max(depth, p.depth);
		}
		// The columns span the points' extent plus one: x from 100 to 220 gives ceil(120/50)+1 = 4
		// columns, at 100, 150, 200 and 250.
		int nx = (int) Math.ceil((maxX - minX) / BIN) + 1, ny = (int) Math.ceil((maxY - minY) / BIN) + 1;
		// A deepest point at 35 gives ceil(3.5)+1 = 5 depth samples, at 0 through 40.
		int nz = (int) Math.ceil(depth / DEPTH_STEP) + 1;
		try (PrintWriter out = new PrintWriter(file))
		{
			// Header line: origin x and y, the three cell sizes, then nx, ny and nz; a reader must
			// expect this order.
			out.println(minX + " " + minY + " " + BIN + " " + BIN + " " + DEPTH_STEP + " " + nx + " " + ny + " " + nz);
			for (int i = 0; i < nx; i++)
				for (int j = 0; j < ny; j++)
				{
					double sw = 0.0, sv = 0.0;
					for (ModelState.ControlPoint p : state.points)
					{
						// Distances are measured in bins, so a point 50 away (one bin) has weight
						// 1/2, and a point on the node has weight 1.
						double dx = (minX + i * BIN - p.x) / BIN, dy = (minY + j * BIN - p.y) / BIN;
						double w = 1.0 / (1.0 + dx * dx + dy * dy);
						sw += w;
						sv += w * p.velocity;
					}
					// Every weight is positive, so with at least one point sw is above zero.
					float v = (float) (sv / sw);
					// Every depth sample of a column gets the same velocity; values are written
					// x-major, then y, then depth.
					for (int k = 0; k < nz; k++)
						out.println(v);
				}
		}
	}
}
