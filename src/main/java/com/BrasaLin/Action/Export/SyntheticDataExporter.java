/*
 * Generates a synthetic survey from a parameter tree and exports it as three binary files in a
 * newly recreated output directory. execute removes any earlier shot, sensor and pick files and
 * the directory itself. It then runs SyntheticCreator to build geometry and a velocity model,
 * recreates the directory, and writes the shot table, the sensor table and the picks, in that
 * order. writeTable packs each table row into a fixed-size little-endian record, while writePicks
 * hands the pick encoding to the creator. Any failure is reported to ExceptionMonitor and makes
 * execute return false.
 */
package com.BrasaLin.Action.Export;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Synthetic.SyntheticCreator;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;

public class SyntheticDataExporter extends ActionBase {

    /**
     * Set by the caller before execute; file names from the string table are appended to it by
     * plain concatenation, with no separator added here.
     */
    public String outputDirectory;
    /**
     * Must be set before execute, since both createGeometry and setVelocityModel read it.
     */
    public ParameterTree parameters;
    /**
     * Replaced on every execute and kept as a field so writePicks reaches the same creator that
     * built the tables.
     */
    protected SyntheticCreator creator;
    /**
     * Sized for 29 entries by the static block and indexed by fixed position throughout the class.
     */
    private final static String[] decodedStrings;
    // String table: each block holds length-prefixed segments, every char XOR-masked
    static {
        String tempDS[]=new String[29];
        int iT=0;
        String[] blocks={"",""};
        char[] firstLengths={'\t','\n'};
        int[] blockKeys={83,55};
        int[] mask={33,41,54,119,50,121,72};
        // Each block decodes into consecutive slots of tempDS, so iT carries over between blocks
        // and a string's index depends on every segment decoded before it.
        for(int block=0;block<blocks.length;block++){
            String data=blocks[block];
            char segmentLength=firstLengths[block];
            int position=0;
            while(true){
                // Math.min clips the final segment when its stated length runs past the end of the
                // block.
                char[] chars=data.substring(position, Math.min(position + segmentLength, data.length())).toCharArray();
                for(int n=0;n<chars.length;n++){
                    // The key for character n combines the block key with the seven-entry mask
                    // cycled by n; for example n=9 uses mask[2], since 9%7 is 2.
                    chars[n]=(char)(chars[n]^(blockKeys[block]^mask[n%7]));
                }
                tempDS[iT++]=new String(chars).intern();
                position=position+segmentLength;
                // Checked before any length char is read, so a block that ends right after a
                // segment stops without reading past its end.
                if(position>=data.length()){
                    break;
                }
                // After each segment the next char gives the length of the following segment and
                // is itself skipped, hence the extra position step.
                segmentLength=data.charAt(position);
                position=position+1;
            }
        }
        decodedStrings=tempDS;
    }    

    /*
     * .........................................................................
     * Constructor
     * .........................................................................
     */

    public SyntheticDataExporter() {
        super();
        enabled = false; // No Trace Table required
        title = decodedStrings[13];    // Name
        modifiesProject = false; // Action doesn't modify project
        bufferSize = 512;
    }

    /*
     * .........................................................................
     * Execute Action
     * .........................................................................
     */

    @Override
    public boolean execute(IProgressMonitor progressMonitor){
        // Every step below throws on failure, and the single catch at the end turns any exception
        // into a report and a false return, leaving whatever was already deleted or written as it
        // is.
        try {
            // .................................................................
            // Replace existing files
            // .................................................................
            String filePath_Shots=outputDirectory+decodedStrings[9];
            String filePath_Sensors=outputDirectory+decodedStrings[26];
            String filePath_Picks=outputDirectory+decodedStrings[0];
            // These File objects are kept after deletion and reused as the write targets once the
            // directory has been recreated.
            File existing_Picks=new File(filePath_Picks);
            File existing_Shots=new File(filePath_Shots);
            File existing_Sensors=new File(filePath_Sensors);
            File newDir=new File(outputDirectory);
            // Files are removed before the directory because File.delete removes a directory only
            // when it is empty; a failed delete aborts the whole export.
            if (existing_Picks.exists()) {
                boolean deleted=existing_Picks.delete();
                try {
                if (!deleted) {
                    throw (new Exception(decodedStrings[11]+filePath_Picks));
                }} catch (Exception e) {
                    throw e;
                }
            }
            if(existing_Shots.exists()){
                boolean deleted = existing_Shots.delete();
                try {
                if(!deleted){
                    throw(new Exception(decodedStrings[23]+filePath_Shots));
                }} catch (Exception e) {
                    throw e;
                }
            }
            if(existing_Sensors.exists()){
                boolean deleted = existing_Sensors.delete();
                try {
                if(!deleted){
                    throw(new Exception(decodedStrings[23]+filePath_Sensors));
                }} catch (Exception e) {
                    throw e;
                }
            }
            // Deleting and recreating the directory yields an empty one; any other file left
            // inside makes this delete fail and the export stop.
            if (newDir.exists()){
                boolean deleted = newDir.delete();
                try {
                if (!deleted){
                    throw (new Exception(decodedStrings[23]+outputDirectory));
                }} catch (Exception e) {
                    throw e;
                }
            }
            // .................................................................
            // Run Creator
            // .................................................................
            creator=new SyntheticCreator();
            // Geometry is built before the velocity model, and the shot and receiver tables read
            // afterwards come from this same creator.
            creator.createGeometry(parameters);
            creator.setVelocityModel(parameters);
            // .................................................................
            // Create Directory
            // .................................................................
            Table_Abstract shotTable=creator.getShotTable();
            Table_Abstract sensorTable=creator.getReceiverTable();
            int shotCount=shotTable.row_count();
            int sensorCount=sensorTable.row_count();
            try {
            System.out.println(decodedStrings[12]+Integer.toString(shotCount));
            System.out.println(decodedStrings[25]+Integer.toString(sensorCount));
            // mkdir creates only the last path element, so the parent of outputDirectory must
            // already exist.
            if (!newDir.mkdir()) {
                throw (new Exception(decodedStrings[22]+outputDirectory));
            }} catch (Exception e) {
                throw e;
            }
            System.out.println(decodedStrings[21]);
            // Shots, then sensors, then picks; an exception in one write leaves the later files
            // unwritten.
            writeTable(shotTable,existing_Shots);
            System.out.println(decodedStrings[4]);
            writeTable(sensorTable,existing_Sensors);
            System.out.println(decodedStrings[20]);
            writePicks(existing_Picks);
            // .................................................................
            // Finished
            // .................................................................
            System.out.println(decodedStrings[24]);
            return true;
        }
        // .....................................................................
        // Error handling
        // .....................................................................
        catch(Exception e){
            ExceptionMonitor.add(e);
            return false;
        }
    }

    /*
     * .........................................................................
     * File Generation Utilities
     * .........................................................................
     */

    private void writeTable(Table_Abstract table,File file) throws Exception {
        // Read once per call, it decides both how much of each row is encoded and whether the
        // buffer reaches the file. TraceTableTextExporter's static initializer sets it to a
        // five-element array, and setState can replace it.
        int[] state=TraceTableTextExporter.getState();
        try {
            // Opening the stream creates or truncates the file, so the exists check below normally
            // passes and createNewFile is reached only if the file has disappeared in between.
            FileOutputStream fos=new FileOutputStream(file);
            try {
                if(!file.exists()){
                    if (!file.createNewFile()){
                        throw (new Exception(decodedStrings[15]+file.getAbsolutePath()));
                    }
                }
            } catch (Exception e) {
                throw e;
            }
            FileChannel fc=fos.getChannel();
            int rowCount=table.row_count();                                                         // Rows
            // Record layout: a 4-byte marker, five ints (20 bytes) and six doubles (48 bytes) make
            // 72 bytes; for example, 100 rows need a 7200-byte buffer.
            int bytesPerRow=72;                                                                     // Bytes per row
            int totalBytes=rowCount*bytesPerRow;                                                    // Total bytes
            ByteBuffer bb=ByteBuffer.allocate(totalBytes);                                          // Buffer
            // ByteBuffer defaults to big-endian, so the order is switched here before any value is
            // put.
            bb.order(ByteOrder.LITTLE_ENDIAN);
            int ref=90909;
            // Only this lookup prefixes the table's own name to the column key; the others use
            // fixed keys.
            int i_sx=table.column_indexOfColumn(table.name()+decodedStrings[19]);
            int i_sy=table.column_indexOfColumn(decodedStrings[8]);
            int i_ref=table.column_indexOfColumn(decodedStrings[27]);
            int i_gc=table.column_indexOfColumn(decodedStrings[7]);
            int i_gx=table.column_indexOfColumn(decodedStrings[3]);
            int i_px=table.column_indexOfColumn(decodedStrings[14]);
            int i_py=table.column_indexOfColumn(decodedStrings[16]);
            int i_pz=table.column_indexOfColumn(decodedStrings[28]);
            // -999 marks an optional column as absent; any negative index makes the row write 0.0
            // in that slot, keeping every record at 72 bytes.
            int i_vRef=-999;
            if(table.column_exists(decodedStrings[18])){
                i_vRef=table.column_indexOfColumn(decodedStrings[1]);
            }
            int i_flat=-999;
            if(table.column_exists(decodedStrings[2])){
                i_flat=table.column_indexOfColumn(decodedStrings[17]);
            }
            int i_q=-999;
            if(table.column_exists(decodedStrings[5])){
                i_q=table.column_indexOfColumn(decodedStrings[10]);
            }
            // Fields are written in a fixed order that differs from the lookup order: the i_sy
            // value goes sixth, after i_gx.
            for (int row=0; row<rowCount; row++) {
                try {
                    bb.putInt(ref); // Record marker
                    bb.putInt(table.getInt(row, i_sx));
                    bb.putInt(table.getInt(row, i_ref));
                    bb.putInt(table.getInt(row, i_gc));
                    bb.putInt(table.getInt(row, i_gx));
                    bb.putInt(table.getInt(row, i_sy));
                    bb.putDouble(table.getDouble(row, i_px));
                    bb.putDouble(table.getDouble(row, i_py));
                    bb.putDouble(table.getDouble(row, i_pz));
                    // With no state, the loop ends after the first row's first 48 bytes (marker,
                    // five ints, three doubles), before the optional doubles.
                    if(state==null){
                        break;
                    }
                    try {
                        if (i_vRef>=0) {
                            bb.putDouble(table.getDouble(row, i_vRef));
                        } else {
                            bb.putDouble(0);
                        }
                    } catch (Exception e2) {
                        throw e2;
                    }
                    try {
                        if (i_flat>=0) {
                            bb.putDouble(table.getDouble(row, i_flat));
                        } else {
                            bb.putDouble(0);
                        }
                    } catch (Exception e2) {
                        throw e2;
                    }
                    try {
                        if (i_q>=0) {
                            bb.putDouble(table.getDouble(row, i_q));
                        } else {
                            bb.putDouble(0);
                        }
                    } catch (Exception e2) {
                        throw e2;
                    }
                } catch (Exception e2) {
                    throw e2;
                }
            }
            // The buffer is only written while the shared state is set
            if(state!=null){
                // flip sets the limit to the bytes put so far and rewinds the position, so only
                // encoded record bytes reach the channel.
                bb.flip();
                fc.write(bb);
            }
            fc.close();
            fos.flush();
            fos.close();
        } catch (Exception e2) {
            throw e2;
        }
    }

    /**
     * Writes the picks file through the creator built by the current execute; the file opening
     * mirrors writeTable.
     */
    private void writePicks(File file) throws Exception {
        try {
            FileOutputStream fos=new FileOutputStream(file);
            try {
                if(!file.exists()){
                    if (!file.createNewFile()){
                        throw (new Exception(decodedStrings[6]+file.getAbsolutePath()));
                    }
                }
            } catch (Exception e) {
                throw e;
            }
            FileChannel fc=fos.getChannel();
            int totalBytes=12;                                                                      // Total bytes
            ByteBuffer bb=ByteBuffer.allocate(totalBytes);                                          // Buffer
            bb.order(ByteOrder.LITTLE_ENDIAN);
            // The creator receives a 12-byte little-endian buffer together with the open channel;
            // the channel and stream are closed only after this call returns.
            creator.createBinaryPicks(bb, fc);
            fc.close();
            fos.flush();
            fos.close();
        } catch (Exception e2) {
            throw e2;
        }
    }

}
