/*
 * run() groups the shared context's control points by exact depth in a sorted map, then copies the
 * groups into a VelocityModel, deepest first. The model and the ready flag are set only when at
 * least one point exists.
 */
package com.BrasaLin.Windows.Refraction.Tomography.VNS;

import java.util.TreeMap;

import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.ModelState;
import com.BrasaLin.Refraction.Tomography.VNS.VelocityModel;
import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * Layered (VNS) velocity model from the interactive model's control points: one layer per control-point depth,
 * its top at that depth and its velocity the mean velocity of the points there.
 */
public class VnsInversion
{
	public enum Mode { InteractivePicks }

	public boolean ready;
	protected final Mode mode;
	protected VelocityModel model;

	public VnsInversion(Mode mode)
	{
		this.mode = mode;
	}

	public VelocityModel getModel()
	{
		return model;
	}

	public void run()
	{
		ready = false;
		try
		{
			ModelState state = RefractionContext.getInstance().getModel();
			TreeMap<Double, double[]> layers = new TreeMap<>();	// depth -> velocity sum, count
			for (ModelState.ControlPoint p : state.points)
			{
				// Keys are exact doubles, so 10.0 and 10.0001 make separate layers.
				double[] s = layers.computeIfAbsent(p.depth, d -> new double[2]);
				s[0] += p.velocity;
				s[1]++;
			}
			// With no points, ready stays false and any earlier model is kept.
			if (layers.isEmpty())
				return;
			VelocityModel m = new VelocityModel();
			m.model = new float[layers.size()];
			m.tops = new float[layers.size()];
			int i = 0;
			// Descending keys put the deepest layer at index 0: depths 0, 20 and 50 give tops 50,
			// 20 and 0.
			for (double depth : layers.descendingKeySet())
			{
				double[] s = layers.get(depth);
				m.tops[i] = (float) depth;
				// The layer velocity is the mean: points of 1500 and 1700 at one depth give 1600.
				m.model[i++] = (float) (s[0] / s[1]);
			}
			model = m;
			ready = true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
