/*
 * Builds a new project on disk from a stream of seismic ensembles. The constructor checks the base
 * path, the name and the required headers, then creates the project directory and its tables; in
 * compressed mode it also creates a binary trace file that starts with a 100-byte header. Each
 * mergeEnsemble call can decimate marine traces, compress and append samples, fill default trace
 * headers, feed the shot and receiver parsers, derive inline/crossline and append to a large trace
 * table. done runs after the last merge and saves every table, the grid conversion, a metadata
 * tree and the parser conflicts. projectValid gates these steps.
 */
package com.SoldeBex.Project;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Seismic.CubicTraceInterpolator;
import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Geometry.TableParser;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Plugins.PluginManager;
import com.SoldeBex.Shared.ChangeLog_Flatirons;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ProjectCreator {

    /**
     * Holds the 118 strings that every log message, header category, header name and path suffix
     * below reads by index; the static block fills it.
     */
    private static final String[] STRINGS;

    //decodes the string table...
    static {
        // Walks a source string in chunks. The character that follows each chunk gives the next
        // chunk's length, and each chunk is turned back into text by XOR-ing every character
        // before it is interned into the next free slot.
        String[] decoded = new String[118];
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        char chunkLength = '\n';
        int position = -1;
        // Makes two passes. Mode -1 reads the first source with seed 60; when that source runs
        // out, the second source is loaded with seed 116 and mode 0. When mode 0 runs out, the
        // array is published to STRINGS and the loop ends.
        decode: while (true) {
            int seed = 60;
            position++;
            String chunk = encoded.substring(position, Math.min(position + chunkLength, encoded.length()));
            int mode = -1;
            while (true) {
                int currentMode = mode;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int currentSeed = seed;
                int index = 0;
                while (true) {
                    if (charCount <= index) {
                        String value = new String(chars).intern();
                        switch (currentMode) {
                            case 0:
                                decoded[count++] = value;
                                if ((position += chunkLength) < encodedLength) {
                                    chunkLength = encoded.charAt(position);
                                    break;
                                }
                                STRINGS = decoded;
                                break decode;
                            default:
                                decoded[count++] = value;
                                if ((position += chunkLength) < encodedLength) {
                                    chunkLength = encoded.charAt(position);
                                    continue decode;
                                }
                                encoded = "";
                                encodedLength = "".length();
                                chunkLength = '\b';
                                position = -1;
                                break;
                        }
                        seed = 116;
                        position++;
                        chunk = encoded.substring(position, Math.min(position + chunkLength, encoded.length()));
                        mode = 0;
                        break;
                    }
                    char current = chars[index];
                    int key;
                    switch (index % 7) {
                        case 0:
                            key = 96;
                            break;
                        case 1:
                            key = 47;
                            break;
                        case 2:
                            key = 117;
                            break;
                        case 3:
                            key = 30;
                            break;
                        case 4:
                            key = 62;
                            break;
                        case 5:
                            key = 116;
                            break;
                        default:
                            key = 83;
                            break;
                    }
                    // Each character is XORed with the pass seed combined with one of seven key
                    // values, chosen by index modulo 7, so the same operation turns the text back
                    // and forth.
                    chars[index] = (char) (current ^ (currentSeed ^ key));
                    index++;
                }
            }
        }
    }

    /**
     * True only after the constructor has finished every check. A failed appendData clears it, and
     * so does done, so later merges and a second done do nothing.
     */
    public boolean valid() { return projectValid; }

    //a.------------------------------------------------------------------------
    public ArrayList<String> errorReasons() { return errorList; }

    //Shot/Receiver data tables
    //Shot/Receiver file parsers
    //d.------------------------------------------------------------------------
    public Table_Abstract shotTable() { return shotData; }
    /**
     * Returns null until prepareTables has run in the constructor; the receiver parser below works
     * the same way.
     */
    public TableParser shotParser() { return shotTableParser; }
    public Table_Abstract receiverTable() { return receiverData; }
    public TableParser receiverParser() { return receiverTableParser; }

    /**
     * Every public step checks this flag first; an early return from the constructor leaves it
     * false.
     */
    public boolean projectValid = false;

    /**
     * Collects a message for each failed check so callers can see why valid() is false.
     */
    public ArrayList<String> errorList = new ArrayList<>();

    protected String    basePath;               //This must already exist. parent directory for the project

    /**
     * Must be at least two characters long, or the constructor stops with the project invalid.
     */
    protected String projectName;
    /**
     * The project name plus a fixed suffix. It names both the project file checked for existence
     * and the directory that is finally created.
     */
    protected String projectFileName;

    protected String displayName;
    /**
     * First set to prefix plus project name for the existence check, then replaced with the
     * created directory named after projectFileName. Every later file path is built on that second
     * value.
     */
    protected String projectDir;
    protected boolean compress = false;
                                               //Compression related...
    protected float         windowLength = 2000; //window length
    /**
     * Reused for every trace: prepareInput loads traceBuffer, then interpolate fills interpolated
     * at sampleRatio.
     */
    protected CubicTraceInterpolator
                                traceInterpolator = new CubicTraceInterpolator();
    /**
     * Sized to binCount in prepareCompressionOptions; appendData reads it block by block.
     */
    protected float[]       interpolated;

    /**
     * Marine decimation runs only when compression is on and this is at least 2; the default of 1
     * keeps every trace.
     */
    protected int           decimationFactor = 1;


    //Tools...
    protected Logger    logger;
    /**
     * Its bin size is set in the constructor from binMode, it converts trace locations in
     * mergeEnsemble, and done saves it.
     */
    protected Grid3D_Conversion
                                gridConverter = new Grid3D_Conversion();
    /**
     * These defaults are always replaced in a constructor that reaches step 6.
     */
    protected String    binMode = STRINGS[43];
    protected String    geometryMode = STRINGS[64];
    protected Tools_Ensemble
                                ensembleTools = new Tools_Ensemble();

    //Noise Kill...
    protected boolean           noiseKillEnabled = false;
    /**
     * killNoisyTraces clamps this to 50..500 and noiseMinLevel to 0.5..90 before computeNoiseLevel
     * uses them.
     */
    protected float             noiseMaxLevel = 100.0f;
    protected float             noiseMinLevel = 10.0f;
    //DATA TABLES----------------------------------------------------------------
    protected Table_Abstract        shotData = new Table_Memory();
    /**
     * Created in prepareTables. It must handle each ensemble before the receiver parser does, and
     * done saves its conflicts.
     */
    protected TableParser          shotTableParser;

    protected Table_Abstract        receiverData =    new Table_Memory();
    protected TableParser          receiverTableParser;

    /**
     * Gets one row per compressed trace file, written in prepareCompressionFile; done saves it to
     * the project and to the table subdirectory.
     */
    protected Table_Abstract        headerTable =new Table_Memory();
    /**
     * Column indices returned by column_append in prepareTables; they are valid only for
     * headerTable.
     */
    protected int               intColumn;
    protected int               nameColumn;
    protected int               pathColumn;

    //Traces...
    protected TraceTable_Huge   traceTable;
    /**
     * Subdirectory for the trace table, created in prepareTables; the lazily built TraceTable_Huge
     * and the wrapper in done both use it.
     */
    protected String            traceTableDir = "";
    /**
     * Running count of traces the trace table accepted. It seeds the per-trace index headers and
     * is stored in the metadata.
     */
    protected long              tracesWritten = 0;
    protected int              minInlineIndex =999;
    protected long              minTimeStamp =999;

    /**
     * Stays null unless prepareSparseCmpOptions succeeds; mergeEnsemble and done skip the sparse
     * steps while it is null.
     */
    protected SparseCmpGatherManager
                                sparseGatherManager = null;

    /**
     * The minimum sample count given for compression; it also sets the starting size of
     * traceBuffer.
     */
    protected int        sampleCount;         //how many samples are we using?
    /**
     * Rounded to a whole number of blocks, so it always equals blockLength * blockCount.
     */
    protected int        binCount;
    protected float             inputTolerance;      //input tolerance passed to the interpolator
    protected float             sampleRatio;//sampling ratio used for interpolation

    protected int        blockLength = 10;       //how long is each compression block ?
    protected int        blockCount;             //how many compression blocks do we have ?
    protected int        blockBytes;             //bytes per block, including its scalar
    /**
     * 4 bytes for the location float plus blockBytes for each block.
     */
    protected int        traceBytes;             //how long is each trace?
    protected String        compressedFilePath;
    /**
     * compressedFilePath plus one more suffix; appendData opens and extends this file.
     */
    protected String        compressedWritePath;

    /**
     * Counts compressed traces. It must equal tracesWritten at the start of every appendData call,
     * or the project is marked invalid.
     */
    protected long      writtenTraceCount;
    /**
     * Grows to the longest trace seen, so every copyToArray fits.
     */
    protected float                 traceBuffer[];          //uncompressed data...

    /**
     * Runs the checks in order and creates files only once the header and compression checks pass.
     * A failed check adds to errorList and returns with projectValid false. A project that already
     * exists throws instead, and every exception is logged and rethrown.
     */
    public ProjectCreator(
        Logger logger,
        String basePath,
        String projectName,
        String displayName,
        boolean compress,
        float windowLength,
        int compressionBinCount,
        float compressionFT,
        EnsembleHeaderDictionary headerDictionary,
        boolean use30ftBins,
        boolean irregularShotGrid,
        boolean marineDataState,
        float sampleRatio
    )throws Exception{
        try{
        // A ratio below 2 is raised to 2; for example, 1.5 becomes 2.0 before it is stored.
        sampleRatio = Math.max(2.0f,sampleRatio); //we can't interpolate < 2 samples per bin.

        this.sampleRatio = sampleRatio;
        this.logger = logger;



        this.projectValid = false;
        //1.-------------------------------------------------------------------
        this.basePath = basePath;
        this.projectName = projectName;
        this.projectFileName  = projectName + STRINGS[61];
        // The cleaned display name is compared at step 2 and saved in the metadata.
        this.displayName = Tools_Strings.removeCrap(displayName);

        this.compress  = compress;
        this.windowLength = windowLength;
        //1.b...
        if(!Tools_FileSystem.exists_path(this.basePath)){
            // Returns without throwing, so the caller must check valid() and errorReasons().
            this.errorList.add(STRINGS[78]+this.basePath);
            this.logger.log(Level.INFO,STRINGS[7]+this.basePath);
            return;
        }
        //1.c...
        if(this.projectName.length()<2){
            this.errorList.add(STRINGS[32]+this.projectName);
            this.logger.log(Level.INFO,STRINGS[79]+this.projectName);
            return;
        }

        //2.------------------------------------------------------------------------------
        String projectPath_prefix = "";

        // One specific display name sends the project to the shared statics location; any other
        // creates it under a fixed subdirectory of basePath.
        if(this.displayName.equalsIgnoreCase(STRINGS[10])){
            projectPath_prefix      =   SharedApplicationData.staticsProjectPath();
        }else{
            projectPath_prefix       =   Tools_FileSystem.confirmSubDirectoryExists(this.basePath,STRINGS[84]);
        }

        this.projectDir     = projectPath_prefix+""+this.projectName;

        String  projectFile = projectPath_prefix+""+this.projectFileName;

        //The project can't already exist, either as a file or directory.

        if(Tools_FileSystem.exists_path(this.projectDir)
            ||  Tools_FileSystem.exists_path(projectFile)
            ){
            // This is the only check that throws; the outer catch logs the exception and passes it
            // on.
            this.errorList.add(STRINGS[102]+this.projectName);
            this.logger.log(Level.INFO,STRINGS[51]+this.projectName);
            throw new Exception(STRINGS[106]);
        }


        //3.--headers-----------------------------------------------------------
        this.logger.log(Level.INFO,STRINGS[47]+this.projectDir);

        // Each required header is checked in two categories, and the first missing one stops
        // construction.
        if(!confirmHeader(headerDictionary,STRINGS[89],STRINGS[33])){return;}
        if(!confirmHeader(headerDictionary,STRINGS[89],STRINGS[4])){return;}
        if(!confirmHeader(headerDictionary,STRINGS[89],STRINGS[114])){return;}
        if(!confirmHeader(headerDictionary,STRINGS[89],STRINGS[113])){return;}

        //make sure that these headers are available to us...
        if(!confirmHeader(headerDictionary,STRINGS[19],STRINGS[24])){return;}
        if(!confirmHeader(headerDictionary,STRINGS[19],STRINGS[4])){return;}
        if(!confirmHeader(headerDictionary,STRINGS[19],STRINGS[114])){return;}
        if(!confirmHeader(headerDictionary,STRINGS[19],STRINGS[82])){return;}

        this.logger.log(Level.INFO,STRINGS[18]);

        // Without compression, the trace table needs these two trace headers from the input; in
        // compressed mode, mergeEnsemble writes them itself.
        if(!this.compress){
            //Uncompressed mode requires these trace headers...
            if(!confirmHeader(headerDictionary,STRINGS[97],STRINGS[94])){return;}
            if(!confirmHeader(headerDictionary,STRINGS[97],STRINGS[88])){return;}
        }


        //3.1....compression options............
        if(this.compress){
            // Runs before the project directory exists, so a bad bin count leaves nothing on disk.
            if(!prepareCompressionOptions(compressionBinCount,compressionFT)){return;}
            this.logger.log(Level.INFO,STRINGS[2]);
        }




        //4.--tables -----------------------------------------------------------
        this.projectDir = Tools_FileSystem.confirmSubDirectoryExists(projectPath_prefix,this.projectFileName);

        // The tables and the trace table directory live inside the new project directory, which is
        // removed again if setup fails.
        if(!prepareTables()){
            this.logger.log(Level.INFO,STRINGS[52]);
            Tools_FileSystem.deletePathIfExists(this.projectDir);
            return;
        }

        //5.--compression vars-------------
        if(this.compress){
            // Needs the headerTable columns from prepareTables, so it must come after it; on
            // failure the directory is deleted.
            if(!prepareCompressionFile()){
                Tools_FileSystem.deletePathIfExists(this.projectDir);
                return;
            }
        }

        //6-bin mode...
        if(use30ftBins  ==  true){   binMode =  STRINGS[96];}
        else{                        binMode = STRINGS[16];}

        // Pecos.gridSize maps the chosen bin mode to one size, used for both axes.
        double binSize = Pecos.gridSize(binMode);
        this.gridConverter.setBinSize(
            binSize,
            binSize
        );

        //7--geometry mode...
        if(irregularShotGrid)
        {   this.geometryMode = STRINGS[80];   }
        else{
            this.geometryMode = STRINGS[85];
        }

        //8...
        this.projectValid = true;
        }catch(Exception e){
            // Logged here and then rethrown, so callers see the same exception.
            this.logger.log(Level.INFO,STRINGS[3]+e.getMessage());
            throw e;
        }
    }

    /**
     * Must be called after a successful constructor, because the receiver parser is created there.
     * It turns on the marine path that mergeEnsemble takes when compression is on and decFac is at
     * least 2.
     */
    public void prepareReceiverMarineOptions(double crossline_x, int decFac){
        try{
            this.decimationFactor = decFac;
            this.receiverTableParser.marineMode = true;
            this.receiverTableParser.lineSpacing = crossline_x;
        }catch(Exception e){
            this.logger.log(Level.INFO,STRINGS[17] +e.getMessage());
        }
    }



    /**
     * Creates a sparse subdirectory, sets a spacing limit and an origin x of 0, and prepares the
     * manager with the given spacing and CMP bin factor. After this, every merged ensemble is also
     * appended to it, and done flushes it. Failures are only logged.
     */
    public void prepareSparseCmpOptions(double line_spacing, double binFactor_CMP){
        try{
            String  sparse_dir_prefix = Tools_FileSystem.confirmSubDirectoryExists(
                                            this.projectDir,
                                            STRINGS[92]
                                        );


            this.sparseGatherManager = new SparseCmpGatherManager(sparse_dir_prefix);
            //9.a...
            this.sparseGatherManager.maxSpacingAllowed   = 100000.0;
            //9.b...
            this.sparseGatherManager.gridOriginX = 0;

            this.sparseGatherManager.prepare(line_spacing,binFactor_CMP);
        }catch(Exception e){
            this.logger.log(Level.INFO,STRINGS[3]+e.getMessage());
        }
    }


    /**
     * Only prints a message; nothing on disk is removed and projectValid is unchanged.
     */
    public void abort(){
        try{
            System.out.println(STRINGS[39]);
        }catch(Exception e){
            this.logger.log(Level.INFO, STRINGS[100] + e.getMessage());
        }
    }


    public void done() throws Exception{
        try{
            this.logger.log(Level.INFO,STRINGS[87]);
            System.out.println(STRINGS[99]);

            // The flag is cleared before anything is saved, so a second call returns at once.
            if(!this.projectValid){
                System.out.println(STRINGS[58]);
                return;
            }else{this.projectValid = false;}
            //Meta data comes in the parameter tree, saved in the project...
            String meta_kind           = STRINGS[93];


            if(this.compress){
            }


            System.out.println(STRINGS[110]);
            //10.1--trace table...
            this.logger.log(Level.INFO,STRINGS[66]);

            // Finishes the trace table, then drops it and opens a wrapper on the same directory
            // after all appends are closed.
            this.traceTable.finishedAppending(logger);
            this.logger.log(Level.INFO,STRINGS[60]);

            this.traceTable = null;
            new TraceTable_Huge_Wrapper(this.traceTableDir);


            //10.2---save the header table first...
            this.logger.log(Level.INFO,STRINGS[68]);
            // The header table is saved both to the project directory and, below, as a binary file
            // next to the shot and receiver tables.
            this.headerTable.saveToPath(this.projectDir);

            String  table_dir_prefix = Tools_FileSystem.confirmSubDirectoryExists(this.projectDir,STRINGS[21]);
            this.shotData.saveBinary(table_dir_prefix+STRINGS[98]);
            this.receiverData.saveBinary(table_dir_prefix+STRINGS[76]);
            this.headerTable.saveBinary(table_dir_prefix+STRINGS[1]);
            this.logger.log(Level.INFO,STRINGS[103]);


            //10.3-----------------------------------------
            System.out.println(STRINGS[23]);
            String gridPath = this.projectDir+ STRINGS[109];
            // Saves the bin sizes used for the inline/crossline conversion, so readers convert the
            // same way.
            this.gridConverter.save(gridPath);

            System.out.println(STRINGS[115]);
            //11.0...
            ParameterTree meta = new ParameterTree();
            // The creation time is stored as Date.toString text.
            Date now = new Date();
            String date_str = now.toString();
             meta.string_put( STRINGS[40]    ,      meta_kind);
             meta.string_put( STRINGS[31]    ,      binMode);
             meta.string_put( STRINGS[26]    ,      geometryMode);

             meta.bool_put( STRINGS[22],true);
             meta.bool_put( STRINGS[116],true);
             meta.bool_put( STRINGS[12],true);
             meta.bool_put( STRINGS[67],compress);

             // The row counts and tracesWritten are read after the last merge, so they describe
             // the finished project.
             meta.int_put( STRINGS[55],shotData.row_count());
             meta.int_put( STRINGS[46],receiverData.row_count());
             meta.long_put(STRINGS[36],tracesWritten);

             meta.string_put( STRINGS[111]    ,  displayName);
             meta.string_put( STRINGS[95]       ,   date_str);
             meta.string_put( STRINGS[86]     ,  ChangeLog_Flatirons.singleton().currentVersion());




            String metaDataPath = this.projectDir+ STRINGS[5];

            // The tree is written to the project directory and then printed to the console.
            meta.save(metaDataPath);

            System.out.println(STRINGS[57]);

            meta.print(0);

            this.logger.log(Level.INFO,STRINGS[6]);

            //Flush conflicts...
            String shotConflicts        = this.projectDir+STRINGS[9];
            // Each parser writes the conflicts it recorded during merging to its own file in the
            // project directory.
            this.shotTableParser.saveConflicts(shotConflicts);

            String receiverConflicts    = this.projectDir+STRINGS[104];
            this.receiverTableParser.saveConflicts(receiverConflicts);

            //Dump any remaining un-flushed traces
            if(this.sparseGatherManager!=null){
                // Passes true so the traces the manager still holds are written out before done
                // returns.
                this.sparseGatherManager.flush(true);
            }

            this.logger.log(Level.INFO,STRINGS[53]);

        }catch(Exception e){
            this.logger.log(Level.INFO, STRINGS[71] + e.getMessage());
            throw e;
        }
    }

    /**
     * Snaps each trace's two coordinate headers to a grid whose spacing is the receiver line
     * spacing, and keeps only nodes whose both indices are multiples of decimationFactor. Dropped
     * traces get the fate flag set to true and are removed from the ensemble. Errors are only
     * logged.
     */
    protected void marineDecimation(Ensemble ens){
        int killCountA,killCountB;
        try{
                    //process a marine record.
                    killCountA = ens.traceCount();
                    int headerA = ens.dictionary().getEntryIndex(STRINGS[19],STRINGS[54]);
                    int headerB = ens.dictionary().getEntryIndex(STRINGS[19],STRINGS[38]);

                    // Adds a boolean fate header to the dictionary; its index is used for every
                    // trace below.
                    int hFate = ens.dictionary().addEntry(
                    STRINGS[97],
                    STRINGS[25],DataType.Bool
                    );
                    //go over all traces..
                    for(int i=0;i<ens.traceCount();i++){
                        EnsembleTrace   trace = ens.trace(i);
                        double          x = trace.header().getDouble(headerA);
                        double          y = trace.header().getDouble(headerB);
                        //convert locations into line mode:
                        int l = (int)(0.5 + y/this.receiverTableParser.lineSpacing);
                        int p = (int)(0.5 + x/this.receiverTableParser.lineSpacing);

                        int rl = l%this.decimationFactor;
                        // With factor 2, (l=4, p=2) is kept and moved to x=50, y=100; x=76 gives
                        // p=3, so that trace is flagged and removed.
                        boolean keep = ((rl==0) && ((p%this.decimationFactor)==0));

                        if(!keep){
                            trace.header().putBool(hFate,true);
                            continue;
                        }
                        else{
                            //save the new location...
                            trace.header().putBool(hFate,false);
                            trace.header().putDouble(headerA,p*this.receiverTableParser.lineSpacing);
                            trace.header().putDouble(headerB,l*this.receiverTableParser.lineSpacing);
                        }
                    }
                    //go and kill all traces flagged for removal...
                    ens.removeKilledTraces();
                    killCountB = ens.traceCount();
        }catch(Exception e){
            this.logger.log(Level.INFO, STRINGS[20] + e.getMessage());
        }

    }
//-----------------------------------------------------------------------------------------------------
//  MULTIPLE TRACE MERGER
//
//
//
//-----------------------------------------------------------------------------------------------------

    protected void appendData(Ensemble ens){
        try{
            // An empty ensemble writes nothing and leaves the counters untouched.
            if(ens.traceCount()<1){return;}

            // A mismatch means the trace table and the compressed file hold different numbers of
            // traces, so the project is marked invalid instead of offsetting the file further.
            if(this.writtenTraceCount!=this.tracesWritten){
                this.projectValid = false;
                return;
            }


            // The whole ensemble is packed into one shared buffer and written with a single
            // append.
            int finalTraceBytes = ens.traceCount()*this.traceBytes;
            ByteBuffer bb = ByteBuffer_Shared.buffer(
                            1,
                            finalTraceBytes
                            );

            byte[] array = bb.array();
            for(int i=0;i< ens.traceCount();i++){
               EnsembleTrace trace = ens.trace(i);

               FloatArrayWrapper data = trace.data();


                // A trace longer than any seen before replaces the buffer, so copyToArray never
                // overflows it.
                if(this.traceBuffer.length<data.length()){
                    this.traceBuffer = new float[data.length()];
                }

                data.copyToArray(this.traceBuffer);

                //each trace: a location float, then per block a scalar float followed by blockLength bytes
                this.traceInterpolator.prepareInput(this.traceBuffer,0,this.inputTolerance);
                // Resamples the trace into exactly binCount values, one full set of blocks.
                this.traceInterpolator.interpolate(this.interpolated,0,this.sampleRatio);

                // Each trace starts at i * traceBytes; the fields below advance byteLoc by exactly
                // traceBytes.
                int byteLoc = i*this.traceBytes;
                float location = 0;
                // Writes 0 as the location float that begins each trace record.
                bb.putFloat(byteLoc,location);

                byteLoc+=4;

                for(int block=0;block<this.blockCount     ;block++){

                    // The small floor keeps the division defined for an all-zero block; every byte
                    // is then 0.
                    float scalar = 0.00000000000000000001f;

                    for(int j=0;j<this.blockLength;j++){
                        float value = this.interpolated[j+block*this.blockLength];
                        scalar = Math.max(scalar,Math.abs(value));
                    }
                    // Scales the block's peak to 125. For example, a peak of 2.5 gives a scalar of
                    // 50, so -2.5 is stored as -125, which fits in a signed byte.
                    scalar = 125.0f/scalar;

                    bb.putFloat(byteLoc,scalar);
                    byteLoc+=4;

                    for(int j=0;j<this.blockLength;j++){
                        float value = this.interpolated[j+block*this.blockLength];
                        // Multiplying by the stored scalar maps each value into -125..125 before
                        // the byte cast. A reader recovers the value by dividing by the scalar.
                        array[byteLoc++] = (byte)(scalar*value);
                    }

                }

                this.writtenTraceCount++;
            }


            // Appends after the 100-byte header and the traces already written.
            RandomAccessFile raf = new RandomAccessFile(this.compressedWritePath,STRINGS[77]);
            long length = raf.length();
            raf.seek(length);
            raf.write(bb.array(),0,finalTraceBytes);
            length = raf.length();
            // The file should hold the header plus one record for each compressed trace. For
            // example, 3 traces of 1404 bytes give 4312 bytes.
            long expected = 100+this.writtenTraceCount*this.traceBytes;
            if(expected!=length){
                System.out.println(STRINGS[83]);
            }
            raf.close();

        }catch(Exception e){
            this.logger.log(Level.INFO, STRINGS[30] + e.getMessage());
            this.projectValid = false;
        }
    }

    /**
     * Requires at least 5 samples and a tolerance of at least 0.1. It derives the block layout
     * that appendData and the file header both depend on. Returns false, with a message in
     * errorList, on a bad count or an exception.
     */
    protected boolean prepareCompressionOptions(
        int sample_count_min,
        float inputTolerance
    ){

         try{
             if(sample_count_min<5){
                 this.logger.log(Level.INFO,STRINGS[72]);
                 this.errorList.add(STRINGS[73]);
                 return false;
             }else{
                 this.sampleCount = sample_count_min;
                 this.traceBuffer = new float[this.sampleCount];

                 this.inputTolerance = inputTolerance;
                 if(this.inputTolerance<0.1f){this.inputTolerance=0.1f;}
             }





            // For example, a window of 2000 at ratio 2 gives (int)(1000.5)=1000 bins; at ratio 3
            // it gives (int)(667.17)=667.
            this.binCount   = (int)(0.5+this.windowLength/this.sampleRatio);




            //number of blocks required...
            this.blockCount = this.binCount/this.blockLength;
            // 1000 bins give 100 blocks and 667 give 66. The max keeps at least one block for
            // short windows.
            this.blockCount = Math.max(blockCount,1);
            //recompute the bin/sample count based on the block count...
            this.binCount = this.blockLength*this.blockCount;


            this.interpolated = new float[this.binCount];
            this.blockBytes = 4+this.blockLength;
            // For 100 blocks, blockBytes is 14 and traceBytes is 4+14*100=1404; for 66 blocks it
            // is 4+14*66=928.
            this.traceBytes = 4+this.blockBytes*this.blockCount;

            return true;

        }catch(Exception e){
            this.logger.log(Level.INFO, STRINGS[56] + e.getMessage());
            this.errorList.add(e.getMessage());
            return false;
        }
    }

    /**
     * Creates the compressed subdirectory and the data file, writes the fixed 100-byte header, and
     * records the file in headerTable. Needs the column indices from prepareTables. Returns false,
     * with the message in errorList, on any exception.
     */
    protected boolean prepareCompressionFile(){
        try{
            //1...-------------------------------------------------------------
            String compressedFilePath   = Tools_FileSystem.confirmSubDirectoryExists(
                                            this.projectDir,
                STRINGS[49]
                                        );

            // The local compressedFilePath is the directory; the field gets the directory plus the
            // project name and a suffix.
            this.compressedFilePath = compressedFilePath+""+this.projectName+STRINGS[105];
            this.compressedWritePath = this.compressedFilePath+STRINGS[74];

            //-4...bin writer...
            RandomAccessFile   file      =   new  RandomAccessFile( this.compressedWritePath,     STRINGS[107] );

            //2...create a table to hold the trace into in the trace table...-------------------------
            int row = this.headerTable.row_increment();
            // Adds one row to headerTable with the value 1000 in intColumn, the same number
            // written as the version below.
            this.headerTable.putInt(row,this.intColumn,1000);

            String projectName = "";
            // When the project name ends with this suffix, the suffix is removed before the row's
            // name is built.
            if(this.projectName.endsWith(STRINGS[44])){
                int l = this.projectName.length();
                int e = STRINGS[44].length();
                projectName = this.projectName.substring(0,l-e);

            }else{
                projectName = this.projectName;
            }

            this.headerTable.putString(row,this.nameColumn, projectName+ STRINGS[37]);
            // The path column gets the directory, not the full file path.
            this.headerTable.putString(row,this.pathColumn,compressedFilePath);




            //0...header in file:------------------------------------------
            ByteBuffer header = ByteBuffer.allocate(100);
            int magic = 420024;
            int version = 1000;

            // Layout: magic int at 0, version at 4, sampleRatio float at 8, blockLength at 12 and
            // blockCount at 16. The remaining bytes stay zero, and ByteBuffer.allocate uses
            // big-endian order.
            header.putInt(0,magic);
            header.putInt(4,version);
            header.putFloat(8,this.sampleRatio);
            //compression - maintained from project creation.
            header.putInt(12,this.blockLength);
            header.putInt(16,this.blockCount);
            // The header is exactly 100 bytes, which the length check in appendData counts on.
            file.write(header.array(),0,100);
            file.close();

            return true;
        }catch(Exception e){
            this.logger.log(Level.INFO, STRINGS[8] + e.getMessage());
            this.errorList.add(e.getMessage());
            return false;
        }
    }





    /**
     * Turns noise killing on for every later merge. Both levels are clamped, so loLevel 0.1
     * becomes 0.5 and hiLevel 1000 becomes 500.
     */
    public void killNoisyTraces(float loLevel, float hiLevel){
        try{
            this.noiseKillEnabled = true;

            this.noiseMinLevel  = Math.max(loLevel,0.5f);
            this.noiseMinLevel  = Math.min(this.noiseMinLevel,90.0f);

            this.noiseMaxLevel = Math.max(hiLevel,50.0f);
            this.noiseMaxLevel = Math.min(this.noiseMaxLevel,500.0f);
        }catch(Exception e){

        }
    }



    /**
     * The order matters. Decimation runs before compression, so dropped traces are never written.
     * Default headers are filled before the parsers read them. The shot table is handled before
     * the receiver table, inline/crossline comes before the trace table append, and tracesWritten
     * is increased last. Exceptions are logged and end the merge for this ensemble.
     */
    public void mergeEnsemble(Ensemble ens){
        try{
        if(!this.projectValid){this.logger.log(Level.INFO,STRINGS[63]);return;}



        //remove marine traces...
        //1.1...
        if(compress){
            if((this.receiverTableParser.marineMode)&&
                (this.decimationFactor>=2)){
                marineDecimation(ens);
            }
        }

        //0.1...
        if(this.compress){
            // In compressed mode each trace gets the file reference and an index seeded from
            // tracesWritten, so it can find its record in the compressed file.
            Tools_Ensemble.setHeaderValue(ens,
                STRINGS[75],
                STRINGS[94],
                0,1000,
                0

            );
            Tools_Ensemble.setHeaderLong(ens,STRINGS[97],STRINGS[14],0,this.tracesWritten,1);

            //1...
            appendData(ens);
        }



        //2...---------------------------------------------------
        Tools_Ensemble.setHeaderValue(ens, STRINGS[97],STRINGS[101], 0, 0,0);
        Tools_Ensemble.setHeaderValue(ens, STRINGS[97],STRINGS[50], 0, 0,0);

        //2.b...-----------------------------------------------------------
        if(!ens.dictionary().containsEntry(STRINGS[97],STRINGS[70])){
            // Fills this header with -9999 only when the ensemble lacks the matching entry.
            Tools_Ensemble.setHeaderValue(ens, STRINGS[97],STRINGS[117], 0, -9999,0);
        }


        //2.c...
        Tools_Ensemble.setHeaderValue(ens, STRINGS[97],STRINGS[13], 0, -9999,0);
        //2.d...
        Tools_Ensemble.setHeaderValue(ens, STRINGS[97],STRINGS[69], 0, -9999,0);
        //2.e...
        Tools_Ensemble.setHeaderValue(ens, STRINGS[97],STRINGS[15], 0, -9999,0);
        //2.f...
        Tools_Ensemble.setHeaderValue(ens, STRINGS[97],STRINGS[65], 0, -9999,0);
        //2.g...
        Tools_Ensemble.setHeaderValue(ens, STRINGS[97],STRINGS[62], 0, -9999,0);
        //2.h...
        Tools_Ensemble.setHeaderValue(ens, STRINGS[97],STRINGS[108], 0, -9999,0);
        //2.i...
        Tools_Ensemble.setHeaderValue(ens, STRINGS[97],STRINGS[112], 0, -9999,0);
        //2.j...
        Tools_Ensemble.setHeaderValue(ens, STRINGS[97],STRINGS[11], 0, -9999,0);


        //2.m  (plugin extras)...
        if(PluginManager.singleton().currentPlugin()!=null)
        {
            // The active plugin, if any, can add its own trace header values before the tables are
            // built.
            PluginManager.singleton().currentPlugin().addFBPTraceHeaderValues(ens);
        }

        //3.-----------------------------------------------------
        if(this.noiseKillEnabled){
            try{
                // Noise failures are ignored, so one bad ensemble does not stop the merge.
                this.ensembleTools.computeNoiseLevel(
                    ens,
                    false,
                    true,
                    this.noiseMaxLevel,
                    this.noiseMinLevel,
                    true
                );
            }catch(Exception e){
                //Fail silently.
            }
        }


        //4.-----------------------------------------------------
        this.shotTableParser.factorEntries = true;
        // Set again on every merge, before each parser handles the ensemble.
        this.receiverTableParser.factorEntries = true;
        this.shotTableParser.handleEnsemble(ens);
        //shot table must be done first !!

        this.receiverTableParser.handleEnsemble(ens);
        //7.2----convert to inline/xline...-------------------------------
        Tools_Ensemble.computeInlineCrossline(ens, this.gridConverter);

        //16.----------------------------------------
        if(this.traceTable==null){
            // Built from the first ensemble after three header entries are added, so that
            // ensemble's dictionary fixes the table's layout.
            ens.dictionary().addEntry(STRINGS[97],STRINGS[117],DataType.Float);
            ens.dictionary().addEntry(STRINGS[97],STRINGS[94],DataType.Int);
            ens.dictionary().addEntry(STRINGS[97],STRINGS[88],DataType.Long);

            this.traceTable = new TraceTable_Huge(this.traceTableDir,STRINGS[97],ens,6);
        }

        int written = this.traceTable.appendEnsemble(ens);

        // A short write is only reported, but it leaves tracesWritten behind writtenTraceCount,
        // and the next compressed append then marks the project invalid.
        if(written!=ens.traceCount()){   System.out.println(STRINGS[29]);   }

        try{
            if(this.sparseGatherManager!=null)
            {
                // Uses tracesWritten before this ensemble is added to it, so the sparse index
                // matches the compressed index above.
                Tools_Ensemble.setHeaderLong(ens,STRINGS[97],STRINGS[0],0,this.tracesWritten,1);
                this.sparseGatherManager.append(ens);
            }
        }catch(Exception e){
        }

        // Increased by the count the trace table reports, not by the ensemble size.
        this.tracesWritten+=written;

        }catch(Exception e){
            this.logger.log(Level.INFO, STRINGS[81] + e.getMessage());
        }
    }

    /**
     * Names the header, shot and receiver tables, adds the three header columns, creates the trace
     * table subdirectory and wraps each data table in its parser. Returns false, with the message
     * in errorList, on any exception.
     */
    protected boolean prepareTables(){
        try{
            //1...header table...
            this.headerTable.setName(STRINGS[27]);

            // The indices returned here are the only way prepareCompressionFile addresses these
            // columns.
            this.intColumn              =this.headerTable.column_append(STRINGS[59],DataType.Int);
            this.nameColumn             =this.headerTable.column_append(STRINGS[90],DataType.Text);
            this.pathColumn             =this.headerTable.column_append(STRINGS[45],DataType.Text);

            //2.------------------------------------------------------------------------
            this.traceTableDir =  Tools_FileSystem.confirmSubDirectoryExists(this.projectDir, STRINGS[34]);

            //3...tables...
            this.receiverData.setName(STRINGS[41]);


            this.receiverTableParser    = new TableParser(this.receiverData);

            this.shotData.setName(STRINGS[48]);


            this.shotTableParser        =new TableParser(this.shotData);


            return true;

        }catch(Exception e){
            this.logger.log(Level.INFO,STRINGS[28] + e.getMessage());
            this.errorList.add(e.getMessage());

            return false;
        }
    }

    /**
     * Returns true only when the dictionary holds the entry. Otherwise it records the category and
     * name in errorList and the log and returns false, which makes the constructor stop.
     */
    protected boolean confirmHeader(EnsembleHeaderDictionary headerDictionary,String category, String headerName){
        try{
        if(headerDictionary.containsEntry(category,headerName)){return true;}
        this.errorList.add(STRINGS[91]+category+""+headerName);
        this.logger.log(Level.INFO,STRINGS[42]+category+""+headerName);
        return false;
    }catch(Exception e){
            this.logger.log(Level.INFO,STRINGS[35] + e.getMessage());
            this.errorList.add(e.getMessage());
            return false;
        }
    }


}
