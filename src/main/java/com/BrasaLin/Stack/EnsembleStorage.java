/*
 * Saves one ensemble's trace samples to a binary file and reads them back. Both write() and read()
 * follow the same layout, so the two must change together. Header values are lost on a round trip.
 * The frame width, frequency and spectrum size are stored, but read() skips them.
 */
package com.BrasaLin.Stack;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Ensembles in a binary file: MAGIC, frame width, frequency, spectrum size and trace count, then each
 * trace's sample interval, first sample time, sample count and samples. Header values are not kept.
 */
public class EnsembleStorage
{
	/**
	 * read() checks this leading integer before reading anything else.
	 */
	public static final int MAGIC = 0x45535431;

	public void write(String path, Ensemble e, float frameWidth, float frequency, int spectrumSize) throws Exception
	{
		try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(path))))
		{
			out.writeInt(MAGIC);
			out.writeFloat(frameWidth);
			out.writeFloat(frequency);
			out.writeInt(spectrumSize);
			out.writeInt(e.traceCount());
			for (int i = 0; i < e.traceCount(); i++)
			{
				EnsembleTrace t = e.trace(i);
				float[] s = new float[t.data().length()];
				t.data().copyToArray(s);
				out.writeFloat(t.data().getSampleInterval());
				// The first sample time is saved with its shifts applied. read() restores it as a
				// plain first time, so the shifts end up folded into it.
				out.writeFloat(t.data().getFirstSampleCoord_WithShifts());
				out.writeInt(s.length);
				for (float v : s)
					out.writeFloat(v);
			}
		}
	}

	/** Reads the file's ensemble (its frame width, frequency and spectrum size are skipped). */
	public Ensemble read(String path) throws Exception
	{
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(path))))
		{
			if (in.readInt() != MAGIC)
				throw new Exception("Not an ensemble file: " + path);
			// Skips 12 bytes: two 4-byte floats (frame width and frequency) and one 4-byte int
			// (spectrum size).
			in.skipBytes(12);
			Ensemble e = new Ensemble();
			for (int n = in.readInt(); n > 0; n--)
			{
				EnsembleTrace t = e.addTrace();
				float interval = in.readFloat(), first = in.readFloat();
				float[] s = new float[in.readInt()];
				for (int k = 0; k < s.length; k++)
					s[k] = in.readFloat();
				// The samples are inserted before the interval and start time are set, so those
				// two settings apply to the new data.
				t.data().insertArray(s, s.length);
				t.data().setSampleInterval(interval);
				t.data().setFirstSampleCoord(first);
			}
			return e;
		}
	}
}
