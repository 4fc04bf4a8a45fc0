/*
 * Reads a gridded stack volume whose per-inline binary files hold, for each trace, a record of
 * stackCount floats alongside a separate per-trace sample file. load must run first: it opens the
 * coordinate grids, reads the parameter tree and sets loaded, and every file method returns early
 * until it succeeds. collectPoints and createStackGrid turn one float slot of every record into
 * scattered map points that are then interpolated. invalidateSample writes a marker into a slot,
 * saveEnsembleHeaders copies ensemble horizon headers into slots 2 to 5, and readEnsemble builds
 * an ensemble from both files. File suffixes, open modes and header names all come from the string
 * table built once in the static block.
 */
package com.BrasaLin.Stack;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.BrasaLin.Math.FloatGrid;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.Color;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

public class StackFile {
	
	/**
	 * Stays false until every grid and parameter in load has been read without an exception, so a
	 * partial load leaves the object unusable.
	 */
	protected boolean loaded = false;
	
	protected String stackName;
	protected FloatGrid headerGrid;
	protected FloatGrid grid;
	protected String basePath;
	protected ParameterTree parameters = new ParameterTree();
	
	/**
	 * Traces per inline; trace tc maps to crossline tc + getCrosslineMin().
	 */
	protected int traceCount;
	protected int sampleCount;
	/**
	 * Floats per trace record in a stack file; fixes the record size returned by trace_stackSize.
	 */
	protected int stackCount;
	protected float sampleInterval;
	protected float firstSampleCoord;

	
	public boolean isLoaded() {
		return loaded;
	}

	
	public void load(String gridName) {
		
		try {
			// Cleared before any reading so a reload that throws partway leaves the object marked
			// unloaded.
			loaded = false;
			
			stackName = gridName;
			basePath = stackName + table[7];
			
			headerGrid = new FloatGrid(stackName + table[14]);
			
			grid = new FloatGrid(stackName + table[8]);
			
			parameters.read(stackName + table[15]);
			
			firstSampleCoord = (float) parameters.double_get(table[20]);
			
			sampleInterval = (float) parameters.double_get(table[9]);
			traceCount = parameters.int_get(table[12]);
			sampleCount = parameters.int_get(table[6]);
			stackCount = parameters.int_get(table[18]);

			
			loaded = true;
		}
		
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	
	public int collectPoints(int offset, FloatGrid outputGrid, int inline) {
		
		try {
			
			if (!loaded) return 0;
			
			String stackFilePath = basePath + "" + Integer.toString(inline) + table[11];
			if (!Tools_FileSystem.exists_file(stackFilePath)) return 0;
			
			// Bytes in one inline's stack file: traceCount records of trace_stackSize bytes each.
			int count = trace_stackSize() * traceCount; 
			ByteBuffer stack = ByteBuffer_Shared.buffer(1, count);
			
			RandomAccessFile file = new RandomAccessFile(stackFilePath, table[19]);
			file.read(stack.array(), 0, count);
			file.close();
			
			// Record slots 0 and 1 come before the offset slots, so offset 0 reads the third float
			// of each record.
			int offsetIndex = 2 + offset;
			int pointCount = 0;
			
			for (int tc=0; tc<traceCount; tc++) {
				
				int ndx = tc * trace_stackSize();
				// Byte position of the chosen float; with stackCount 10, tc 3 and offset 1 this
				// gives 3*40 + 4*3 = 132.
				ndx += 4 * offsetIndex;
				
				double x = grid.getWorldX(inline, tc + getCrosslineMin());
				double y = grid.getWorldY(inline, tc + getCrosslineMin());
				
				float correlation = stack.getFloat(ndx);
				// Only values above 1 become points, which also drops the -9999 marker written by
				// invalidateSample.
				if (correlation > 1) {
					outputGrid.addSample(x, y, correlation, 1);
					pointCount++;
				}
			}
			
			return pointCount;
			
			
		}

		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
		
		return 0;
	}
	
	
	public FloatGrid createStackGrid(int offset) {
		
		try {
			
			RefractionContext refraction = RefractionContext.getInstance();
			FloatGrid stackGrid = refraction.createGrid();
			stackGrid.clear();
			
			int pointCount = 0;
			// Collects points across every inline in the grid's range, skipping inlines whose
			// stack file is missing.
			for (int inline=getInlineMin(); inline<=getInlineMax(); inline++) {
				pointCount += collectPoints(offset, stackGrid, inline);
			}
			
			// Returns null instead of interpolating a grid that received no samples.
			if (pointCount < 1) return null;
			
			stackGrid.interpolate(4);
			stackGrid.finish();
			
			return stackGrid;
		}
		
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		
		return null;
	}
	
	
	public void saveEnsembleHeaders(Ensemble ensemble, int inline) {
		
		try {
			if (!loaded) return;
			
			String stackFilePath = basePath + "" + Integer.toString(inline) + table[13];
			if (!Tools_FileSystem.exists_file(stackFilePath)) return;
			
			int count = trace_stackSize() * traceCount; 
			ByteBuffer stack = ByteBuffer_Shared.buffer(0, count);
			
			RandomAccessFile file = new RandomAccessFile(stackFilePath, table[17]);
			file.read(stack.array(), 0, count);
			file.close();

			int ndx = 0;
			
			int headerCount = 4;
			int[] headerId = new int[2 + headerCount];
			
			headerId[ndx++] = ensemble.dictionary().addEntry(table[5], table[23], DataType.Double);
			headerId[ndx++] = ensemble.dictionary().addEntry(table[22], table[3], DataType.Double);
			
			for (ndx=0; ndx<headerCount; ndx++) {
				String tag = Pecos.getColNameHorizon(ndx + 1);
				headerId[ndx + 2] = ensemble.dictionary().addEntry(table[22], tag, DataType.Double);
			}
			
			for (int tc=0; tc<traceCount; tc++) {
				Column_Abstract headerColumns = ensemble.trace(tc).header();
				
				int stackNdx = tc * trace_stackSize();
				
				// Only slots 2 through 5, the four horizon headers, are copied from the ensemble;
				// slots 0 and 1 keep the values read from the file.
				for (int hdr=2; hdr<headerId.length; hdr++) {
					float value = headerColumns.getFloat(headerId[hdr]);
					stack.putFloat(stackNdx + hdr * 4, value);
				}
			}
			
			// Rewrites the whole buffer so the untouched slots are written back unchanged.
			file = new RandomAccessFile(stackFilePath, table[19]);
			file.write(stack.array(), 0, count);
			file.close();
		}
		
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	
	public float meanAbs(float[] data) {
		
		try {
			float meanAmp = 0;
			for (int ndx=0; ndx<data.length; ndx++) meanAmp += Math.abs(data[ndx]);
			// Integer division is not involved: an empty array gives 0/0 in float, which yields
			// NaN rather than an exception.
			meanAmp /= data.length;
			return meanAmp;
		}
		
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		
		return 0;
	}
	
	
	/**
	 * Marks the given slot invalid for every inline in the grid's inline range.
	 */
	public void invalidateStack(int location) {
		
		try {
			
			for (int inline=getInlineMin(); inline<=getInlineMax(); inline++) {
				invalidateSample(location, inline);
			}
		}
		
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	
	public void invalidateSample(int location, int inline) {
		
		try {
			if (!loaded) return;
			
			String stackFilePath = basePath + "" + Integer.toString(inline) + table[11];
			if (!Tools_FileSystem.exists_file(stackFilePath)) return;
			
			int count = traceCount * trace_stackSize();
			ByteBuffer stack = ByteBuffer_Shared.buffer(1, count);
			
			RandomAccessFile file = new RandomAccessFile(stackFilePath, table[19]);
			file.read(stack.array(), 0, count);
			file.close();
			
			// Same slot arithmetic as collectPoints, so location here matches the offset passed
			// there.
			int offsetIndex = 2 + location;
			
			for (int tc=0; tc<traceCount; tc++) {
				int ndx = tc * trace_stackSize();
				ndx += 4 * offsetIndex;
				// -9999 fails the correlation > 1 test in collectPoints, removing this slot from
				// any later stack grid.
				stack.putFloat(ndx, -9999.0f);
			}
			
			file = new RandomAccessFile(stackFilePath, table[19]);
			file.write(stack.array(), 0, count);
			file.close();
			
		}

		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	
	public Ensemble readEnsemble(int inline) {
		
		try {
			
			Ensemble ensemble = new Ensemble();
			// Not loaded or missing files give an empty ensemble, while an exception gives null.
			if (!loaded) return ensemble;
			
			String sampleFilePath = basePath + "" + Integer.toString(inline) + table[10];
			String stackFilePath = basePath + "" + Integer.toString(inline) + table[11];
			
			if (!Tools_FileSystem.exists_file(sampleFilePath)) return ensemble;
			if (!Tools_FileSystem.exists_file(stackFilePath)) return ensemble;
			
			// The sample file holds traceCount blocks of sampleCount floats, one per trace, stored
			// one after another.
			int sampleBytes = traceCount * sample_stride();
			int stackBytes = traceCount * trace_stackSize();
			
			ByteBuffer sampleBuffer = ByteBuffer_Shared.buffer(0, sampleBytes);
			ByteBuffer stackBuffer = ByteBuffer_Shared.buffer(1, stackBytes);
			
			RandomAccessFile raf = new RandomAccessFile(sampleFilePath, table[19]);
			raf.read(sampleBuffer.array(), 0, sampleBytes);
			raf.close();
			
			raf = new RandomAccessFile(stackFilePath, table[19]);
			raf.read(stackBuffer.array(), 0, stackBytes);
			raf.close();

			
			float[] samples = new float[sampleCount];
			
			// $COLUMNS
			
			int iline = ensemble.dictionary().addEntry(table[22], table[2], DataType.Int);
			int xline = ensemble.dictionary().addEntry(table[22], table[21], DataType.Int);
			int cdpX = ensemble.dictionary().addEntry(table[22], table[16], DataType.Double);
			int cdpY = ensemble.dictionary().addEntry(table[22], table[4], DataType.Double);
			
			int headerOffset = 2;
			int headerCount = 4;
			int[] headerId = new int[headerOffset + headerCount];
			int ndx = 0;
			
			// The two named entries plus the four horizon entries give six header ids, matching
			// record slots 0 to 5 read below.
			headerId[ndx++] = ensemble.dictionary().addEntry(table[22], table[1], DataType.Double);
			headerId[ndx++] = ensemble.dictionary().addEntry(table[22], table[0], DataType.Double);
			
			for (ndx=0; ndx<headerCount; ndx++) {
				String tag = Pecos.getColNameHorizon(ndx + 1);
				headerId[ndx + headerOffset] = ensemble.dictionary().addEntry(table[22], tag, DataType.Double);
			}
			
			// $VALUES
			
			float minEdit = Float.MAX_VALUE;
			float maxEdit = Float.MIN_VALUE;
			
			for (int tc=0; tc<traceCount; tc++) {
				EnsembleTrace trace = ensemble.addTrace();
				
				Column_Abstract headerColumns = trace.header();
				headerColumns.putInt(iline, inline);
				headerColumns.putInt(xline, tc + getCrosslineMin());
				
				double x = grid.getWorldX(inline, tc + getCrosslineMin());
				double y = grid.getWorldY(inline, tc + getCrosslineMin());
				
				headerColumns.putDouble(cdpX, x);
				headerColumns.putDouble(cdpY, y);
				
				// number of bytes interleaved by sample count
				int sampleNdx = tc * sample_stride();
				
				// Copies trace tc's samples into the shared array that is passed to insertArray
				// for this trace.
				for (int s=0; s<sampleCount; s++) {
					int byteNdx = sampleNdx + s * 4;
					
					samples[s] = sampleBuffer.getFloat(byteNdx);
				}
				
				// number of bytes interleaved by trace stack size
				int stackNdx = tc * trace_stackSize();
				
				// Record slot ndx is stored under header id headerId[ndx], so slot 2 becomes the
				// first horizon column.
				for (ndx=0; ndx<headerId.length; ndx++) {
					int idx = stackNdx + ndx * 4;
					float corr = stackBuffer.getFloat(idx);
					headerColumns.putDouble(headerId[ndx], corr);
				}
				
				// $ATTRIBUTES
				
				float meanAmp = meanAbs(samples);
				// Running minimum and maximum of each trace's mean absolute amplitude, tracked
				// across all traces.
				minEdit = Math.min(minEdit, meanAmp);
				maxEdit = Math.max(maxEdit, meanAmp);
				
				trace.data().insertArray(samples, sampleCount);
				trace.data().setFirstSampleCoord(firstSampleCoord);
				trace.data().setSampleInterval(sampleInterval);
			}
			
			
			// One pick overlay per horizon column registered above, each drawn as a 5-pixel filled
			// square.
			ensemble.pickPlotData().add(Pecos.getColNameHorizon(1), Color.black, 5, Java2D_PointSymbol.FilledSquare);
			
			ensemble.pickPlotData().add(Pecos.getColNameHorizon(2), Color.magenta, 5, Java2D_PointSymbol.FilledSquare);
			
			ensemble.pickPlotData().add(Pecos.getColNameHorizon(3), Color.cyan, 5, Java2D_PointSymbol.FilledSquare);
			
			ensemble.pickPlotData().add(Pecos.getColNameHorizon(4), Color.black, 5, Java2D_PointSymbol.FilledSquare);
			
			
			return ensemble;
		}
		
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
		
		return null;
	}
	
	
	private static final String[] table;
	
	// string table decoded at class load
	static {
		// Holds up to 24 entries; each segment decoded from a packed block fills the next slot.
		String[] strings = new String[24];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		int segmentLength = 9;
		int key = 93;
		boolean secondBlock = false;
		int pos = -1;
		
		while (true) {
			pos++;
			// Takes the current segment, cut short if it would run past the end of the packed
			// text.
			char[] chars = packed.substring(pos, Math.min(pos + segmentLength, packed.length())).toCharArray();
			
			for (int i=0; i<chars.length; i++) {
				int mask;
				switch (i % 7) {
					case 0:
						mask = 86;
						break;
					case 1:
						mask = 32;
						break;
					case 2:
						mask = 31;
						break;
					case 3:
						mask = 91;
						break;
					case 4:
						mask = 80;
						break;
					case 5:
						mask = 98;
						break;
					default:
						mask = 103;
						break;
				}
				// Each character is XORed with the block key combined with one of seven masks
				// picked by its position within the segment.
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			
			strings[count++] = new String(chars).intern();
			
			// After a segment, the character just past it gives the length of the next segment.
			pos += segmentLength;
			if (pos < packedLength) {
				segmentLength = packed.charAt(pos);
				continue;
			}
			
			// The loop handles exactly two packed blocks, the second with its own key and starting
			// segment length.
			if (secondBlock) break;
			
			packed = "";
			packedLength = "".length();
			segmentLength = 5;
			pos = -1;
			key = 56;
			secondBlock = true;
		}
		
		table = strings;
	}
	
	
	/**
	 * Record size in bytes, four per float; stackCount 6 gives 24 bytes per trace.
	 */
	private int trace_stackSize() { return 4 * stackCount; }
	/**
	 * Bytes per trace in the sample file, four per sample.
	 */
	private int sample_stride() { return 4 * sampleCount; }
	
	/**
	 * Crossline of trace 0 in every inline; trace indexes are offsets from it.
	 */
	public int getCrosslineMin() { return grid.crosslineMin(); }
	public int getInlineMin() { return grid.inlineMin(); }
	public int getInlineMax() { return grid.inlineMax(); }
	
	public FloatGrid getGrid() { return grid; }
}
