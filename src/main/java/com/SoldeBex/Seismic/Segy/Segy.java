/*
 * Reads and rewrites SEG-Y files and reports changes to listeners. setFileName parses the
 * 3600-byte file header into fileHeader and header, and sets traceCount and fileOK. All trace
 * access then seeks to 3600 plus index × bytesPerTrace through readTrace, and readSamples decodes
 * samples in the header's byte order. The populate methods store each trace's file index in the
 * ensemble so later data loads can find it. The output methods reuse fileHeader and the same trace
 * loop to write filtered or compressed copies.
 */
package com.SoldeBex.Seismic.Segy;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Seismic.ISeismicFile;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

//	A SEG-Y file: a 3200-byte text header, a 400-byte binary header, then traces of a 240-byte
//	header and the samples (IBM float, 4-byte int, 2-byte int, IEEE float or 1-byte int) in
//	either byte order.
public class Segy implements ISeismicFile
{
	/**
	 * When false, populateEnsembleWithData returns at once. populateEnsemble still loads data when
	 * asked.
	 */
	public boolean loadTraceData = true;

	protected String				fileName	= "";
	protected boolean				fileOK		= false;
	protected long					traceCount	= 0;
	/**
	 * Keeps the text and binary headers from the last setFileName. Filtered copies, in-place edits
	 * and Segy_Exporter reuse these bytes.
	 */
	protected byte[]				fileHeader	= new byte[3600];
	protected Segy_FileHeader		header		= new Segy_FileHeader();
	protected Segy_Dictionary		dictionary	= null;
	protected GenericObjectListener	listeners	= new GenericObjectListener();

	//	the entry that keeps each trace's index in the file
	protected static final String	TRACE_GROUP	= "SEGY";
	/**
	 * populateEnsemble stores each trace's position in the file under this entry, and
	 * populateEnsembleWithData reads it back to reload the samples.
	 */
	protected static final String	TRACE_INDEX	= "FILE_TRACE_INDEX";

	public static float ibmToFloat(int bits)
	{
		// An IBM float has a sign bit, a 7-bit base-16 exponent biased by 64 and a 24-bit
		// fraction. A zero fraction means 0 whatever the other bits are.
		int fraction = bits & 0x00ffffff;
		if (fraction == 0) return 0.0f;
		int exponent = ((bits >>> 24) & 0x7f) - 64;
		// Example: 0x41100000 has exponent 65 − 64 = 1 and fraction 0x100000 / 2^24 = 0.0625, so
		// 0.0625 × 16 = 1.0.
		double value = fraction / 16777216.0 * Math.pow(16.0, exponent);
		return (float)(bits < 0 ? -value : value);
	}

	public static int floatToIbm(float f)
	{
		if (f == 0.0f) return 0;
		int sign = (f < 0) ? 0x80000000 : 0;
		double a = Math.abs((double)f);
		int exponent = 64;
		// Scales a into [1/16, 1), moving the exponent one step for each factor of 16.
		while (a >= 1.0) { a /= 16.0; exponent++; }
		while (a < 0.0625) { a *= 16.0; exponent--; }
		// Example: 1.0 scales to 0.0625 with exponent 65, and the fraction rounds to 0x100000,
		// giving 0x41100000.
		long fraction = Math.round(a * 16777216.0);
		// Rounding can reach 2^24. Shifting four bits and raising the exponent keeps the fraction
		// within 24 bits.
		if (fraction >= 16777216L) { fraction >>= 4; exponent++; }
		return sign | (exponent << 24) | (int)fraction;
	}

	public GenericObjectListener getListenerController()
	{
		return listeners;
	}

	public void setFileName(String name)
	{
		fileName = name;
		fileOK = false;
		traceCount = 0;
		try
		{
			File file = new File(name);
			// Anything shorter than the two headers is rejected before it is read.
			if (file.isFile() && (file.length() >= 3600L))
			{
				RandomAccessFile raf = new RandomAccessFile(file, "r");
				raf.readFully(fileHeader, 0, 3600);
				raf.close();
				// The binary header starts after the 3200-byte text header.
				if (header.read(fileHeader, 3200))
				{
					// Integer division drops a partial trailing trace. A 3600-byte file gives 0
					// traces, which leaves fileOK false.
					traceCount = (file.length() - 3600L) / header.bytesPerTrace;
					fileOK = traceCount > 0;
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		// Listeners are told on failure as well, so they can react to a file that turned invalid.
		listeners.broadcast(this, null);
	}

	public boolean isFileOK()
	{
		return fileOK;
	}

	public String fileName()
	{
		return fileName;
	}

	public long traceCount()
	{
		return traceCount;
	}

	public int bytesPerTrace()
	{
		return header.bytesPerTrace;
	}

	public int samplesPerTrace()
	{
		return header.samplesPerTrace;
	}

	//	milliseconds
	public float sampleInterval()
	{
		// The header keeps microseconds: 2000 becomes 2.0 ms.
		return header.sampleInterval / 1000.0f;
	}

	public Segy_FileHeader binaryHeader()
	{
		return header;
	}

	/**
	 * Returns copies, so callers cannot change the stored header.
	 */
	public byte[] ebcdicBytes()
	{
		byte[] bytes = new byte[3200];
		System.arraycopy(fileHeader, 0, bytes, 0, 3200);
		return bytes;
	}

	public byte[] headerBytes()
	{
		byte[] bytes = new byte[400];
		System.arraycopy(fileHeader, 3200, bytes, 0, 400);
		return bytes;
	}

	public void setSegyDictionary(Segy_Dictionary d)
	{
		dictionary = d;
	}

	//	reads the samples of the trace that starts at pos into samples
	protected void readSamples(ByteBuffer buffer, int pos, float[] samples)
	{
		int n = header.samplesPerTrace;
		// pos is the start of the trace. The samples follow its 240-byte header.
		pos += 240;
		// Format codes: 1 is IBM float, 2 is a 4-byte int, 3 is a 2-byte int and 8 is a 1-byte
		// int. Every other code, such as 5, is read as an IEEE float.
		switch (header.format)
		{
			case 1: for (int i = 0; i < n; i++) samples[i] = ibmToFloat(buffer.getInt(pos + 4 * i)); break;
			case 2: for (int i = 0; i < n; i++) samples[i] = buffer.getInt(pos + 4 * i); break;
			case 3: for (int i = 0; i < n; i++) samples[i] = buffer.getShort(pos + 2 * i); break;
			case 8: for (int i = 0; i < n; i++) samples[i] = buffer.get(pos + i); break;
			default: for (int i = 0; i < n; i++) samples[i] = buffer.getFloat(pos + 4 * i); break;
		}
	}

	protected ByteBuffer readTrace(RandomAccessFile raf, long index, ByteBuffer buffer) throws Exception
	{
		// The buffer must hold at least bytesPerTrace bytes. Its position is not used because
		// every read is absolute.
		raf.seek(3600L + index * header.bytesPerTrace);
		raf.readFully(buffer.array(), 0, header.bytesPerTrace);
		return buffer;
	}

	//	adds a trace to the ensemble for each index below traceCount(); headers through the
	//	dictionary, samples when loadData is set
	public void populateEnsemble(Ensemble ensemble, long[] traceIndexes, int count, boolean loadHeaders, boolean loadData) throws Exception
	{
		if (!fileOK) return;
		// Header entries are added to the ensemble's dictionary before any trace is read, so
		// fillTraceHeader has indexes to write to.
		if (loadHeaders && (dictionary != null)) dictionary.prepareSeismicHeaderDictionary(ensemble.dictionary());
		// Added even when headers are not loaded, so every trace records where it came from.
		int indexEntry = ensemble.dictionary().addEntry(TRACE_GROUP, TRACE_INDEX, DataType.Long);
		// The buffer takes the file's byte order, and every header and sample read depends on it.
		ByteBuffer buffer = ByteBuffer.allocate(header.bytesPerTrace).order(header.byteOrder);
		float[] samples = new float[header.samplesPerTrace];
		RandomAccessFile raf = new RandomAccessFile(fileName, "r");
		try
		{
			for (int i = 0; i < count; i++)
			{
				// Indexes outside the file are skipped without adding a trace, so the ensemble can
				// grow by fewer than count traces. traceIndexes must hold at least count values.
				if ((traceIndexes[i] < 0) || (traceIndexes[i] >= traceCount)) continue;
				readTrace(raf, traceIndexes[i], buffer);
				EnsembleTrace trace = ensemble.addTrace();
				if (loadHeaders && (dictionary != null)) dictionary.fillTraceHeader(buffer, 0, trace.header());
				trace.header().putLong(indexEntry, traceIndexes[i]);
				if (loadData) setData(trace, buffer, samples);
			}
		}
		finally
		{
			raf.close();
		}
	}

	/**
	 * Example: firstTrace 10 and count 3 read traces 10, 11 and 12. Indexes past the end are
	 * skipped by the called method.
	 */
	public void populateEnsemble(Ensemble ensemble, int firstTrace, int count, boolean loadHeaders, boolean loadData) throws Exception
	{
		long[] indexes = new long[count];
		for (int i = 0; i < count; i++)
			indexes[i] = firstTrace + i;
		populateEnsemble(ensemble, indexes, count, loadHeaders, loadData);
	}

	protected void setData(EnsembleTrace trace, ByteBuffer buffer, float[] samples)
	{
		readSamples(buffer, 0, samples);
		trace.data().insertArray(samples, samples.length);
		trace.data().setSampleInterval(sampleInterval());
		// SEG-Y traces are placed at time zero. Only compressed files carry a start time.
		trace.data().setFirstSampleCoord(0.0f);
	}

	//	loads the samples of the ensemble's traces from their file trace index (or from index on)
	public void populateEnsembleWithData(Ensemble ensemble, int index) throws Exception
	{
		if (!fileOK || !loadTraceData) return;
		// −1 means the ensemble has no stored indexes, so traces are taken in order from index.
		int indexEntry = -1;
		if (ensemble.dictionary().containsEntry(TRACE_GROUP, TRACE_INDEX)) indexEntry = ensemble.dictionary().getEntryIndex(TRACE_GROUP, TRACE_INDEX);
		ByteBuffer buffer = ByteBuffer.allocate(header.bytesPerTrace).order(header.byteOrder);
		float[] samples = new float[header.samplesPerTrace];
		RandomAccessFile raf = new RandomAccessFile(fileName, "r");
		try
		{
			for (int i = 0; i < ensemble.traceCount(); i++)
			{
				EnsembleTrace trace = ensemble.trace(i);
				// Example: with no entry and index 40, ensemble trace 2 reads file trace 42.
				long traceIndex = (indexEntry >= 0) ? trace.header().getLong(indexEntry) : index + i;
				// Traces whose index falls outside the file keep their current data.
				if ((traceIndex < 0) || (traceIndex >= traceCount)) continue;
				setData(trace, readTrace(raf, traceIndex, buffer), samples);
			}
		}
		finally
		{
			raf.close();
		}
	}

	//	writes a copy that keeps the traces whose 4-byte header integer at byteIndex lies in [first, second]
	public void outputHeaderFilteredVersion(String target, int byteIndex, int first, int second)
	{
		try
		{
			// byteIndex is counted from the start of each trace, so values 0 to 236 address header
			// integers. For example, 8 selects FIELD_RECORD in the default dictionary.
			RandomAccessFile in = new RandomAccessFile(fileName, "r");
			RandomAccessFile out = new RandomAccessFile(target, "rw");
			// Truncating first stops leftover bytes of an older, longer target file from
			// surviving.
			out.setLength(0);
			// The headers are copied unchanged, so the copy's byte order and format match the
			// traces it keeps.
			out.write(fileHeader, 0, 3600);
			ByteBuffer buffer = ByteBuffer.allocate(header.bytesPerTrace).order(header.byteOrder);
			for (long t = 0; t < traceCount; t++)
			{
				readTrace(in, t, buffer);
				int value = buffer.getInt(byteIndex);
				// Both bounds are inclusive: first = second = 5 keeps only traces whose value is
				// exactly 5.
				if ((value >= first) && (value <= second)) out.write(buffer.array(), 0, header.bytesPerTrace);
			}
			in.close();
			out.close();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	//	sets the sample interval (microseconds) in the binary header and in every trace header
	public void changeSampleInterval(int interval)
	{
		try
		{
			RandomAccessFile raf = new RandomAccessFile(fileName, "rw");
			// Updates the parsed header and serializes it back into fileHeader, so the file header
			// and the in-memory state agree.
			header.sampleInterval = interval;
			header.write(fileHeader, 3200);
			raf.write(fileHeader, 0, 3600);
			ByteBuffer value = ByteBuffer.allocate(2).order(header.byteOrder);
			// Written in the file's byte order. The trace header field takes only the low 16 bits
			// of interval.
			value.putShort(0, (short)interval);
			for (long t = 0; t < traceCount; t++)
			{
				// Byte 116 of each trace header holds the sample interval, the same offset as
				// SAMPLE_INTERVAL in the default dictionary.
				raf.seek(3600L + t * header.bytesPerTrace + 116);
				raf.write(value.array(), 0, 2);
			}
			raf.close();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		// Re-reading the file refreshes every field and notifies listeners, whether the write
		// succeeded or not.
		setFileName(fileName);
	}

	//	writes the traces in the compressed form (see CompressedSeismicFile), sampleCount samples
	//	a trace from time zero
	public void outputCompressedVersion(String target, int sampleCount)
	{
		outputCompressed(target, sampleCount, false);
	}

	//	as outputCompressedVersion, but each trace keeps sampleCount samples from its first sample
	//	above one percent of its largest amplitude; the window start time leads the trace record
	public void outputWindowedCompression(String target, int sampleCount)
	{
		outputCompressed(target, sampleCount, true);
	}

	protected void outputCompressed(String target, int sampleCount, boolean windowed)
	{
		try
		{
			// Samples are grouped ten to a block, rounding up with at least one block. 1001
			// samples give 101 blocks, which is 1010 stored samples.
			int blockCount = Math.max(1, (sampleCount + 9) / 10);
			// Each block takes a 4-byte scale and 10 bytes, after the 4-byte start time.
			int traceBytes = 4 + 14 * blockCount;
			RandomAccessFile in = new RandomAccessFile(fileName, "r");
			RandomAccessFile out = new RandomAccessFile(target, "rw");
			out.setLength(0);
			ByteBuffer head = ByteBuffer.allocate(100);
			// These fields sit at the offsets CompressedSeismicFile.setFileName reads. Version
			// 1000 is written at byte 4.
			head.putInt(0, 420024);
			head.putInt(4, 1000);
			head.putFloat(8, sampleInterval());
			// The block length of 10 must match the grouping used below and in blockCount.
			head.putInt(12, 10);
			head.putInt(16, blockCount);
			out.write(head.array(), 0, 100);
			ByteBuffer buffer = ByteBuffer.allocate(header.bytesPerTrace).order(header.byteOrder);
			ByteBuffer record = ByteBuffer.allocate(traceBytes);
			float[] samples = new float[header.samplesPerTrace];
			// Holds the stored samples of one trace, refilled for each trace.
			float[] window = new float[10 * blockCount];
			for (long t = 0; t < traceCount; t++)
			{
				readSamples(readTrace(in, t, buffer), 0, samples);
				int start = 0;
				// Finds the largest amplitude, then advances start while samples stay below 1% of
				// it. For an all-zero trace, start stays 0 because 0 < 0 is false.
				if (windowed)
				{
					float max = 0.0f;
					for (float s : samples) max = Math.max(max, Math.abs(s));
					while ((start < samples.length - 1) && (Math.abs(samples[start]) < 0.01f * max)) start++;
				}
				// Samples past the end of the trace are padded with zeros.
				for (int i = 0; i < window.length; i++)
					window[i] = (start + i < samples.length) ? samples[start + i] : 0.0f;
				// The start time is in milliseconds: start 25 at 2 ms gives 50.
				record.putFloat(0, start * sampleInterval());
				int pos = 4;
				for (int block = 0; block < blockCount; block++)
				{
					// The tiny floor keeps a silent block from dividing by zero. Its samples still
					// store as 0.
					float maxAbs = 1.0e-20f;
					for (int i = 0; i < 10; i++) maxAbs = Math.max(maxAbs, Math.abs(window[10 * block + i]));
					// Scales the block's peak to ±125, inside the byte range. Example: peak 2.5
					// gives scale 50, and −1.3 stores as −65.
					float scale = 125.0f / maxAbs;
					record.putFloat(pos, scale);
					pos += 4;
					// (int) truncates toward zero before the narrowing to byte, so 64.9 stores as
					// 64.
					for (int i = 0; i < 10; i++) record.put(pos++, (byte)(int)(scale * window[10 * block + i]));
				}
				out.write(record.array(), 0, traceBytes);
			}
			in.close();
			out.close();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
