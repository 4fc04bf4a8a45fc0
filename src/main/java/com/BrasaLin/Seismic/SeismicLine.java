/*
 * Manages a straight seismic line of equally spaced stations, each backed by its own binary file:
 * a 100-byte header followed by fixed-size records of scaled 16-bit samples, plus one index file
 * holding the line geometry. The seven-argument constructor lays stations out along the
 * start-to-end direction and writes an empty header for each one. The one-argument constructor
 * reads the index file and rebuilds the stations with unknown record counts, which
 * loadTraceWithRaw then takes from each station file on first read. assignToEnsemble bins incoming
 * traces to nearby stations and buffers them, and flushPendingRecords appends them to disk. save
 * must follow so the record counts reach the headers and the index is rewritten; stored traces are
 * later read back to regenerate the block cache or to build color grids.
 */
package com.BrasaLin.Seismic;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.TraceGeometry;
import com.BrasaLin.Stack.EnsembleStorage;
import com.BrasaLin.Stack.SectionInterpolator;
import com.BrasaLin.Stack.RangeIndex;
import com.BrasaLin.Stack.VelocityModel;
import com.BrasaLin.Windows.Java2D.Paintables.ColorGrid;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

public class SeismicLine
{
	
	/**
	 * Assigned in the static initializer from entry 9 of the label table.
	 */
	public static final String TAG;
	
	/**
	 * Table of 40 strings filled by the static initializer; its entries serve as dictionary keys,
	 * subdirectory and file names, RandomAccessFile modes and error messages, and are used only by
	 * index.
	 */
	private static final String[] labels;
	
	/**
	 * Only stored by setHooks and returned by getHooks; nothing else in this class reads it.
	 */
	private static RefractionContext[] hooks;
	
	protected VelocityModel model; 
	
	public float[][] grid = null;
	
	public double lowerBound;
	public double upperBound;
	
	public void setModel(VelocityModel model)
	{
		this.model = model;
	}
	
	/**
	 * Stays -9999 until the index file is read or save runs; loadTraceWithRaw adds the raw-time
	 * header entry only at 1001 or above.
	 */
	protected int fileVersion = -9999;
	
	protected String tempDir;
	protected TraceBlockTableModel cache;
	
	/**
	 * Bytes reserved at the start of each trace record before its samples; fields sit at offsets
	 * 0, 4, 8, 12 and 16.
	 */
	protected int headerSize = 40;
	/**
	 * Both constructors recompute this as headerSize + 2 * sampleCount, so the value here is only
	 * the starting value.
	 */
	protected int traceRecordSize = 24;
	/**
	 * Station file header: x double at 0, y double at 8, index int at 16, record count int at 20;
	 * trace records start right after it.
	 */
	protected int fileHeaderSize = 100;
	
	/**
	 * Station order is the order of the station files and of grid columns, and loadFromDataDir and
	 * loadFromDir pair trace i with station i.
	 */
	protected ArrayList<Station> points = new ArrayList<Station>();
	
	protected String path;
	protected String indexFile;
	protected String objectName;
	protected String directory;
	
	/**
	 * Performs the ensemble file reads and writes for the load and write methods below.
	 */
	protected EnsembleStorage storage = new EnsembleStorage();
	
	/**
	 * One position on the line together with its backing file and the records binned to it that
	 * are not yet written.
	 */
	public static class Station
	{
		public double x;
		public double y;
		public int index = 0;
		/**
		 * -9999 on a reopened line until loadTraceWithRaw reads the file header; assignToEnsemble
		 * increments it in memory, and only save writes it to disk.
		 */
		public int recordCount = 0;
		public String filePath;
		/**
		 * Filled by assignToEnsemble and emptied by flushPendingRecords once the bytes have been
		 * appended to filePath.
		 */
		public ArrayList<ScaledTrace> pendingRecords = new ArrayList<ScaledTrace>();
	}
	
	/**
	 * -9999 until the index file is read; assignToEnsemble adopts the first accepted trace's
	 * interval while this is below 0.01.
	 */
	protected float sampleInterval = -9999;
	
	protected double angle;
	protected double stepDistance;
	protected double spacing;
	protected double length;
	
	protected double startX;
	protected double startY;
	
	protected double endX;
	protected double endY;
	
	/**
	 * Reusable decode buffer for loadTraceWithRaw, reallocated only when sampleCount changes.
	 */
	protected float[] sampleBuffer;
	
	
	/**
	 * When either flag is set, assignToEnsemble snaps trace positions onto the line before
	 * matching them to stations.
	 */
	public boolean flipX = false;
	public boolean flipY = false;
	
	public int getFileVersion() {
		return fileVersion;
	}

	/**
	 * Returns true when the cache is not loaded, when the requested bin width differs from the
	 * cached one by more than 0.01, or when any check throws, so a failure always asks for a
	 * rebuild.
	 */
	public boolean needsUpdate(double binWidth)
	{
		try{
			if (!cache.isLoaded()) { return true;}
			
			double diff = Math.abs(binWidth - cache.getBinWidth());
		
			if (diff > .01) { return true;}
			
			return false;
		}catch(Exception e){ExceptionMonitor.add(e); return true;}	
	}
	
	public TraceBlockTableModel getCache() { return cache;}
	
	/**
	 * Rebuilds the block cache from scratch: each station is loaded with its raw record bytes,
	 * passed through the RefractionContext singleton and indexed, then the cache is saved. Errors
	 * are logged and not rethrown.
	 */
	public void regenerate(double gridSpacing, JProgressBar progress)
	{
		try{
			// The temp directory is deleted and recreated first so cache files from an earlier bin
			// width cannot survive into the new cache.
			Tools_FileSystem.deletePathIfExists(tempDir);
			tempDir = Tools_FileSystem.confirmSubDirectoryExists(path, labels[3]);
			cache.configure(gridSpacing, headerSize, traceRecordSize, sampleInterval, sampleCount);
			
			Ensemble e = new Ensemble();
			
			progress.setMinimum(0);
			progress.setMaximum(this.getPointCount());
			
			for(int i=0; i<this.getPointCount(); i++)
			{
				progress.setValue(i);
				// Forces a repaint of a fixed 555 by 25 region, since the loop does not yield back
				// to the event thread.
				progress.paintImmediately(0, 0, 555, 25);
				
				this.loadTraceWithRaw(i, e, true);
				RefractionContext.getInstance().loadEnsemble(e, false, false);
				cache.indexEnsemble(e);
			}
			
			progress.setValue(0);
			cache.save();

		}catch(Exception e) {ExceptionMonitor.add(e);}
	}
	
	public int getPointCount()
	{
		return points.size();
	}
	
	/** Number of trace records stored over all stations. */
	public int getRecordCount()
	{
		int n = 0;
		// Negative counts mark stations whose header has not been read yet, so those stations add
		// zero rather than -9999.
		for (Station p : points) n += Math.max(0, p.recordCount);
		return n;
	}

	public Station getPoint(int index)
	{
		return points.get(index);
	}
	
	public double getPointX(int index)
	{
		return points.get(index).x;
	}
	
	public double getPointY(int index)
	{
		return points.get(index).y;
	}

	public String getPath()
	{
		return path;
	}
	
	public String getObjectName()
	{
		return objectName;
	}
	
	public String getDirectory()
	{
		return directory;
	}

	public String resolveInDirectory(String name) {

		// The name is appended directly with no separator inserted.
		return directory + name;
	}

	public ArrayList<String> listFiles() {

		// Returns null when the listing throws; the exception is only logged.
		try{
			return Tools_FileSystem.files(directory, false, false);
		}catch(Exception e) {ExceptionMonitor.add(e); return null;}
	}
	
	public ArrayList<String> listDataFiles() {

		try{
			return Tools_FileSystem.files(dataDir, false, false);
		}catch(Exception e) {ExceptionMonitor.add(e);return null;}
	}

	public void writeToDataDir(String fileName, Ensemble e, float frameWidth, float frequency, int spectrumSize) throws Exception {
		
		try {
		
			// Failures are logged and then rethrown to the caller.
			storage.write(dataDir + fileName, e, frameWidth, frequency, spectrumSize);
			
		}catch(Exception e2){ExceptionMonitor.add(e2);throw e2;}
	}
	
	public void writeToDirectory(String fileName, Ensemble e, float frameWidth, float frequency, int spectrumSize) throws Exception
	{
		try {
		
			storage.write(resolveInDirectory(fileName), e, frameWidth, frequency, spectrumSize);
			
		}catch(Exception e2){ExceptionMonitor.add(e2);throw e2;}
	}
	
	/**
	 * Returns null when the file does not exist. Otherwise each trace i is stamped with index i
	 * and the coordinates of station i, so the stored trace order is taken to be station order.
	 */
	public Ensemble loadFromDataDir(String fileName) throws Exception
	{
		
		try{

			String path = dataDir + fileName;
		
			if (!Tools_FileSystem.exists_file(path)) {return null;}
			
			Ensemble e = storage.read(path);

			int indexId = e.dictionary().addEntry(labels[2], labels[1], DataType.Int);
			
			int stationId = e.dictionary().addEntry(labels[2], labels[29], DataType.Double);
			int gridId = e.dictionary().addEntry(labels[2], labels[8], DataType.Double);

			for(int i=0; i<e.traceCount(); i++)
			{
				Column_Abstract c = e.trace(i).header();
				
				double x = this.getPointX(i);
				double y = this.getPointY(i);

				c.putInt(indexId, i);
				c.putDouble(stationId, x);
				c.putDouble(gridId, y);
			}

			return e;
		}catch(Exception e){ExceptionMonitor.add(e); throw e;}
	} 
	
	/**
	 * Same as loadFromDataDir, but reads from the line directory and writes its values under
	 * different header entries.
	 */
	public Ensemble loadFromDir(String fileName) throws Exception
	{
		
		try{

			String path = resolveInDirectory(fileName);
		
			if (!Tools_FileSystem.exists_file(path)) {return null;}
			
			Ensemble e = storage.read(path);

			int indexId = e.dictionary().addEntry(labels[2], labels[35], DataType.Int);
			
			int stationId = e.dictionary().addEntry(labels[2], labels[25], DataType.Double);
			int gridId = e.dictionary().addEntry(labels[2], labels[27], DataType.Double);

			for(int i=0; i<e.traceCount(); i++)
			{
				Column_Abstract c = e.trace(i).header();
				
				double x = this.getPointX(i);
				double y = this.getPointY(i);

				c.putInt(indexId, i);
				c.putDouble(stationId, x);
				c.putDouble(gridId, y);
			}

			return e;
		}catch(Exception e){ExceptionMonitor.add(e); throw e;}
	} 
	
	public float getSampleInterval2()
	{
		return this.sampleInterval;
	}
	
	public double getStartX() {
		return startX;
	}

	public double getEndX() {
		return endX;
	}

	/**
	 * assignToEnsemble keeps only traces whose coordinate offset lies within [minOffset,
	 * maxOffset], with both ends inclusive.
	 */
	public double minOffset = 0.0;
	
	public double maxOffset = 100000.0;
	
	public double getStartY() {
		return startY;
	}

	public double getEndY() {
		return endY;
	}
	
	public int getSampleCount() {
		return sampleCount;
	}
	
	public RangeIndex getRangeIndex() {
		return rangeIndex;
	}
	
	
	
	protected String baseDir = "";
	
	public String getBaseDir() {
		return baseDir;
	}
	
	public String getDataDir()
	{
		return dataDir;
	}
	
	/**
	 * Returns false for null, for names shorter than two characters after cleaning, or when the
	 * path already exists under dataDir. Unlike validateName, it shows no dialog.
	 */
	public boolean isNameAvailable(String name) {

		try{
			if(name == null) {return false;}
			
			name = Tools_Strings.removeCrap(name, true);
			
			if (name.length() < 2) {return false;}
			
			return (!Tools_FileSystem.exists_path(dataDir + name));
		}catch(Exception e) { ExceptionMonitor.add(e); return false;}
	}
	
	
	
	/**
	 * Must run after points has been filled, because the interpolator is given the current point
	 * count; both constructors call it as their last step. Errors are logged and not rethrown.
	 */
	protected void initDirectories()
	{
		try{
			baseDir = Tools_FileSystem.confirmSubDirectoryExists(path, labels[10]);
			dataDir = Tools_FileSystem.confirmSubDirectoryExists(baseDir, labels[4]);
			
			String filePath = baseDir + labels[23];
			rangeIndex = new RangeIndex(filePath);
			
			filePath = baseDir + labels[26];
			interpolator = new SectionInterpolator(filePath, this.getPointCount(), this);
		}catch(Exception e){ExceptionMonitor.add(e);}
	}
	
	public SectionInterpolator getInterpolator() {
		return interpolator;
	}

	protected String dataDir = "";
	
	public ColorGrid buildGrid() {

		try{
			int sampleCount = rangeIndex.getCount();
			float minVal = (float)rangeIndex.getMin();
			float maxVal = (float)rangeIndex.getMax();

			// The range index's count and min/max define the vertical axis; for example min 0, max
			// 100 and 11 samples give a spacing of 10.
			float spacing = (maxVal - minVal) / (sampleCount - 1);
			
			interpolator.setSampling(minVal, spacing, sampleCount);
			
			ColorGrid grid = new ColorGrid(this.points.size(), sampleCount);
			
			for(int s=0; s<this.points.size(); s++)
			{
				// One column per station, filled with sampleCount values taken from the
				// interpolator at that station.
				float[] arr = interpolator.getValues(s);
			
					for(int d=0; d<sampleCount; d++)
					{
						grid.set(s, d, arr[d]);
					}
			}
			
			grid.setAxis(minVal, spacing);
			
			return grid;
		}catch(Exception e){ExceptionMonitor.add(e); return null;}
	}
	
	protected SectionInterpolator interpolator;
	
	/**
	 * Lays stations out along the start-to-end bearing at stationSpacing apart and creates a
	 * header-only file for each. The end point is then moved so that it falls exactly on the last
	 * station.
	 */
	public SeismicLine(String path, double startX, double startY, double endX, double endY, double stationSpacing, double stepDistance) throws Exception
	{
		try{
			this.path = path;
			this.objectName = Tools_FileSystem.getObjectName(this.path);
			this.directory = Tools_FileSystem.confirmSubDirectoryExists(this.path, labels[4]);
			this.indexFile = this.path + labels[39];
		
			this.tempDir = Tools_FileSystem.confirmSubDirectoryExists(this.path, labels[3]);
	
			cache = new TraceBlockTableModel(tempDir);
	
			this.sampleCount = RefractionContext.getInstance().getSampleCount();
			
			// first get growth vector: 
			
			double dx = endX - startX;
			double dy = endY - startY;
	
			double length = Math.sqrt((dx*dx) + (dy*dy));
			this.angle = Math.atan2(dy, dx);
			
			// Rounds up only when the fraction is at least 0.1; for example a length of 1005 with
			// spacing 100 gives (int)10.95 = 10 stations, and a length of 1015 gives 11.
			int stationCount = (int)(.9 + (length / stationSpacing));
			
			this.stepDistance = stepDistance;
			this.spacing = stationSpacing;
			// Line length snapped to the station grid; with 10 stations at spacing 100 it becomes
			// 900, and endX/endY are recomputed from it.
			this.length = stationSpacing * (stationCount-1);
			
			this.startX = startX;
			this.startY = startY;
			
			this.endX = this.startX + (this.length * Math.cos(this.angle));
			this.endY = this.startY + (this.length * Math.sin(this.angle));
			
			ByteBuffer headerBuffer = ByteBuffer_Shared.buffer(0, this.fileHeaderSize);
			
			for(int i=0; i<stationCount; i++)
			{
				double offset = i * stationSpacing;
						
				Station station = new Station();
				station.index = i;
				station.recordCount = 0;
				
				station.x = this.startX + (offset * Math.cos(this.angle));
				station.y = this.startY + (offset * Math.sin(this.angle));
							
				station.filePath = path + String.format(labels[33], station.index);

				// Writes the header layout that loadTraceWithRaw and save read back, with the
				// record count starting at 0.
				headerBuffer.putDouble(0, station.x);
				headerBuffer.putDouble(8, station.y);
				
				headerBuffer.putInt(16, station.index);
				headerBuffer.putInt(20, station.recordCount);
				
				RandomAccessFile f = new RandomAccessFile(station.filePath, labels[5]);
				
				f.write(headerBuffer.array(), 0, this.fileHeaderSize);
				
				f.close();
				
				this.points.add(station); // added only once its file has been written
			}
	
			// For example 1000 samples give 40 + 2000 = 2040 bytes per record.
			this.traceRecordSize = this.headerSize + (2 * this.sampleCount);
			
			initDirectories();
		}catch(Exception e){ExceptionMonitor.add(e);throw e;}
	}

	/**
	 * Same as loadTraceWithRaw without copying the raw record bytes onto the traces.
	 */
	public void loadTrace(int stationIndex, Ensemble e) throws Exception
	{
		
		try {
		
			this.loadTraceWithRaw(stationIndex, e, false);
			
		}catch(Exception e2){ExceptionMonitor.add(e2);throw e2;}
		
	}
	
	/**
	 * Replaces the ensemble's traces with the station's stored records, converted back to floats
	 * by dividing each short by its record's scale. The file must be exactly header plus
	 * recordCount records long, otherwise it throws.
	 */
	public void loadTraceWithRaw(int stationIndex, Ensemble e, boolean includeRaw) throws Exception
	{
		try {
			
			e.clearTraces(false);
			
			Station station = this.points.get(stationIndex);
			
			RandomAccessFile f = new RandomAccessFile(station.filePath, labels[5]);
			
			// With an unread header (negative count) the whole file is trusted as the size;
			// otherwise the expected size is 100 + recordCount * traceRecordSize.
			int calculatedSize = (int)f.length();
			
			if (station.recordCount < 0) {} // do nothing here
			else {calculatedSize = this.fileHeaderSize + (station.recordCount * this.traceRecordSize);}
			
			long fileSize = f.length();
			if (fileSize != calculatedSize) 
			{				
				f.close();
				throw new Exception(labels[17]);
			}
				
			ByteBuffer buffer = ByteBuffer_Shared.buffer(0, calculatedSize);
			
			f.read(buffer.array(), 0, calculatedSize);
			f.close();
			
			// First read on a reopened line: the index and record count are taken from the header
			// just loaded, so later calls check the file size against them.
			if (station.recordCount < 0)
			{
				station.index = buffer.getInt(16);
				station.recordCount = buffer.getInt(20);
			}

			int stationIdEntry = e.dictionary().addEntry(labels[30], labels[20], DataType.Int);
			int channelEntry = e.dictionary().addEntry(labels[2], labels[37], DataType.Int);
			
			int rawTimeEntry = -9999;
			if (this.fileVersion >= 1001)
			{
			 rawTimeEntry = e.dictionary().addEntry(labels[2], labels[15], DataType.Long);
			}
			
			int traceMarker,  rec,  chan;
			float  scale;
			short sample;
			
			if (this.sampleBuffer == null) {this.sampleBuffer = new float[this.sampleCount];}
			if (this.sampleBuffer.length != this.sampleCount) {this.sampleBuffer = new float[this.sampleCount];}
		
			int offset, traceOffset;
			
			for(int i=0; i<station.recordCount; i++)
			{
				// For example record 2 with 2040-byte records starts at 100 + 2 * 2040 = 4180.
				traceOffset = this.fileHeaderSize + (i * this.traceRecordSize);
			
				traceMarker = buffer.getInt(traceOffset + 0); // record marker, checked below
				
				chan = buffer.getInt(traceOffset + 16);
				rec = buffer.getInt(traceOffset + 4);
				scale = buffer.getFloat(traceOffset + 12);
				
				// Every record must start with the marker written by flushPendingRecords; any
				// other value aborts the whole load.
				if (traceMarker != 8254829) {throw new Exception(labels[28]);}
				
				EnsembleTrace trace = e.addTrace();
				
				trace.header().putInt(stationIdEntry, rec);
				trace.header().putInt(channelEntry, chan);
				
				if (rawTimeEntry >= 0)
				{
					long rawTime = (long)buffer.getInt(traceOffset + 16);
					trace.header().putLong(rawTimeEntry, rawTime);
				}
				
				offset = traceOffset + this.headerSize;

				for(int s=0; s<sampleCount; s++)
				{
					sample = buffer.getShort(offset + (s*2));
					
					// Undoes the write-side scaling; a stored 15000 with scale 60000 returns 0.25.
					this.sampleBuffer[s] = sample / scale;
				}

				
				trace.data().insertArray(this.sampleBuffer, this.sampleBuffer.length);
				trace.data().setSampleInterval(this.sampleInterval);
				
				// Keeps an exact copy of the on-disk record, header included, on the trace; the
				// buffer is reused when its capacity already matches.
				if (includeRaw)
				{
					if (trace.recordBytes == null) {trace.recordBytes = ByteBuffer.allocate(this.traceRecordSize);}
					
					if (trace.recordBytes.capacity() != this.traceRecordSize) {trace.recordBytes = ByteBuffer.allocate(this.traceRecordSize);}

					byte[] destArray = trace.recordBytes.array();
					byte[] sourceArray = buffer.array();
					
					System.arraycopy(sourceArray, traceOffset, destArray, 0, this.traceRecordSize);
				}
				
			}
			
			Tools_Ensemble.killTraces(e);
		}catch(Exception e2){ExceptionMonitor.add(e2);throw e2;}
	}

	/**
	 * Samples the velocity model at every station and at depths d * sampleInterval. An empty model
	 * returns a grid that is sized but left unfilled.
	 */
	public ColorGrid buildModelGrid()
	{
		
		try{
			ColorGrid grid = new ColorGrid(this.points.size(), this.sampleCount);
			
			if (this.model.size() < 1) { return grid; }
					
			for(int s=0; s<this.points.size(); s++)
			{
				Station station = this.points.get(s);
				
				for(int d=0; d<this.sampleCount; d++)
				{
					double currentDepth = d * this.sampleInterval;

					float val = (float)this.model.valueAt(station.x, station.y, currentDepth);
					grid.set(s, d, val);
				}
			}
			
			grid.setAxis(0.0, this.sampleInterval);
			
			return grid;
		}catch(Exception e){ExceptionMonitor.add(e);return null;}
	}

	protected RangeIndex rangeIndex;
	
	protected int sampleCount = 0;
	
	/**
	 * Compares squared distances and takes the root once at the end; with no stations it returns
	 * sqrt(1E50), which is 1E25.
	 */
	public double distanceToNearestPoint(double x, double y)
	{
		try{
			double dist2, bestDistance = 1E50;
			
			for(Station p : this.points)
			{
				double dx = x - p.x;
				double dy = y - p.y;
				
				dist2 = (dx*dx) + (dy*dy);
				
				if (dist2 < bestDistance) { bestDistance = dist2; }
			}

			return Math.sqrt(bestDistance + 1E-40);
		}catch(Exception e){ExceptionMonitor.add(e);return 1E50;}
	}

	/**
	 * Computes trace coordinates, then copies each live trace within the offset range into every
	 * station that lies closer than stepDistance, quantized to shorts. Records are held in memory
	 * until more than 20,000,000 bytes are pending across all stations.
	 */
	public void assignToEnsemble(Ensemble e) throws Exception 
	{
		
		try{
			TraceGeometry.computeCoordinates(e);

			int originXEntry = e.dictionary().getEntryIndex(labels[2], labels[7]);
			int originYEntry = e.dictionary().getEntryIndex(labels[2], labels[11]);
			int offsetEntry = e.dictionary().getEntryIndex(labels[2], labels[22]);
			int stationEntry = e.dictionary().getEntryIndex(labels[2], labels[6]);
			int channelEntry = e.dictionary().getEntryIndex(labels[2], labels[18]);
			int coordinateOffsetEntry = e.dictionary().getEntryIndex(labels[2], labels[31]);
					
			// Comparing against the squared step avoids a square root per station.
			double spacingSquared = this.stepDistance * this.stepDistance;
			
			double cosAngle = Math.cos(this.angle);
			double sinAngle = Math.sin(this.angle);
		
			int chan;
			float[] samples = new float[10];
			float absMax;
			
			for(int t=0; t<e.traceCount(); t++)
			{
				EnsembleTrace trace = e.trace(t);
				
				double dx;
				double dy;
				double dist2;
				
				double offsetValue = trace.header().getDouble(coordinateOffsetEntry);
				
				//we only care about live channels within the offset range...
				if (trace.hasData() && offsetValue >= this.minOffset
							&& offsetValue <= this.maxOffset)
				{
					// The -9999 starting value passes this test, so the first accepted trace sets
					// the interval used for the whole line.
					if (sampleInterval < 0.01f)
					{
						this.sampleInterval = trace.data().getSampleInterval();
					}
				
					double gridX = trace.header().getDouble(originXEntry);
					double gridY = trace.header().getDouble(originYEntry);
					
					// d is the along-line distance from the start, so the point moves to the foot
					// of its perpendicular; with angle 0, start (0,0) and a trace at (50,30), the
					// result is (50,0).
					if (this.flipX || this.flipY) // project the position onto the line
					{
						dx = gridX - this.startX;
						dy = gridY - this.startY;
						
						double d = (dx * cosAngle) + (dy * sinAngle);
						
						gridX =  this.startX + (d * cosAngle);
						gridY =  this.startY + (d * sinAngle);
					}
					
					// No break after a match, so one trace can be added to several stations when
					// stepDistance exceeds half the station spacing.
					for(Station p : this.points)
					{
						dx = p.x - gridX;
						dy = p.y - gridY;
						
						dist2 = (dx*dx) + (dy*dy);
						
						if (dist2 < spacingSquared)
						{
							if (trace.data().length() != samples.length) 
							{
								samples = new float[trace.data().length()];
							}
							
							trace.data().copyToArray(samples);
							
							chan = trace.header().getInt(channelEntry);
							
							// The floor of 1e-20 keeps the scale finite for all-zero traces.
							absMax = Math.max(trace.data().absoluteMax(), 1e-20f);
							
							ScaledTrace rec = new ScaledTrace();
							rec.samples = new short[this.sampleCount];				
							// Maps the peak to 30000, inside the short range; absMax 0.5 gives
							// scale 60000, so 0.25 is stored as 15000.
							rec.scale = 30000f / absMax;

							int n = Math.min(samples.length, this.sampleCount);
							       
							for(int s=0; s<n; s++)
							{
								// NaN samples fail self-equality and keep the default 0 of the new
								// array.
								if (samples[s] == samples[s]) //not nan
								{
									rec.samples[s] = (short)(rec.scale * samples[s]);
								}
							}
							
							// Traces shorter than sampleCount are padded with zeros, and longer
							// traces are cut at sampleCount.
							for(int s=n; s<this.sampleCount; s++)
							{
								rec.samples[s] = 0;
							}
									
							rec.offset = trace.header().getInt(offsetEntry);
							rec.station = trace.header().getInt(stationEntry);
							rec.channel = chan;
							
							p.pendingRecords.add(rec);
							
							p.recordCount++;
						}
					}
				}
			}			
				            
			// With 2040-byte records the 20,000,000-byte threshold is passed at 9804 pending
			// records.
			int recordBytes = 0;
			for(Station station : this.points)
			{
				recordBytes += this.traceRecordSize * station.pendingRecords.size();
			}

			if (recordBytes > 20000000) {flushPendingRecords();}
		}catch(Exception e2){ExceptionMonitor.add(e2);throw e2;}
		
	}

	/**
	 * Flushes pending records, writes each station's in-memory count into header offset 20, then
	 * rewrites the index file. Errors are logged and not rethrown, so a failed save is silent to
	 * the caller.
	 */
	public void save()
	{
		try{
			flushPendingRecords();
		
			ByteBuffer headerBuffer = ByteBuffer_Shared.buffer(0, this.fileHeaderSize);
			
			for(Station station : this.points)
			{
				RandomAccessFile f = new RandomAccessFile(station.filePath, labels[5]);
				
				f.read(headerBuffer.array(), 0, this.fileHeaderSize);
				
				int id = headerBuffer.getInt(16);
				// Only the count field is changed; the position and index already in the header
				// are written back as they were read.
				headerBuffer.putInt(20, station.recordCount);
				
				f.seek(0);
				f.write(headerBuffer.array(), 0, this.fileHeaderSize);
				
				f.seek(0);
				f.read(headerBuffer.array(), 0, this.fileHeaderSize);
				
				double counted = headerBuffer.getInt(20);
				
				f.close();
			}
			
			RandomAccessFile f = new RandomAccessFile(indexFile, labels[5]);
		
			// Every save writes version 1001, so reopened lines get the raw-time header entry on
			// load.
			this.fileVersion = 1001;
			
			final int magicNumber = 5777222;
			
			f.writeInt(magicNumber);
			f.writeInt(this.fileVersion);
			
			if ((this.fileVersion == 1000) || (this.fileVersion == 1001))
			{
				// Field order must match the reads in the one-argument constructor exactly.
				f.writeFloat(this.sampleInterval);
				f.writeInt(this.sampleCount);
				f.writeInt(this.points.size());
				
				f.writeDouble(this.angle);
				f.writeDouble(this.stepDistance);
				f.writeDouble(this.spacing);
				f.writeDouble(this.length);
					
				f.writeDouble(this.startX);
				f.writeDouble(this.startY);
				f.writeDouble(this.endX);
				f.writeDouble(this.endY);
			}
			
			f.close();
				
			
		}catch(Exception e){ExceptionMonitor.add(e);}
	}
	
	/**
	 * Appends each station's pending records to the end of its file in the layout that
	 * loadTraceWithRaw checks, then clears that station's list.
	 */
	protected void flushPendingRecords() throws Exception
	{
		try{
			int traceOffset;
			
				final int recordMarker = 8254829;
				
				for(Station station : this.points)
				{
					if (station.pendingRecords.size() > 0)
					{
						int sizeInBytes = this.traceRecordSize * station.pendingRecords.size();
						
						ByteBuffer outputBuffer = ByteBuffer_Shared.buffer(0, sizeInBytes);
						
						for(int i=0; i<station.pendingRecords.size(); i++)
						{
							ScaledTrace scaledRecord = station.pendingRecords.get(i);
						
							traceOffset = i * this.traceRecordSize;
							
							// Record layout: marker at 0, station at 4, offset at 8, scale at 12,
							// channel at 16, samples as shorts from headerSize on.
							outputBuffer.putInt(traceOffset + 0, recordMarker);
							
							outputBuffer.putInt(traceOffset + 4, scaledRecord.station);
							outputBuffer.putInt(traceOffset + 8, scaledRecord.offset);
							
							outputBuffer.putFloat(traceOffset + 12, scaledRecord.scale);
							
							outputBuffer.putInt(traceOffset + 16, scaledRecord.channel);
							
							int index = traceOffset + this.headerSize;
							for(int d=0; d<scaledRecord.samples.length; d++)
							{
								outputBuffer.putShort(index + (d * 2), scaledRecord.samples[d]);
							}
						}
	
						RandomAccessFile f = new RandomAccessFile(station.filePath, labels[5]);
						
						// Appends after any existing records, so a file's size stays 100 + n *
						// traceRecordSize.
						f.seek(f.length());
						
						f.write(outputBuffer.array(), 0, sizeInBytes);
				
						f.close();
		
						
						// Cleared only after the write succeeds; if the write throws, the records
						// stay pending and the exception is rethrown.
						station.pendingRecords.clear();
					}
				}
			
		}catch(Exception e){ExceptionMonitor.add(e);throw e;}
	}

	/**
	 * Reopens a saved line from its index file. It throws on a wrong magic number or on a version
	 * other than 1000 or 1001.
	 */
	public SeismicLine(String pathName) throws Exception
	{
		try{
			this.path = pathName;
			this.objectName = Tools_FileSystem.getObjectName(this.path);
			this.directory = Tools_FileSystem.confirmSubDirectoryExists(this.path, labels[38]);
			
			this.indexFile = this.path + labels[32];
			this.tempDir = Tools_FileSystem.confirmSubDirectoryExists(this.path, labels[24]);
			this.cache = new TraceBlockTableModel(tempDir);
	
			RandomAccessFile f = new RandomAccessFile(this.indexFile, labels[16]);
			
			int magicNumber = f.readInt();
			
			if (magicNumber != 5777222) {f.close(); throw new Exception(labels[19]);}
			
			this.fileVersion = f.readInt();
			
			ByteBuffer headerBuffer = ByteBuffer_Shared.buffer(0, this.fileHeaderSize);
				
			if (!((this.fileVersion == 1000) || (this.fileVersion == 1001))) {f.close(); throw new Exception(labels[14]);}
		
			this.sampleInterval = f.readFloat();
	
			this.sampleCount = f.readInt();
			
			// Recomputed from the stored sample count so that size checks on the station files
			// match what was written.
			this.traceRecordSize = this.headerSize + (2 * this.sampleCount);
			
			int stationCount = f.readInt();
			
			this.angle = f.readDouble();
			this.stepDistance = f.readDouble();
			this.spacing = f.readDouble();
			this.length = f.readDouble();
			
			this.startX = f.readDouble();
			this.startY = f.readDouble();
			this.endX = f.readDouble();
			this.endY = f.readDouble();
			
			// Station positions are not read from the station files; they are spread evenly
			// between the stored endpoints.
			double stepX = (this.endX - this.startX) / (stationCount-1);
			double stepY = (this.endY - this.startY) / (stationCount-1);
		
			for(int i=0; i<stationCount; i++)
			{
				Station station = new Station();
				
				station.filePath = pathName + String.format(labels[34], i);
				
				station.x = this.startX + (i*stepX);
				station.y = this.startY + (i*stepY);
				
				// The sentinel makes loadTraceWithRaw take the real index and count from the file
				// header on first load.
				station.recordCount = -9999;
				station.index = -9999;
				
				this.points.add(station);
			}
			
			f.close();
			
			initDirectories();
		}catch(Exception e){ExceptionMonitor.add(e);throw e;}
	
	}

	/**
	 * Shows an error dialog and returns false for the first failed rule: null, shorter than three
	 * characters, not alphanumeric, starting with a digit, or already present in the line
	 * directory.
	 */
	public boolean validateName(String objectName)
	{
		try
		{
			if (objectName == null)
			{
				JOptionPane.showMessageDialog(null, labels[0], "", JOptionPane.ERROR_MESSAGE);
				return false;					
			}
			
			if (objectName.length() < 3)
			{
				JOptionPane.showMessageDialog(null, labels[21], "", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			
			if (!Tools_Strings.isAlphaNumeric(objectName, true, false))
			{
				JOptionPane.showMessageDialog(null, labels[12], "", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			
			if (Tools_Strings.startsWithNumber(objectName))
			{
				JOptionPane.showMessageDialog(null, labels[36], "", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			
			// Checks the line directory, while isNameAvailable checks dataDir.
			if (!Tools_FileSystem.exists_path(this.resolveInDirectory(objectName))) {return true;}
			
			// if we got here, then it does exist
			
			JOptionPane.showMessageDialog(null, labels[13], "", JOptionPane.ERROR_MESSAGE);
			return false;

		}
		
		catch(Exception e) { ExceptionMonitor.add(e); return false;}
	}
	
	public void dispose()
	{
	}

	// decodes the label table: length-prefixed chunks, each XOR-ed with a key and a 7-byte mask
	static
	{
		String[] decoded = new String[40];
		int count = 0;
		String source = "";
		int sourceLength = source.length();
		int key = 10;
		int chunkLength = '0';
		int position = -1;
		boolean secondPart = false;
		
		while (true)
		{
			position++;
			char[] chars = source.substring(position, Math.min(position + chunkLength, source.length())).toCharArray();
			
			for (int i = 0; i < chars.length; i++)
			{
				int mask;
				switch (i % 7)
				{
					case 0: mask = 78; break;
					case 1: mask = 2; break;
					case 2: mask = 75; break;
					case 3: mask = 114; break;
					case 4: mask = 43; break;
					case 5: mask = 43; break;
					default: mask = 4; break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			
			decoded[count++] = new String(chars).intern();
			
			position += chunkLength;
			if (position < sourceLength)
			{
				chunkLength = source.charAt(position);
				continue;
			}
			
			if (secondPart) {break;}
			
			secondPart = true;
			source = "";
			sourceLength = source.length();
			key = 114;
			chunkLength = 6;
			position = -1;
		}
		
		labels = decoded;
		TAG = labels[9];
	}
	
	/**
	 * Stores the array reference as given; no copy is made.
	 */
	public static void setHooks(RefractionContext[] object) {
		hooks = object;
	}
	
	public static RefractionContext[] getHooks() {
		return hooks;
	}
}
