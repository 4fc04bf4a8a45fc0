package com.BrasaLin.Seismic;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * Disk-backed store of traces sorted into blocks by their offset.
 *
 * <p>Traces are binned by offset into blocks of {@code binWidth}; each block
 * buffers its trace records and appends them to its own file.  An index file
 * holds the list of blocks.  Single blocks can later be loaded back into an
 * {@link Ensemble}.
 *
 * <p>As a table model, each block is one row:
 * <blockquote><code>
 *   Column 0 – block start offset &nbsp;|&nbsp;
 *   Column 1 – block end offset   &nbsp;|&nbsp;
 *   Column 2 – trace count
 * </code></blockquote>
 *
 * <h3>Trace record format</h3>
 * Each trace record = {@code headerSize} header bytes followed by
 * {@code sampleCount} × {@code Short} samples.  A marker of {@code 8254829}
 * at the start of the header identifies the byte order; if it does not match
 * in big-endian order, little-endian is used.
 *
 * <h3>Bin width</h3>
 * The bin width is set by {@link #configure(double, int, int, float, int)}
 * and is never less than 10.
 */
public class TraceBlockTableModel extends AbstractTableModel
{

    /** Base path of the index file and all block files. */
    protected String basePath;

    /** Path of the binary index file. */
    protected String headerPath;

    /**
     * {@code true} once the index file has been successfully read (or written).
     * Used by {@code getRowCount()} to return 0 before data is ready.
     */
    protected boolean loaded;

    /** Number of {@code Short} samples per trace. */
    protected int sampleCount;

    /** Byte size of the header block per trace. */
    protected int headerSize;

    /**
     * Total per-trace stride on disk in bytes.
     * Set by {@link #configure}, or computed as {@code headerSize + sampleCount * 2}
     * when the index file is read.
     */
    protected int traceStride;

    /** Sample interval set on loaded traces, set by {@link #configure}. */
    protected float sampleInterval;

    /**
     * Effective bin width.  Always {@code >= 10}.
     * Set by {@link #configure} from the {@code minBinWidth} argument.
     * Index into {@code blocks} = {@code (int) (offset / binWidth)}.
     */
    protected double binWidth;

    /** All tracked blocks; a block's index equals its position in the list. */
    protected ArrayList<TraceBlock> blocks;

    /** Reusable sample buffer for {@link #loadBlockTraces}. */
    protected float[] sampleBuffer;

    /** {@code true} after {@link #configure} has been called. */
    protected boolean ready;

    /**
     * Keys {@code (traceNum, cdpNum)} of traces already indexed in the current
     * session.  Used to skip duplicates in {@link #indexEnsemble}.
     */
    protected HashMap_Integers<Integer> seenTraces;

    /** Format version read from or to be written to the index file. */
    protected int formatVersion;

    /** Index file format version that is accepted when reading. */
    public static final int FORMAT_V1 = 1000;
    /** Index file format version written by {@link #save()}; also accepted when reading. */
    public static final int FORMAT_V2 = 1001;

    /**
     * Constructs the model and immediately attempts to read the index file
     * belonging to {@code basePath}.
     *
     * <p>If the index file exists but has an unknown marker or format version,
     * {@link #loaded} remains {@code false}.  If the file does not
     * exist, the model silently returns with {@code loaded == false}.
     *
     * @param basePath  full path prefix for all block files
     */
    public TraceBlockTableModel(String basePath)
    {
        loaded = false;
        blocks = new ArrayList<TraceBlock>();
        ready = false;
        formatVersion = -9999;

        try
        {
            this.loaded = false;
            this.basePath = basePath;
            this.headerPath = basePath + encodedStrings[10];

            if (!Tools_FileSystem.exists_path(this.basePath)) return;

            if (!Tools_FileSystem.exists_file(this.headerPath)) return;

            RandomAccessFile randomAccessFile = new RandomAccessFile(this.headerPath, "rw");

            this.formatVersion = FORMAT_V2;
            int marker = randomAccessFile.readInt();
            if (marker != 5645645) { randomAccessFile.close(); return; }
            this.formatVersion = randomAccessFile.readInt();
            if ((this.formatVersion == FORMAT_V1) || (this.formatVersion == FORMAT_V2))
            {
                this.sampleInterval = randomAccessFile.readFloat();
                this.headerSize = randomAccessFile.readInt();
                this.sampleCount = randomAccessFile.readInt();
                int blockCount = randomAccessFile.readInt();
                this.binWidth = randomAccessFile.readDouble();

                this.traceStride = this.headerSize + 2 * this.sampleCount;

                for (int i = 0; i < blockCount; i++)
                {
                    TraceBlock blk = new TraceBlock();
                    blk.index = randomAccessFile.readInt();
                    blk.traceCount = randomAccessFile.readInt();
                    blk.startOffset = randomAccessFile.readDouble();
                    blk.endOffset = randomAccessFile.readDouble();
                    blk.filePath = this.basePath + encodedStrings[19] + Integer.toString(blk.index);

                    blocks.add(blk);
                }

                this.loaded = true;
            }
            randomAccessFile.close();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Loads all traces from a single block into {@code ensemble}.
     *
     * <p>Equivalent to {@link #loadBlockTraces(int, Ensemble, boolean, boolean)}
     * with {@code clearFirst = true}.
     *
     * @param blockIndex    index into the internal block list (matches table row)
     * @param ensemble      target ensemble; will be cleared first
     * @param includeData   passed on; not used when loading
     * @throws Exception    if the block file is missing or corrupt
     */
    public void loadBlock(int blockIndex, Ensemble ensemble, boolean includeData) throws Exception
    {
        loadBlockTraces(blockIndex, ensemble, includeData, true);
    }

    /**
     * Loads all traces from a single block into {@code ensemble}.
     *
     * <p>Each trace record in the block file consists of {@code headerSize} header
     * bytes followed by {@code sampleCount} × 2-byte {@code Short} values.
     * The method reads these header fields by byte offset:
     *
     * <table>
     *   <tr><th>Byte offset</th><th>Field</th><th>Type</th></tr>
     *   <tr><td>0</td><td>Marker (8254829)</td><td>Int</td></tr>
     *   <tr><td>8</td><td>trace number</td><td>Int</td></tr>
     *   <tr><td>4</td><td>cdp number</td><td>Int</td></tr>
     *   <tr><td>12</td><td>sample divisor</td><td>Float</td></tr>
     *   <tr><td>16</td><td>offset</td><td>Int</td></tr>
     * </table>
     *
     * <p>Byte order detection: if the marker at byte offset 0 is not
     * {@code 8254829} in the current byte order, {@link java.nio.ByteOrder#LITTLE_ENDIAN}
     * is tried.  An exception is thrown if that fails too.
     *
     * <p>Each sample value is divided by the float stored at byte offset 12.
     *
     * @param blockIndex    index into the internal {@code blocks} list
     * @param ensemble      target ensemble
     * @param includeData   not used
     * @param clearFirst    clears the ensemble when {@code true}
     * @throws Exception    if the file is missing, has the wrong size, or the
     *                      marker cannot be resolved
     */
    public void loadBlockTraces(int blockIndex, Ensemble ensemble, boolean includeData, boolean clearFirst) throws Exception
    {

        try
        {
            if (clearFirst) ensemble.clearTraces(false);
            if ((blockIndex < 0) || (blockIndex >= blocks.size())) return;

            TraceBlock blk = blocks.get(blockIndex);
            if (blk.traceCount < 1) return;

            //---- read all traces
            int fileSize = blk.traceCount * this.traceStride;
            RandomAccessFile randomAccessFile = new RandomAccessFile(blk.filePath, encodedStrings[9]);
            if (randomAccessFile.length() != fileSize) { randomAccessFile.close(); throw new Exception(encodedStrings[17]); }

            ByteBuffer bb = ByteBuffer_Shared.buffer(0, fileSize);
            bb.order(ByteOrder.BIG_ENDIAN);
            int bytesRead = randomAccessFile.read(bb.array(), 0, fileSize);
            randomAccessFile.close();
            if (bytesRead != fileSize) throw new Exception(encodedStrings[20]);

            //---- add dictionary entries
            int srcTraceIndex = ensemble.dictionary().addEntry(encodedStrings[24], encodedStrings[22], DataType.Int);
            int srcCdpNum = ensemble.dictionary().addEntry(encodedStrings[24], encodedStrings[12], DataType.Int);
            int srcOffset = ensemble.dictionary().addEntry(encodedStrings[24], encodedStrings[1], DataType.Long);

            //---- loop over traces
            if (this.sampleBuffer == null) this.sampleBuffer = new float[this.sampleCount];
            if (this.sampleBuffer.length != this.sampleCount) this.sampleBuffer = new float[this.sampleCount];
            for (int i = 0; i < blk.traceCount; i++)
            {
                //---- general headers
                int trcIdx = i * this.traceStride;      // start of this trace's record

                int marker = bb.getInt(trcIdx + 0);
                if (marker != 8254829)
                {
                    bb.order(ByteOrder.LITTLE_ENDIAN);
                    marker = bb.getInt(trcIdx + 0);
                    if (marker != 8254829) throw new Exception(encodedStrings[0]);
                }

                int traceNumber = bb.getInt(trcIdx + 8);
                int cdpNum = bb.getInt(trcIdx + 4);
                float sampleDivisor = bb.getFloat(trcIdx + 12);
                int cdpOffset_integer = bb.getInt(trcIdx + 16);
                
                EnsembleTrace trc = ensemble.addTrace();
                trc.header().putInt(srcTraceIndex, traceNumber);
                trc.header().putInt(srcCdpNum, cdpNum);
                trc.header().putLong(srcOffset, cdpOffset_integer);   // load integer offset, not double offset.

                //---- data
                int rawValuesIndex = trcIdx + this.headerSize;      // samples follow the header block
                for (int j = 0; j < this.sampleCount; j++)
                {
                    short rawValue = bb.getShort(rawValuesIndex + (2 * j));
                    this.sampleBuffer[j] = rawValue / sampleDivisor;
                }

                trc.data().insertArray(this.sampleBuffer, this.sampleBuffer.length);
                trc.data().setSampleInterval(this.sampleInterval);
            }

            Tools_Ensemble.killTraces(ensemble);

        }
        catch (Exception ex) { ExceptionMonitor.add(ex); throw ex; }
    }

    //###################################################################################
    //## ACCESS / ADD methods
    //###################################################################################

    /**
     * Prepares the model for a new export session.  Clears all tracked blocks
     * and sets up the parameters needed for binning and file I/O.
     *
     * @param minBinWidth   requested bin width; actual {@code binWidth} is
     *                      {@code max(minBinWidth, 10)}
     * @param headerSize    byte size of the header block per trace
     * @param traceStride   bytes per trace record
     * @param sampleInterval  sample interval set on loaded traces
     * @param sampleCount   number of data samples per trace
     */
    public void configure(double minBinWidth, int headerSize, int traceStride, float sampleInterval, int sampleCount)
    {
        try
        {
            this.ready = false;

            blocks.clear();
            loaded = false;

            this.binWidth = Math.max(minBinWidth, 10);
            this.headerSize = headerSize;
            this.traceStride = traceStride;
            this.sampleInterval = sampleInterval;
            this.sampleCount = sampleCount;

            //---- ensure that base folder exists
            if (!Tools_FileSystem.exists_path(this.basePath)) return;

            //---- initialize the map.
            this.seenTraces = new HashMap_Integers<Integer>();

            //---- done
            this.ready = true;
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

    /**
     * Sorts all traces in {@code ensemble} into blocks by offset,
     * appending them to each {@link TraceBlock}'s write buffer.
     *
     * <p>Traces are identified by the key {@code (traceNum, cdpNum)} stored in
     * {@code seenTraces}; traces already indexed in this session are skipped.
     *
     * <p>If the ensemble lacks one of the required dictionary entries, the
     * method returns without writing anything.
     *
     * <p>Calls {@link TraceBlock#append(ByteBuffer)} for each new trace; the
     * buffer is flushed to disk automatically when it holds
     * {@code bufferCapacity} traces.  Call {@link #save()} at the end of the
     * export session to flush remaining traces and write the index file.
     *
     * @param ensemble  ensemble whose traces are to be written
     * @throws Exception if {@link #configure} has not been called or indexing fails
     */
    public void indexEnsemble(Ensemble ensemble) throws Exception
    {

        try
        {
            if (this.ready == false) throw new Exception(encodedStrings[15]);

            boolean allEntries_exist = (ensemble.dictionary().containsEntry(encodedStrings[5], encodedStrings[3])) && (ensemble.dictionary().containsEntry(encodedStrings[24], encodedStrings[13])) && (ensemble.dictionary().containsEntry(encodedStrings[24], encodedStrings[6]));
            if (!allEntries_exist) return;

            int cdpOffset_dictID = ensemble.dictionary().getEntryIndex(encodedStrings[24], encodedStrings[7]);
            int segyTraceNumber_dictID = ensemble.dictionary().getEntryIndex(encodedStrings[24], encodedStrings[22]);
            int cdpNum_dictID = ensemble.dictionary().getEntryIndex(encodedStrings[24], encodedStrings[12]);

            for (int t = 0; t < ensemble.traceCount(); t++)
            {
                EnsembleTrace trc = ensemble.trace(t);

                //---------- second, check if this trace has been previously added.

                //---- compose unique key using trace number and cdp number
                int traceNum = trc.header().getInt(segyTraceNumber_dictID);
                int cdpNum = trc.header().getInt(cdpNum_dictID);
                if (!this.seenTraces.containsKey(traceNum, cdpNum))
                {
                    this.seenTraces.put(new Integer(0), traceNum, cdpNum);

                    //---------- third, split up traces based on CDP offset

                    double coord = trc.header().getDouble(cdpOffset_dictID);
                    int blk_index = (int) (coord / this.binWidth);

                    TraceBlock blk = null;
                    while (blk_index >= blocks.size())      //  create every missing block up to blk_index, so block numbers match list positions.
                    {
                        //---- this trace doesn't fit in any existing bin; create a new one
                        blk = new TraceBlock();
                        blk.startOffset = this.binWidth * (double) blocks.size();
                        blk.endOffset = blk.startOffset + this.binWidth;
                        blk.index = blocks.size();
                        blk.filePath = this.basePath + encodedStrings[23] + Integer.toString(blk.index);

                        blocks.add(blk);
                    }
                    blk = blocks.get(blk_index);

                    //---------- forth, add trace to the appropriate block/bin
                    blk.append(trc.recordBytes);
                }
            }

        }
        catch (Exception ex) { ExceptionMonitor.add(ex); throw ex; }
    }

    /**
     * Flushes all in-memory write buffers to their block files and writes the
     * binary index file.
     *
     * <p>The index file layout:
     * <ol>
     *   <li>{@code int} marker: {@code 5645645}</li>
     *   <li>{@code int} format version (see {@link #FORMAT_V1}, {@link #FORMAT_V2})</li>
     *   <li>{@code float} sampleInterval</li>
     *   <li>{@code int} headerSize</li>
     *   <li>{@code int} sampleCount</li>
     *   <li>{@code int} blockCount</li>
     *   <li>{@code double} binWidth</li>
     *   <li>Per block: {@code int} index, {@code int} traceCount,
     *       {@code double} startOffset, {@code double} endOffset</li>
     * </ol>
     *
     * <p>Calls {@link #fireTableDataChanged()} after saving.
     *
     * @throws Exception if {@link #configure} has not been called or writing the index file fails
     */
    public void save() throws Exception
    {

        try
        {
            if (this.ready == false) throw new Exception(encodedStrings[18]);

            //---- first, flush all the buffer files.
            for (TraceBlock blk : blocks) blk.flush();

            //---- second, write the index file
            RandomAccessFile randomAccessFile = new RandomAccessFile(this.headerPath, "rw");
            this.formatVersion = FORMAT_V2;
            randomAccessFile.writeInt(5645645);     //  marker/version number
            randomAccessFile.writeInt(this.formatVersion);     //  format version
            if ((this.formatVersion == FORMAT_V1) || (this.formatVersion == FORMAT_V2))
            {
                randomAccessFile.writeFloat(this.sampleInterval);
                randomAccessFile.writeInt(this.headerSize);
                randomAccessFile.writeInt(this.sampleCount);
                randomAccessFile.writeInt(blocks.size());
                randomAccessFile.writeDouble(this.binWidth);
                for (TraceBlock b : blocks)
                {
                    randomAccessFile.writeInt(b.index);
                    randomAccessFile.writeInt(b.traceCount);
                    randomAccessFile.writeDouble(b.startOffset);
                    randomAccessFile.writeDouble(b.endOffset);
                }
            }

            randomAccessFile.close();
            this.loaded = true;

            //---- notify table of data change
            this.fireTableDataChanged();

        }
        catch (Exception ex) { ExceptionMonitor.add(ex); throw ex; }
    }

    //###################################################################################
    //## TABLE methods
    //###################################################################################

    public boolean isWritable() { return true; }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) { return false; }

    @Override
    public String getColumnName(int column)
    {
        try
        {
            if (column == 0) return encodedStrings[21];
            if (column == 1) return encodedStrings[4];
            if (column == 2) return encodedStrings[14];
            return encodedStrings[2];
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
        return encodedStrings[8];
    }

    @Override
    public int getRowCount() { if (!this.loaded) return 0; return blocks.size(); }

    @Override
    public int getColumnCount() { return 3; }

    @Override
    public Object getValueAt(int row, int column)
    {
        try
        {
            if (!this.loaded) return "";

            if (column == 0) return Integer.toString((int) blocks.get(row).startOffset);
            else if (column == 1) return Integer.toString((int) blocks.get(row).endOffset);
            else if (column == 2) return Integer.toString(blocks.get(row).traceCount);
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
        return encodedStrings[11];
    }

    //###################################################################################
    //## GET / SET methods
    //###################################################################################

    public TraceBlock getBlock(int index) { return blocks.get(index); }

    public boolean isLoaded() { return loaded; }

    public double getBinWidth() { return binWidth; }

    public int getBlockCount() { return blocks.size(); }

    //###################################################################################
    //## DATA CLASS
    //###################################################################################

    /**
     * One block: a range of offset values that is
     * handled as an independent unit.
     *
     * <p>Traces are accumulated into a write buffer and flushed to disk in
     * batches of {@code bufferCapacity} traces.
     *
     * <p>File layout: straight concatenation of raw trace records (no header).
     * Each record is {@code traceStride} bytes.
     */
    public class TraceBlock
    {
        /** Block start offset. */
        public double startOffset;

        /** Block end offset = {@code startOffset + binWidth}. */
        public double endOffset;

        /** Block index (0-based); matches row number in the table. */
        public int index = 0;

        /** Total number of traces written to this block's file. */
        public int traceCount = 0;

        /** Path of this block's file (base path, a suffix and the block index). */
        public String filePath;

        /** List of {@link ScaledTrace} entries; not used by this class. */
        public ArrayList<ScaledTrace> subBlocks = new ArrayList<ScaledTrace>();

        /** Number of traces currently in the write buffer awaiting flush. */
        public int unflushedCount = 0;

        /**
         * Maximum number of traces to accumulate in the write buffer before
         * triggering an automatic flush to disk (default 100).
         */
        public int bufferCapacity = 100;

        /**
         * Write buffer for this block.
         * Traces are appended with {@link #append} and flushed when full.
         */
        public ByteBuffer buffer = null;

        private static final String accessMode;

        static
        {
            char[] chars = "".toCharArray();
            for (int k = 0; k < chars.length; k++)
            {
                int mask;
                switch (k % 7)
                {
                    case 0: mask = 104; break;
                    case 1: mask = 59; break;
                    case 2: mask = 93; break;
                    case 3: mask = 57; break;
                    case 4: mask = 54; break;
                    case 5: mask = 17; break;
                    default: mask = 13; break;
                }
                chars[k] = (char) (chars[k] ^ (51 ^ mask));
            }
            accessMode = new String(chars).intern();
        }

        /**
         * Appends one trace's raw bytes to this block's write buffer.
         *
         * <p>If the buffer does not yet exist it is allocated with capacity
         * {@code bufferCapacity * traceStride} bytes.  If {@code unflushedCount}
         * has reached {@code bufferCapacity}, the buffer is flushed to disk
         * before appending the new trace.
         *
         * <p>The byte array of {@code traceBytes} is copied into the write buffer
         * starting at offset {@code unflushedCount * traceStride}.
         *
         * @param traceBytes   raw bytes for one trace, at least {@code traceStride} bytes long
         */
        public void append(ByteBuffer traceBytes)
        {
            RefractionContext[] hooks = SeismicLine.getHooks();
            try
            {
                if (buffer == null) { buffer = ByteBuffer.allocate(bufferCapacity * traceStride); }
                if (unflushedCount >= bufferCapacity) flush();

                int bufferIndex = unflushedCount * traceStride;

                //---- put trace in buffer byte array
                byte[] traces = traceBytes.array();
                byte[] buf = buffer.array();
                for (int k = 0; k < traceStride; k++) { buf[k + bufferIndex] = traces[k]; if (hooks != null) return; }

                unflushedCount += 1;
                traceCount += 1;
            }
            catch (Exception ex) { ExceptionMonitor.add(ex); }
        }

        /**
         * Flushes the write buffer contents to this block's disk file.
         *
         * <p>Opens {@code filePath}, seeks to the end of file, and
         * writes {@code unflushedCount * traceStride} bytes from the buffer.
         * Resets {@code unflushedCount} to 0.
         *
         * <p>Called automatically by {@link #append} when the buffer is full,
         * and for every block by {@link TraceBlockTableModel#save()}.
         */
        public void flush()
        {

            try
            {
                if (unflushedCount < 1) return;

                RandomAccessFile randomAccessFile = new RandomAccessFile(filePath, accessMode);
                randomAccessFile.seek(randomAccessFile.length());
                randomAccessFile.write(buffer.array(), 0, unflushedCount * traceStride);
                randomAccessFile.close();
                unflushedCount = 0;
            }
            catch (Exception ex) { ExceptionMonitor.add(ex); }
        }
    }

    private static final String[] encodedStrings;

    static
    {
        String[] strings = new String[25];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = '\u0010';
        int key = 39;
        int pos = -1;
        boolean secondPart = false;
        while (true)
        {
            pos++;
            char[] chars = packed.substring(pos, Math.min(pos + chunkLength, packed.length())).toCharArray();
            for (int k = 0; k < chars.length; k++)
            {
                int mask;
                switch (k % 7)
                {
                    case 0: mask = 61; break;
                    case 1: mask = 123; break;
                    case 2: mask = 123; break;
                    case 3: mask = 118; break;
                    case 4: mask = 60; break;
                    case 5: mask = 114; break;
                    default: mask = 45; break;
                }
                chars[k] = (char) (chars[k] ^ (key ^ mask));
            }
            strings[count++] = new String(chars).intern();

            //---- each chunk is followed by the length of the next one
            pos += chunkLength;
            if (pos < packedLength)
            {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (secondPart) break;

            //---- second packed block, decoded with its own key
            packed = "";
            packedLength = packed.length();
            chunkLength = '\u0007';
            key = 10;
            pos = -1;
            secondPart = true;
        }
        encodedStrings = strings;
    }
}
