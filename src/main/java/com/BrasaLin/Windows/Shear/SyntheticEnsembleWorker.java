package com.BrasaLin.Windows.Shear;

import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleGraph;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;

import javax.swing.JProgressBar;

/**
 * The model of ShearAnalysisPanel: three component files (vertical, two horizontals) with the same traces,
 * read in bins, run through the processing sequence, and rotated: the horizontals by angle 1 about the
 * vertical axis, then the vertical and the first rotated horizontal by angle 2.
 */
public class SyntheticEnsembleWorker
{
	/** The traces of one component. */
	public static class ComponentSet
	{
		public Ensemble ensemble = new Ensemble();
	}

	public ComponentSet firstSet = new ComponentSet(), secondSet = new ComponentSet(), thirdSet = new ComponentSet();
	public Segy firstFile = new Segy(), secondFile = new Segy(), thirdFile = new Segy(), fourthFile = new Segy();
	public EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Interactive);
	public boolean valid;
	public double angle1Radians, angle2Radians;
	public String outputPath;

	/** Reads binCount traces from trace number traceIndex (from 1) of each file, rotated, into the sets, and redraws the graph showing them. */
	public void run(EnsembleGraph graph, int traceIndex, int binCount) throws Exception
	{
		read(traceIndex - 1, binCount);
		graph.redraw();
	}

	/** Writes all traces, rotated, to outputPath + "_1/_2/_3.sgy", one file a component. */
	public void run(JProgressBar progress) throws Exception
	{
		if (!valid) return;
		Segy_Exporter[] out = new Segy_Exporter[3];
		for (int c = 0; c < 3; c++)
		{
			out[c] = new Segy_Exporter();
			out[c].fileName = outputPath + "_" + (c + 1) + ".sgy";
			out[c].headerFile = firstFile.fileName();
			out[c].prepareFile();
		}
		int count = (int) firstFile.traceCount(), bin = 500;
		progress.setMaximum(count);
		for (int first = 0; first < count; first += bin)
		{
			read(first, Math.min(bin, count - first));
			out[0].appendEnsemble(firstSet.ensemble, false);
			out[1].appendEnsemble(secondSet.ensemble, false);
			out[2].appendEnsemble(thirdSet.ensemble, false);
			progress.setValue(first);
		}
		progress.setValue(count);
	}

	protected void read(int first, int count) throws Exception
	{
		Ensemble[] sets = { firstSet.ensemble, secondSet.ensemble, thirdSet.ensemble };
		Segy[] files = { firstFile, secondFile, thirdFile };
		for (int c = 0; c < 3; c++)
		{
			sets[c].clearTraces(false);
			files[c].populateEnsemble(sets[c], first, count, true, true);
			Ensemble processed = sequence.work(sets[c]);
			if (processed != null && processed != sets[c]) processed.copyToOtherEnsemble(sets[c]);
		}
		for (int t = 0; t < Math.min(sets[0].traceCount(), Math.min(sets[1].traceCount(), sets[2].traceCount())); t++)
		{
			float[] v = samples(sets[0], t), h1 = samples(sets[1], t), h2 = samples(sets[2], t);
			rotate(v, h1, h2, angle1Radians, angle2Radians);
			sets[0].trace(t).data().insertArray(v, v.length);
			sets[1].trace(t).data().insertArray(h1, h1.length);
			sets[2].trace(t).data().insertArray(h2, h2.length);
		}
	}

	protected static float[] samples(Ensemble e, int t)
	{
		float[] s = new float[e.trace(t).data().length()];
		e.trace(t).data().copyToArray(s);
		return s;
	}

	/** Rotates the horizontals h1,h2 by a about the vertical, then v and the new h1 by b. */
	public static void rotate(float[] v, float[] h1, float[] h2, double a, double b)
	{
		double ca = Math.cos(a), sa = Math.sin(a), cb = Math.cos(b), sb = Math.sin(b);
		for (int i = 0; i < Math.min(v.length, Math.min(h1.length, h2.length)); i++)
		{
			double r = ca * h1[i] + sa * h2[i], t = -sa * h1[i] + ca * h2[i];
			double z = cb * v[i] + sb * r;
			r = -sb * v[i] + cb * r;
			v[i] = (float) z;
			h1[i] = (float) r;
			h2[i] = (float) t;
		}
	}
}
