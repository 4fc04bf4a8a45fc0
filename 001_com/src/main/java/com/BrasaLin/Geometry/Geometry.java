package com.BrasaLin.Geometry;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;

/** Trace locations of a project: a count, then inline, crossline, x and y of each trace. */
public class Geometry
{
	public int[] inline = {}, crossline = {};
	public double[] x = {}, y = {};

	public void load(String file) throws Exception
	{
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file))))
		{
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
