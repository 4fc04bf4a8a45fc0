/*
 * Writes gathers to a binary file in a fixed order. Call writeHeader() once, then writeEnsemble()
 * for each gather, then close(). DataOutputStream writes big-endian values, and every trace is
 * written as exactly sampleCount floats.
 */
package com.BrasaLin.Seismic.XtGeo;

import com.SoldeBex.Ensemble.Ensemble;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;

//	Writes gathers to a big-endian binary file: a header (sample count, two texts, gather count),
//	then for each gather its id, two values, its trace count and sampleCount floats a trace.
public class XtGeoWriter
{
	protected DataOutputStream	out;
	protected int				sampleCount;

	public XtGeoWriter(String fileName, int sampleCount) throws Exception
	{
		this.sampleCount = sampleCount;
		// The stream is buffered, so nothing is sure to reach the file until close() runs.
		out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(fileName)));
	}

	public void writeHeader(String name, String type, int gatherCount) throws Exception
	{
		out.writeInt(sampleCount);
		// writeUTF stores a two-byte length followed by modified UTF-8 bytes.
		out.writeUTF(name);
		out.writeUTF(type);
		out.writeInt(gatherCount);
	}

	public void writeEnsemble(Ensemble ensemble, int id, int first, int second) throws Exception
	{
		out.writeInt(id);
		out.writeInt(first);
		out.writeInt(second);
		out.writeInt(ensemble.traceCount());
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			// The buffer is at least sampleCount long. A shorter trace is padded with zeros, and
			// only the first sampleCount samples of a longer trace are written.
			float[] samples = new float[Math.max(sampleCount, ensemble.trace(t).data().length())];
			ensemble.trace(t).data().copyToArray(samples);
			for (int i = 0; i < sampleCount; i++)
				out.writeFloat(samples[i]);
		}
	}

	public void close() throws Exception
	{
		out.close();
	}
}
