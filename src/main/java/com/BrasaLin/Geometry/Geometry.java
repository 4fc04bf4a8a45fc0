/*
 * Stores each trace's inline and crossline numbers and x, y coordinates in four parallel arrays,
 * and reads or writes them as a binary file. Filling runs setTraceCount first, then
 * recordTracePoint once per trace, then finish to trim the arrays to the traces actually recorded.
 * save and load use a big-endian int count followed by, for each trace, two ints and two doubles.
 */
package com.BrasaLin.Geometry;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;

/** Trace locations of a project: a count, then inline, crossline, x and y of each trace. */
public class Geometry
{
	public int[] inline = {}, crossline = {};
	public double[] x = {}, y = {};

	protected int count;

	/** Makes room for the locations of the given number of traces. */
	public void setTraceCount(long traceCount)
	{
		// The count is narrowed to int, recording restarts from slot zero, and earlier contents
		// are dropped.
		int n = (int) traceCount;
		inline = new int[n]; crossline = new int[n]; x = new double[n]; y = new double[n];
		count = 0;
	}

	public void recordTracePoint(int inline, int crossline, double x, double y)
	{
		// Each point is written at the next free slot; recording more traces than setTraceCount
		// allowed throws ArrayIndexOutOfBoundsException.
		this.inline[count] = inline; this.crossline[count] = crossline;
		this.x[count] = x; this.y[count] = y;
		count++;
	}

	/** Keeps the recorded traces only. */
	public void finish()
	{
		// For example, room for 1000 traces with 940 recorded leaves arrays of length 940.
		inline = Arrays.copyOf(inline, count); crossline = Arrays.copyOf(crossline, count);
		x = Arrays.copyOf(x, count); y = Arrays.copyOf(y, count);
	}

	public void save(String file) throws Exception
	{
		try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file))))
		{
			// The count written is inline.length, so saving before finish also writes the unfilled
			// zero slots.
			out.writeInt(inline.length);
			for (int i = 0; i < inline.length; i++)
			{
				out.writeInt(inline[i]); out.writeInt(crossline[i]);
				out.writeDouble(x[i]); out.writeDouble(y[i]);
			}
		}
	}

	public void load(String file) throws Exception
	{
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file))))
		{
			// Each record takes 24 bytes after the 4-byte count; a truncated file makes readInt or
			// readDouble throw EOFException.
			int n = in.readInt();
			inline = new int[n]; crossline = new int[n]; x = new double[n]; y = new double[n];
			for (int i = 0; i < n; i++)
			{
				inline[i] = in.readInt(); crossline[i] = in.readInt();
				x[i] = in.readDouble(); y[i] = in.readDouble();
			}
		}
	}
}
