/*
 * Holds one trace for sorting. set() copies in a trace's keys, timing and samples, scaling the
 * samples to 16-bit integers. KeyComparator orders entries, and writeTo() stores an entry at a
 * byte position the caller chooses. An entry can be reused, since set() overwrites every field;
 * writeTo() leaves bytes 28 to 39 of the row untouched.
 */
package com.BrasaLin.Data.Sort;

import com.SoldeBex.Data.FloatArrayWrapper;

import java.nio.ByteBuffer;
import java.util.Comparator;

//	One trace of a sort run: its two keys, its trace table row and its samples. Written as a row of
//	40 + 2 * samples bytes: int key @0, int second key @4, long row @8, float scale @16,
//	float sample interval @20, float first sample time @24, samples as shorts (value * scale) @40.
public class SortEntry
{
	protected int		traceValue, fileValue;
	protected long		row;
	protected float		scale, sampleInterval, firstSample;
	protected short[]	samples;
	/**
	 * Scratch copy of the trace's floats; it is replaced by a larger array when a longer trace
	 * arrives and is never shrunk.
	 */
	protected float[]	buffer;

	//	orders by the first key, then the second, then the row
	public static class KeyComparator implements Comparator<SortEntry>
	{
		@Override
		public int compare(SortEntry a, SortEntry b)
		{
			if (a.traceValue != b.traceValue) return Integer.compare(a.traceValue, b.traceValue);
			if (a.fileValue != b.fileValue) return Integer.compare(a.fileValue, b.fileValue);
			return Long.compare(a.row, b.row);
		}
	}

	public SortEntry(int samplesPerTrace)
	{
		samples = new short[samplesPerTrace];
		buffer = new float[samplesPerTrace];
	}

	public void set(int traceValue, int fileValue, long row, FloatArrayWrapper data)
	{
		this.traceValue = traceValue;
		this.fileValue = fileValue;
		this.row = row;
		sampleInterval = data.getSampleInterval();
		firstSample = data.getFirstSampleCoord_WithShifts();
		int n = Math.min(data.length(), samples.length);
		if (buffer.length < data.length()) buffer = new float[data.length()];
		data.copyToArray(buffer);
		// The floor keeps the division finite: an all-zero trace gets a huge scale and all-zero
		// samples.
		float max = 1.0e-20f;
		for (int i = 0; i < n; i++)
			max = Math.max(max, Math.abs(buffer[i]));
		// Maps the largest magnitude to 30000, inside the short range; e.g. a maximum of 0.5 gives
		// scale 60000, so a sample of 0.25 is stored as 15000.
		scale = 30000.0f / max;
		// Samples past the trace's length are zero-filled, so every entry writes the same
		// samples.length shorts.
		for (int i = 0; i < samples.length; i++)
			samples[i] = (i < n) ? (short)Math.round(scale * buffer[i]) : 0;
	}

	public void writeTo(ByteBuffer target, int position)
	{
		target.putInt(position, traceValue);
		target.putInt(position + 4, fileValue);
		target.putLong(position + 8, row);
		target.putFloat(position + 16, scale);
		target.putFloat(position + 20, sampleInterval);
		target.putFloat(position + 24, firstSample);
		for (int i = 0; i < samples.length; i++)
			target.putShort(position + 40 + 2 * i, samples[i]);
	}
}
