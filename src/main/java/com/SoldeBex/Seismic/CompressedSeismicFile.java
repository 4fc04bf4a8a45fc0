/*
 * Reads trace samples stored as signed bytes with one float scale for each block. setFileName
 * parses the header once and records whether the magic number matched. populateEnsembleWithData
 * uses that state to find each fixed-size trace record and fill the ensemble's traces in order, so
 * it does nothing until a valid file has been set.
 */
package com.SoldeBex.Seismic;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

//	A compressed trace store: a 100-byte header (int 420024, int version, float sample interval,
//	int samples per block, int block count), then per trace a float first-sample time and, per
//	block, a float scale followed by one signed byte a sample (sample = byte / scale).
public class CompressedSeismicFile implements ISeismicFile
{
	protected String	fileName		= "";
	protected boolean	valid			= false;
	protected float		sampleInterval	= 0.0f;
	/**
	 * Holds the samples in each block. setFileName replaces it with the value from the file
	 * header.
	 */
	protected int		blockLength		= 10;
	protected int		blockCount		= 0;

	public void setFileName(String name)
	{
		fileName = name;
		// The file counts as invalid until every header field has been read, so any failure or
		// magic mismatch leaves samplesPerTrace at 0.
		valid = false;
		try
		{
			RandomAccessFile raf = new RandomAccessFile(name, "r");
			ByteBuffer head = ByteBuffer.allocate(100);
			raf.readFully(head.array(), 0, 100);
			raf.close();
			// Only the magic number is checked. The version int at byte 4 is never read.
			if (head.getInt(0) != 420024) return;
			// ByteBuffer reads big-endian by default, which matches the order
			// Segy.outputCompressed writes in.
			sampleInterval = head.getFloat(8);
			blockLength = head.getInt(12);
			blockCount = head.getInt(16);
			valid = true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public int samplesPerTrace()
	{
		// Example: 10 samples per block and 101 blocks give 1010 samples.
		return valid ? blockLength * blockCount : 0;
	}

	public float sampleInterval()
	{
		return sampleInterval;
	}

	//	fills the ensemble's traces from the records index, index+1, ...
	public void populateEnsembleWithData(Ensemble ensemble, int index) throws Exception
	{
		if (!valid) return;
		// A record is the 4-byte start time followed by, for each block, a 4-byte scale and
		// blockLength bytes. With 10 and 101 that is 4 + 14 × 101 = 1418 bytes.
		int traceBytes = 4 + (4 + blockLength) * blockCount;
		ByteBuffer record = ByteBuffer.allocate(traceBytes);
		float[] samples = new float[samplesPerTrace()];
		RandomAccessFile raf = new RandomAccessFile(fileName, "r");
		try
		{
			// Integer division counts only the records that fit whole after the header, so a
			// partial last record is never read.
			long count = (raf.length() - 100) / traceBytes;
			// Stops at the ensemble's trace count or the end of the file, whichever comes first.
			// Traces past the end keep their earlier data.
			for (int i = 0; (i < ensemble.traceCount()) && (index + i < count); i++)
			{
				raf.seek(100L + (long)(index + i) * traceBytes);
				raf.readFully(record.array(), 0, traceBytes);
				// Skips the 4-byte start time, which is read last for setFirstSampleCoord.
				int pos = 4;
				for (int block = 0; block < blockCount; block++)
				{
					// A sample is the stored byte divided by its block's scale. Byte 50 with scale
					// 25 gives 2.0.
					float scale = record.getFloat(pos);
					pos += 4;
					for (int j = 0; j < blockLength; j++)
						samples[block * blockLength + j] = record.get(pos++) / scale;
				}
				// The same samples array is refilled for every record and handed to each trace.
				EnsembleTrace trace = ensemble.trace(i);
				trace.data().insertArray(samples, samples.length);
				trace.data().setSampleInterval(sampleInterval);
				// The record's leading float becomes the trace's first-sample time. It is nonzero
				// only for windowed compression.
				trace.data().setFirstSampleCoord(record.getFloat(0));
			}
		}
		finally
		{
			raf.close();
		}
	}
}
