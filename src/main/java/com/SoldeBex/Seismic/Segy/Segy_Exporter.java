/*
 * Writes ensembles to a SEG-Y file. prepareFile builds and writes the 3600-byte header, and each
 * appendEnsemble call appends traces to the end of the file. Trace header values come from the
 * ensemble's entries that match dictionary entries, scaled back by each entry's factor. written
 * counts traces across calls, numbering the trace sequence fields and deciding whether a header
 * rewrite truncates the file.
 */
package com.SoldeBex.Seismic.Segy;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.Arrays;

//	Writes ensembles to a big-endian SEG-Y file of IEEE float samples. The 3200-byte text header
//	is taken from headerFile when that is a SEG-Y file; trace header values are written for the
//	dictionary entries the ensemble has.
public class Segy_Exporter
{
	public String			fileName		= "";
	public String			headerFile		= "";
	public float			sampleInterval	= 0.0f;	//	milliseconds
	/**
	 * 0 means the first ensemble appended decides the sample count and interval.
	 */
	public int				sampleCount		= 0;
	public float			scaleFactor		= 1.0f;
	/**
	 * Traces are written to the file in groups of this many. Values below 1 are treated as 1.
	 */
	public int				traceCount		= 500;	//	traces a write
	public Segy_Dictionary	dictionary		= new Segy_Dictionary();

	protected Segy_FileHeader	header		= new Segy_FileHeader();
	protected byte[]			fileHeader	= new byte[3600];
	/**
	 * Stays 0 until traces are written. While it is 0, writeFileHeader truncates the file.
	 */
	protected long				written		= 0;

	public void setUnits(boolean feet)
	{
		// SEG-Y measurement system code: 1 for meters, 2 for feet.
		header.units = feet ? 2 : 1;
	}

	public void prepareFile()
	{
		try
		{
			if (fileName.isEmpty()) fileName = dictionary.getFileName();	//	unnamed: the file the dictionary names
			// Fills the text header with 0x40, the EBCDIC space, for the case where no header file
			// is given.
			Arrays.fill(fileHeader, 0, 3200, (byte)0x40);
			Segy source = new Segy();
			if ((headerFile != null) && !headerFile.isEmpty()) source.setFileName(headerFile);
			// A header file that cannot be read leaves the blank text header in place.
			if (source.isFileOK()) System.arraycopy(source.fileHeader, 0, fileHeader, 0, 3200);
			written = 0;
			writeFileHeader();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void writeFileHeader() throws Exception
	{
		header.byteOrder = java.nio.ByteOrder.BIG_ENDIAN;
		header.format = 5;
		// Milliseconds become microseconds for the header: 2.0 becomes 2000.
		header.sampleInterval = Math.round(sampleInterval * 1000.0f);
		header.samplesPerTrace = sampleCount;
		header.write(fileHeader, 3200);
		RandomAccessFile raf = new RandomAccessFile(fileName, "rw");
		// Truncates only before any trace is written, so rewriting the header later keeps the
		// traces after it.
		if (written == 0) raf.setLength(0);
		raf.write(fileHeader, 0, 3600);
		raf.close();
	}

	public void appendEnsemble(Ensemble ensemble)
	{
		appendEnsemble(ensemble, true);
	}

	//	normalize: each trace is divided by its largest amplitude before the scale factor
	public void appendEnsemble(Ensemble ensemble, boolean normalize)
	{
		try
		{
			if (ensemble.traceCount() < 1) return;
			// The first ensemble sets the trace length and interval, and the header is rewritten
			// to match.
			if (sampleCount <= 0)
			{
				sampleCount = ensemble.trace(0).data().length();
				sampleInterval = ensemble.trace(0).data().getSampleInterval();
				writeFileHeader();
			}
			EnsembleHeaderDictionary d = ensemble.dictionary();
			int n = dictionary.entries.size();
			int[] indexes = new int[n];
			for (int k = 0; k < n; k++)
			{
				Segy_Dictionary.Entry e = dictionary.entries.get(k);
				// Maps each dictionary entry to the ensemble's header index, or −1 when the
				// ensemble lacks it, so the trace loop does no name lookups.
				indexes[k] = d.containsEntry(e.group, e.name) ? d.getEntryIndex(e.group, e.name) : -1;
			}
			// Every sample is a 4-byte IEEE float (format 5), after the 240-byte trace header.
			int bytesPerTrace = 240 + 4 * sampleCount;
			int chunk = Math.max(1, traceCount);
			ByteBuffer buffer = ByteBuffer.allocate(bytesPerTrace * chunk);
			float[] samples = new float[sampleCount];
			RandomAccessFile raf = new RandomAccessFile(fileName, "rw");
			// Traces are always appended after whatever the file already holds.
			raf.seek(raf.length());
			int inBuffer = 0;
			for (int t = 0; t < ensemble.traceCount(); t++)
			{
				int pos = inBuffer * bytesPerTrace;
				// The chunk buffer is reused, so each trace's slot is zeroed to clear the previous
				// trace's bytes.
				Arrays.fill(buffer.array(), pos, pos + bytesPerTrace, (byte)0);
				// Incremented first, so numbering starts at 1 and continues across appendEnsemble
				// calls.
				written++;
				buffer.putInt(pos, (int)written);
				buffer.putInt(pos + 4, (int)written);
				// Sample count and interval go to bytes 114 and 116. A dictionary entry at those
				// offsets is written later and overrides them.
				buffer.putShort(pos + 114, (short)sampleCount);
				buffer.putShort(pos + 116, (short)header.sampleInterval);
				Column_Abstract values = ensemble.trace(t).header();
				for (int k = 0; k < n; k++)
				{
					if (indexes[k] < 0) continue;
					Segy_Dictionary.Entry e = dictionary.entries.get(k);
					// Long entries are read as longs so large integers keep their exact value.
					double value = (e.stored == DataType.Long) ? values.getLong(indexes[k]) : values.getDouble(indexes[k]);
					// Dividing by factor undoes the multiplication in fillTraceHeader.
					Segy_Dictionary.writeValue(buffer, pos + e.byteOffset, e.file, value / e.factor);
				}
				Arrays.fill(samples, 0.0f);
				float[] data = new float[ensemble.trace(t).data().length()];
				ensemble.trace(t).data().copyToArray(data);
				// Longer traces are cut to sampleCount. Shorter ones keep the zeros left by the
				// fill above.
				System.arraycopy(data, 0, samples, 0, Math.min(data.length, sampleCount));
				float scale = scaleFactor;
				// Example: peak 4 with scaleFactor 1 gives scale 0.25, so samples are written
				// within ±1. An all-zero trace keeps scaleFactor.
				if (normalize)
				{
					float max = 0.0f;
					for (float s : samples) max = Math.max(max, Math.abs(s));
					if (max > 0.0f) scale /= max;
				}
				for (int i = 0; i < sampleCount; i++)
					buffer.putFloat(pos + 240 + 4 * i, scale * samples[i]);
				// A full buffer is written out and refilling starts from slot 0.
				if (++inBuffer == chunk)
				{
					raf.write(buffer.array(), 0, inBuffer * bytesPerTrace);
					inBuffer = 0;
				}
			}
			// Writes the traces left in a partly filled buffer. When none are left, nothing is
			// written.
			raf.write(buffer.array(), 0, inBuffer * bytesPerTrace);
			raf.close();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
