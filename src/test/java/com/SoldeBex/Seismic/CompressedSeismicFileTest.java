/*
 * Builds a two-trace IEEE SEG-Y file and compresses it twice, once with the plain writer of Segy
 * and once with its windowed writer. Each result is read back through CompressedSeismicFile into a
 * two-trace Ensemble. The checks expect the reader to report 30 samples of 2 ms for the 25
 * written, and the windowed output to start trace 1 at its first nonzero sample. Every sample must
 * match the input within a tolerance set by the largest magnitude in its block of ten.
 */
package com.SoldeBex.Seismic;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Seismic.Segy.Segy;

import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CompressedSeismicFileTest
{
	@TempDir
	Path dir;

	@Test
	void compressedTracesReadBackWithinTheByteQuantisation() throws Exception
	{
		//	a SEG-Y file of two IEEE traces, 25 samples of 2 ms; the second starts with 5 zero samples
		int n = 25;
		float[][] traces = new float[2][n];
		for (int i = 0; i < n; i++)
		{
			traces[0][i] = (float)(100.0 * Math.cos(0.7 * i));
			traces[1][i] = (i < 5) ? 0.0f : (float)(3.0 * Math.cos(0.3 * i));
		}
		// The 3600 bytes of file headers (3200 text plus 400 binary) come first, then per trace a
		// 240-byte header and n 4-byte samples: 3600 + 2 × 340 = 4280 bytes, big-endian, as
		// ByteBuffer writes by default.
		ByteBuffer b = ByteBuffer.allocate(3600 + 2 * (240 + 4 * n));
		// Standard SEG-Y binary-header offsets: sample interval in microseconds (2000 µs = 2 ms),
		// samples per trace, and format code 5 for IEEE floats.
		b.putShort(3216, (short)2000);
		b.putShort(3220, (short)n);
		b.putShort(3224, (short)5);
		for (int t = 0; t < 2; t++)
			for (int i = 0; i < n; i++)
				b.putFloat(3600 + t * (240 + 4 * n) + 240 + 4 * i, traces[t][i]);
		Path in = dir.resolve("in.sgy");
		Files.write(in, b.array());
		Segy segy = new Segy();
		segy.setFileName(in.toString());

		for (boolean windowed : new boolean[] { false, true })
		{
			String target = dir.resolve("c" + windowed).toString();
			if (windowed) segy.outputWindowedCompression(target, n);
			else segy.outputCompressedVersion(target, n);

			CompressedSeismicFile file = new CompressedSeismicFile();
			file.setFileName(target);
			// Thirty samples for the 25 written; the checks below expect everything past sample 25
			// to read back as zero.
			assertEquals(30, file.samplesPerTrace());
			assertEquals(2.0f, file.sampleInterval());
			Ensemble e = new Ensemble();
			e.addTrace();
			e.addTrace();
			file.populateEnsembleWithData(e, 0);
			for (int t = 0; t < 2; t++)
			{
				float[] s = new float[30];
				e.trace(t).data().copyToArray(s);
				// The start index is the first sample time in ms divided by the 2 ms interval; the
				// windowed writer is expected to skip the five leading zeros of trace 1, giving 10
				// ms, so index 5.
				int start = (int)(e.trace(t).data().getFirstSampleCoord_WithShifts() / 2.0f);
				assertEquals((windowed && t == 1) ? 5 : 0, start);
				for (int i = 0; i < 30; i++)
				{
					float expected = (start + i < n) ? traces[t][start + i] : 0.0f;
					float blockMax = 0.0f;
					// Walks the block of ten that holds i (for i = 23, j runs 20 to 29) and keeps
					// the largest input magnitude, counting positions past the input as zero.
					for (int j = 10 * (i / 10); j < 10 * (i / 10) + 10; j++)
						blockMax = Math.max(blockMax, (start + j < n) ? Math.abs(traces[t][start + j]) : 0.0f);
					// The tolerance is that maximum over 125 plus a small slack, so a block
					// peaking at 100 allows an error of 0.8.
					assertEquals(expected, s[i], blockMax / 125.0f + 1e-6f, "trace " + t + " sample " + i);
				}
			}
		}
	}
}
