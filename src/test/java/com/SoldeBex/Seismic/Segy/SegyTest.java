/*
 * Tests the SEG-Y reader Segy and the writer Segy_Exporter against files built byte by byte with
 * writeSegy. It covers header fields and samples in IBM big-endian and IEEE little-endian, and
 * rejection of an unknown format code and of a missing file. It also covers IBM conversion, export
 * and read-back with and without per-trace normalization, export through a processing sequence,
 * and header-filtered copying. The last test saves and reopens a Segy_Dictionary. dictionary()
 * maps exactly the two trace-header fields that writeSegy fills, so every read that uses it can be
 * checked against known numbers.
 */
package com.SoldeBex.Seismic.Segy;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Ensemble.Worker.Export.SegyExportWorker;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SegyTest
{
	@TempDir
	Path dir;

	//	two traces of three samples, 2 ms; field record 100+t at byte 8, source X 5000+t at byte 72
	static File writeSegy(File file, ByteOrder order, int format, int[] sampleBits) throws Exception
	{
		// 3600 bytes of file headers, then two traces of a 240-byte header plus three 4-byte
		// samples (252 bytes each); every field is written in the chosen byte order, which the
		// reader is expected to report back.
		ByteBuffer b = ByteBuffer.allocate(3600 + 2 * 252).order(order);
		// First byte of the 3200-byte text header, checked later through ebcdicBytes; the rest
		// stays zero.
		b.put(0, (byte)0xC3);
		// Offsets 3216, 3220 and 3224 are the standard binary-header fields for sample interval in
		// microseconds (2000 µs = 2 ms), samples per trace and sample format code (1 IBM, 5 IEEE).
		b.putShort(3216, (short)2000);
		b.putShort(3220, (short)3);
		b.putShort(3224, (short)format);
		for (int t = 0; t < 2; t++)
		{
			int pos = 3600 + t * 252;
			// Zero-based offsets 8 and 72 of the standard trace header hold the field record
			// number and source X, written as 4-byte ints.
			b.putInt(pos + 8, 100 + t);
			b.putInt(pos + 72, 5000 + t);
			// sampleBits are raw 32-bit words, so one writer can lay down either IBM or IEEE
			// samples.
			for (int i = 0; i < 3; i++)
				b.putInt(pos + 240 + 4 * i, sampleBits[i]);
		}
		Files.write(file.toPath(), b.array());
		return file;
	}

	static Segy_Dictionary dictionary()
	{
		Segy_Dictionary d = new Segy_Dictionary();
		d.addEntry("G", "REC", DataType.Int, DataType.Int, 8, Segy_Dictionary.Modification.None, 1);
		// The file holds a 4-byte int at offset 72, and the tests read this entry back through
		// getDouble, so 5001 is expected as 5001.0.
		d.addEntry("G", "SX", DataType.Double, DataType.Int, 72, Segy_Dictionary.Modification.None, 1);
		return d;
	}

	static float[] samples(EnsembleTrace trace)
	{
		float[] s = new float[trace.data().length()];
		trace.data().copyToArray(s);
		return s;
	}

	@Test
	void readsHeadersAndSamplesInIbmAndIeeeOfBothByteOrders() throws Exception
	{
		// Each case gives a byte order, a format code, the raw sample words and the floats they
		// must decode to; in IBM form 0x41100000 has exponent byte 0x41, meaning 16 to the power
		// 1, and fraction 0x100000 / 2^24 = 1/16, so it gives 1.0.
		Object[][] cases = {
			{ ByteOrder.BIG_ENDIAN, 1, new int[] { 0x41100000, 0xC276A000, 0x40280000 }, new float[] { 1.0f, -118.625f, 0.15625f } },
			{ ByteOrder.LITTLE_ENDIAN, 5, new int[] { Float.floatToIntBits(1.5f), Float.floatToIntBits(-2.25f), Float.floatToIntBits(1e-3f) }, new float[] { 1.5f, -2.25f, 1e-3f } },
		};
		for (Object[] c : cases)
		{
			// The file name carries the format code, so the two cases write separate files.
			File f = writeSegy(dir.resolve("in" + c[1] + ".sgy").toFile(), (ByteOrder)c[0], (Integer)c[1], (int[])c[2]);
			Segy segy = new Segy();
			segy.setFileName(f.getPath());
			assertTrue(segy.isFileOK());
			assertEquals(c[0], segy.binaryHeader().byteOrder);
			assertEquals(2, segy.traceCount());
			assertEquals(3, segy.samplesPerTrace());
			// 240 header bytes plus 3 samples × 4 bytes.
			assertEquals(252, segy.bytesPerTrace());
			assertEquals(2.0f, segy.sampleInterval());
			assertEquals((byte)0xC3, segy.ebcdicBytes()[0]);
			segy.setSegyDictionary(dictionary());
			Ensemble e = new Ensemble();
			segy.populateEnsemble(e, 0, 5, true, true);	//	indexes past the end are skipped
			assertEquals(2, e.traceCount());
			int rec = e.dictionary().getEntryIndex("G", "REC");
			int sx = e.dictionary().getEntryIndex("G", "SX");
			// Trace 1 was written with 100 + 1 at byte 8 and 5000 + 1 at byte 72.
			assertEquals(101, e.trace(1).header().getInt(rec));
			assertEquals(5001.0, e.trace(1).header().getDouble(sx));
			assertArrayEquals((float[])c[3], samples(e.trace(1)));
			assertEquals(2.0f, e.trace(1).data().getSampleInterval());
		}
	}

	@Test
	void rejectsFilesWithoutAKnownSampleFormat() throws Exception
	{
		File f = writeSegy(dir.resolve("bad.sgy").toFile(), ByteOrder.BIG_ENDIAN, 7, new int[3]);
		Segy segy = new Segy();
		segy.setFileName(f.getPath());
		assertFalse(segy.isFileOK());
		segy.setFileName(dir.resolve("missing.sgy").toString());
		assertFalse(segy.isFileOK());
	}

	@Test
	void ibmConversionRoundTrips()
	{
		assertEquals(0xC276A000, Segy.floatToIbm(-118.625f));
		assertEquals(0x41100000, Segy.floatToIbm(1.0f));
		// Zero has no normalized IBM form and is expected to map to the zero word.
		assertEquals(0, Segy.floatToIbm(0.0f));
		// 1234.5 needs only 16 significant bits, which the 24-bit IBM fraction holds exactly, so
		// the round trip is compared with no tolerance.
		assertEquals(1234.5f, Segy.ibmToFloat(Segy.floatToIbm(1234.5f)));
	}

	@Test
	void exportedEnsemblesReadBackEqual() throws Exception
	{
		Ensemble e = new Ensemble();
		int rec = e.dictionary().addEntry("G", "REC", DataType.Int);
		int sx = e.dictionary().addEntry("G", "SX", DataType.Double);
		for (int t = 0; t < 3; t++)
		{
			EnsembleTrace trace = e.addTrace();
			trace.header().putInt(rec, 7 + t);
			trace.header().putDouble(sx, 100.0 * t);
			trace.data().insertArray(new float[] { t, -0.5f * t, 2.0f }, 3);
			trace.data().setSampleInterval(4.0f);
		}
		Segy_Exporter out = new Segy_Exporter();
		out.fileName = dir.resolve("out.sgy").toString();
		out.dictionary = dictionary();
		out.traceCount = 2;
		out.prepareFile();
		// Two appends of the same three-trace ensemble are expected to give six traces whose
		// samples match the input exactly, that is, written without scaling.
		out.appendEnsemble(e, false);
		out.appendEnsemble(e, false);

		Segy segy = new Segy();
		segy.setFileName(out.fileName);
		assertTrue(segy.isFileOK());
		assertEquals((byte)0x40, segy.ebcdicBytes()[0]);	//	a blank EBCDIC text header
		assertEquals(6, segy.traceCount());
		assertEquals(4.0f, segy.sampleInterval());
		segy.setSegyDictionary(dictionary());
		Ensemble back = new Ensemble();
		// Index 3 is the first trace of the second appended copy, which carries the same headers
		// and samples as e.
		segy.populateEnsemble(back, 3, 3, true, true);
		for (int t = 0; t < 3; t++)
		{
			assertEquals(7 + t, back.trace(t).header().getInt(back.dictionary().getEntryIndex("G", "REC")));
			assertEquals(100.0 * t, back.trace(t).header().getDouble(back.dictionary().getEntryIndex("G", "SX")));
			assertArrayEquals(samples(e.trace(t)), samples(back.trace(t)));
		}

		//	normalized: each trace's largest amplitude becomes the scale factor; the text header of headerFile
		out.fileName = dir.resolve("norm.sgy").toString();
		// This file's text header begins with 0xC3, and the new output is expected to carry that
		// byte in place of the blank 0x40.
		out.headerFile = writeSegy(dir.resolve("head.sgy").toFile(), ByteOrder.LITTLE_ENDIAN, 5, new int[3]).getPath();
		out.scaleFactor = 4.0f;
		out.prepareFile();
		out.appendEnsemble(e);
		segy.setFileName(out.fileName);
		assertEquals((byte)0xC3, segy.ebcdicBytes()[0]);
		// Empties back so the read from the new file starts again at trace 0.
		back.clearTraces(false);
		segy.populateEnsemble(back, 0, 3, true, true);
		// Trace 0 holds {0, -0, 2}: its largest magnitude 2 is scaled to 4, so every sample
		// doubles, and -0.0 must keep its sign because assertArrayEquals compares float bits;
		// trace 2, {2, -1, 2}, likewise becomes {4, -2, 4}.
		assertArrayEquals(new float[] { 0.0f, -0.0f, 4.0f }, samples(back.trace(0)));
		assertArrayEquals(new float[] { 4.0f, -2.0f, 4.0f }, samples(back.trace(2)));
	}

	@Test
	void exportWorkerOfAProcessingSequenceWritesTheFileItNames() throws Exception
	{
		Ensemble e = new Ensemble();
		for (int t = 0; t < 2; t++)
		{
			e.addTrace().data().insertArray(new float[] { 1.0f + t, -2.0f, 0.5f }, 3);
			e.trace(t).data().setSampleInterval(2.0f);
		}
		String path = dir.resolve("worker.sgy").toString();
		SegyExportWorker worker = new SegyExportWorker();
		worker.parameters.string_put(null, path);	//	the output name is read under a hidden key
		EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Processing);
		sequence.add(worker);
		// Running the sequence makes the worker write path; trace 0, {1, -2, 0.5}, has largest
		// magnitude 2 and is expected back doubled.
		sequence.work(e);

		Segy segy = new Segy();
		segy.setFileName(path);
		assertTrue(segy.isFileOK());
		assertEquals(2, segy.traceCount());
		Ensemble back = new Ensemble();
		segy.populateEnsemble(back, 0, 2, true, true);
		assertArrayEquals(new float[] { 2.0f, -4.0f, 1.0f }, samples(back.trace(0)));	//	normalized, scale 4
	}

	@Test
	void filteredCopyKeepsTracesInTheHeaderRange() throws Exception
	{
		File f = writeSegy(dir.resolve("all.sgy").toFile(), ByteOrder.BIG_ENDIAN, 5, new int[3]);
		Segy segy = new Segy();
		segy.setFileName(f.getPath());
		String target = dir.resolve("some.sgy").toString();
		// writeSegy gave the two traces field records 100 and 101 at byte 8, so with the range 101
		// to 200 only the second is expected in the copy.
		segy.outputHeaderFilteredVersion(target, 8, 101, 200);
		Segy copy = new Segy();
		copy.setFileName(target);
		copy.setSegyDictionary(dictionary());
		Ensemble e = new Ensemble();
		// Two traces are requested, but the copy holds one; the index past the end is skipped.
		copy.populateEnsemble(e, 0, 2, true, false);
		assertEquals(1, e.traceCount());
		assertEquals(101, e.trace(0).header().getInt(e.dictionary().getEntryIndex("G", "REC")));
	}

	@Test
	void dictionaryFileSavesAndReopens() throws Exception
	{
		Segy_Dictionary d = new Segy_Dictionary();
		d.addDefaultEntries();
		String path = dir.resolve("d" + Segy_Dictionary.fileExtension).toString();
		d.setFileName(path);
		assertTrue(d.isFileNameValid());
		d.addEntry("G", "REC", DataType.Int, DataType.Int, 8, Segy_Dictionary.Modification.None, 1);	//	saved by autoUpdate

		Segy_Dictionary reopened = new Segy_Dictionary();
		// Opening the saved file must bring back the entry added after setFileName, which shows it
		// was written out.
		reopened.setOpenFileName(path);
		assertTrue(reopened.isFileNameValid());
		assertTrue(reopened.hasEntry("G", "REC"));
		assertTrue(reopened.isValidPreStack());
		// With no entries left, neither the pre-stack check nor the post-stack check may pass.
		reopened.removeAll();
		assertFalse(reopened.isValidPreStack());
		assertFalse(reopened.isValidPostStack(true));

		// A path with no dictionary file must leave the file name invalid.
		reopened.setOpenFileName(dir.resolve("none").toString());
		assertFalse(reopened.isFileNameValid());
	}
}
