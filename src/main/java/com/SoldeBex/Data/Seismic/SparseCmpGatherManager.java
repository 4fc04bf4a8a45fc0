/*
 * Bins traces by source-receiver midpoint onto the nodes of a square grid and keeps one binary
 * gather file for each node. The constructor scans the folder for gather files and records their
 * node positions. prepare sets the grid spacing and bin radius, append collects qualifying traces
 * into in-memory gathers keyed by node, flush merges them into the files, and selectNearestCMP
 * loads the file nearest a point. The lists files and locations stay index-aligned, and read
 * expects exactly the layout that write produces.
 */
package com.SoldeBex.Data.Seismic;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.geom.Point2D;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Sparse CMP gathers: the traces whose source-receiver midpoint falls close to the nodes of a
 * coarse grid (spacing lineSpacing, origin gridOriginX/Y) are gathered per node, one file a node
 * in the manager's folder. A trace counts for a node within binFactor * lineSpacing / 2 of it.
 */
public class SparseCmpGatherManager
{
	protected static final int MAGIC = 7730451;
	protected static final String SUFFIX = ".cmp";

	public double maxSpacingAllowed = 100000.0;
	public double gridOriginX, gridOriginY;
	/** The position of the gather selectNearestCMP chose. */
	public double cmpX, cmpY;
	/** The gather positions, one for each gather file. */
	public ArrayList<Point2D.Double> locations = new ArrayList<>();

	protected String folder;
	protected double lineSpacing = 1000.0, binRadius = 100.0;
	protected ArrayList<File> files = new ArrayList<>();
	protected LinkedHashMap<String, Ensemble> pending = new LinkedHashMap<>();
	protected LinkedHashMap<String, Point2D.Double> pendingLocations = new LinkedHashMap<>();

	/** Opens the gathers kept in the folder. */
	public SparseCmpGatherManager(String folder)
	{
		this.folder = folder;
		// Only files with the suffix are opened. Each must start with MAGIC followed by its node
		// position, so only that header is read here and the traces are read later.
		File[] list = new File(folder).listFiles((dir, name) -> name.endsWith(SUFFIX));
		for (int i = 0; list != null && i < list.length; i++)
		{
			try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(list[i]))))
			{
				if (in.readInt() != MAGIC)
					continue;
				locations.add(new Point2D.Double(in.readDouble(), in.readDouble()));
				files.add(list[i]);
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}
	}

	/**
	 * binRadius is half of binFactor times the spacing: a spacing of 1000 and a factor of 0.2 give
	 * a radius of 100, which matches the defaults.
	 */
	public void prepare(double lineSpacing, double binFactor)
	{
		this.lineSpacing = lineSpacing;
		this.binRadius = 0.5 * binFactor * lineSpacing;
	}

	public int size()
	{
		return files.size();
	}

	public boolean valid()
	{
		return folder != null && new File(folder).isDirectory();
	}

	/** Adds copies of the ensemble's traces that lie near a grid node to that node's gather. */
	public void append(Ensemble ensemble)
	{
		EnsembleHeaderDictionary d = ensemble.dictionary();
		int sx = d.getEntryIndex(Tools_Ensemble.GROUP, Tools_Ensemble.SOURCE_X), sy = d.getEntryIndex(Tools_Ensemble.GROUP, Tools_Ensemble.SOURCE_Y);
		int rx = d.getEntryIndex(Tools_Ensemble.GROUP, Tools_Ensemble.RECEIVER_X), ry = d.getEntryIndex(Tools_Ensemble.GROUP, Tools_Ensemble.RECEIVER_Y);
		// Without all four coordinate entries no midpoint can be formed, so the whole ensemble is
		// ignored.
		if (sx < 0 || sy < 0 || rx < 0 || ry < 0)
			return;
		for (int i = 0; i < ensemble.traceCount(); i++)
		{
			Column_Abstract h = ensemble.trace(i).header();
			double dx = h.getDouble(rx) - h.getDouble(sx), dy = h.getDouble(ry) - h.getDouble(sy);
			double mx = 0.5 * (h.getDouble(sx) + h.getDouble(rx)), my = 0.5 * (h.getDouble(sy) + h.getDouble(ry));
			// Rounds the midpoint to the nearest grid node. For example, origin 0, spacing 1000
			// and midpoint (1080, 2030) give ix 1, iy 2 and node (1000, 2000) at a distance of
			// about 85.4, which is kept under radius 100 with key 1_2.
			long ix = Math.round((mx - gridOriginX) / lineSpacing), iy = Math.round((my - gridOriginY) / lineSpacing);
			Point2D.Double node = new Point2D.Double(gridOriginX + ix * lineSpacing, gridOriginY + iy * lineSpacing);
			// Traces whose source-receiver offset exceeds maxSpacingAllowed are dropped, as well
			// as those too far from their node.
			if (Math.sqrt(dx * dx + dy * dy) > maxSpacingAllowed || node.distance(mx, my) > binRadius)
				continue;
			String key = ix + "_" + iy;
			Ensemble gather = pending.get(key);
			if (gather == null)
			{
				// Each new gather gets its own copy of the source dictionary, so the copied
				// headers keep the source layout.
				gather = new Ensemble(d.createExactCopy());
				pending.put(key, gather);
				pendingLocations.put(key, node);
			}
			ensemble.trace(i).copyTo(gather.addTrace(), d);
		}
	}

	/** Writes the gathered traces to the gather files (appending to existing ones). */
	public void flush(boolean clear)
	{
		// Pending gathers are cleared only when clear is true; otherwise a later flush merges the
		// same traces into the files again.
		for (String key : pending.keySet())
		{
			try
			{
				File file = new File(folder, key + SUFFIX);
				Ensemble gather = pending.get(key);
				// An existing file is read back whole, the new traces are appended after its own,
				// and the file is rewritten. A new file is registered in files and locations so
				// selectNearestCMP can find it.
				if (file.isFile())
				{
					Ensemble old = new Ensemble();
					read(file, old);
					for (int i = 0; i < gather.traceCount(); i++)
						gather.trace(i).copyTo(old.addTrace(), gather.dictionary());
					gather = old;
				}
				else
				{
					files.add(file);
					locations.add(pendingLocations.get(key));
				}
				write(file, pendingLocations.get(key), gather);
			}
			catch (Exception e)
			{
				// A failing node is reported and the loop goes on with the next one.
				ExceptionMonitor.add(e);
			}
		}
		if (clear)
		{
			pending.clear();
			pendingLocations.clear();
		}
	}

	/** Loads the gather nearest to (x, y) into the ensemble and sets cmpX, cmpY. */
	public void selectNearestCMP(double x, double y, Ensemble ensemble)
	{
		// Linear search by Euclidean distance, where ties keep the earlier gather. With no
		// gathers, cmpX, cmpY and the ensemble are left untouched.
		int best = -1;
		for (int i = 0; i < locations.size(); i++)
			if (best < 0 || locations.get(i).distance(x, y) < locations.get(best).distance(x, y))
				best = i;
		if (best < 0)
			return;
		cmpX = locations.get(best).x;
		cmpY = locations.get(best).y;
		try
		{
			read(files.get(best), ensemble);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void write(File file, Point2D.Double location, Ensemble gather) throws Exception
	{
		// Layout: MAGIC, node x and y, entry count, then each entry's group, name and type name,
		// then the trace count. Each trace follows as its header values as doubles, sample
		// interval, first sample coordinate, sample count and the samples.
		try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file))))
		{
			out.writeInt(MAGIC);
			out.writeDouble(location.x);
			out.writeDouble(location.y);
			EnsembleHeaderDictionary d = gather.dictionary();
			out.writeInt(d.size());
			for (int i = 0; i < d.size(); i++)
			{
				writeString(out, d.getEntry(i).group);
				writeString(out, d.getEntry(i).name);
				out.writeUTF(d.getEntry(i).type.name());
			}
			out.writeInt(gather.traceCount());
			for (int t = 0; t < gather.traceCount(); t++)
			{
				EnsembleTrace trace = gather.trace(t);
				// Every header entry is written as a double, whatever its type.
				for (int i = 0; i < d.size(); i++)
					out.writeDouble(trace.header().getDouble(i));
				FloatArrayWrapper data = trace.data();
				float[] samples = new float[data.length()];
				data.copyToArray(samples);
				out.writeFloat(data.getSampleInterval());
				out.writeFloat(data.getFirstSampleCoord_WithShifts());
				out.writeInt(samples.length);
				for (float s : samples)
					out.writeFloat(s);
			}
		}
	}

	protected void read(File file, Ensemble ensemble) throws Exception
	{
		// Existing traces are cleared first, so the ensemble holds only this file's gather.
		ensemble.clearTraces(true);
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file))))
		{
			// MAGIC and the node position were taken in the constructor, so they are skipped here.
			in.readInt();
			in.readDouble();
			in.readDouble();
			int entries = in.readInt();
			for (int i = 0; i < entries; i++)
				ensemble.dictionary().addEntry(readString(in), readString(in), DataType.valueOf(in.readUTF()));
			int traces = in.readInt();
			for (int t = 0; t < traces; t++)
			{
				EnsembleTrace trace = ensemble.addTrace();
				// Header values go to positions 0 to entries - 1, the order in which the entries
				// were added above.
				for (int i = 0; i < entries; i++)
					trace.header().putDouble(i, in.readDouble());
				trace.data().setSampleInterval(in.readFloat());
				trace.data().setFirstSampleCoord(in.readFloat());
				float[] samples = new float[in.readInt()];
				for (int i = 0; i < samples.length; i++)
					samples[i] = in.readFloat();
				trace.data().insertArray(samples, samples.length);
			}
		}
	}

	protected static void writeString(DataOutputStream out, String s) throws Exception
	{
		// A presence flag precedes the text, and null is written as an empty string, so readString
		// always finds a UTF field and can restore null.
		out.writeBoolean(s != null);
		out.writeUTF(s == null ? "" : s);
	}

	protected static String readString(DataInputStream in) throws Exception
	{
		boolean present = in.readBoolean();
		// The UTF field is read even when the flag says absent, to stay in step with writeString.
		String s = in.readUTF();
		return present ? s : null;
	}
}
