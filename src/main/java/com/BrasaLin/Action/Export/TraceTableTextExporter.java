package com.BrasaLin.Action.Export;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.BufferedWriter;
import java.io.FileWriter;

public class TraceTableTextExporter extends ActionBase {
    private static int state[];
    private final static String[] decodedStrings;
    // String table: each block holds length-prefixed segments, every char XOR-masked
    static {
        String tempDS[]=new String[10];
        int iT=0;
        setState(new int[5]);
        String[] blocks={"",""};
        char[] firstLengths={'\u0002','\u0002'};
        int[] blockKeys={80,22};
        int[] mask={18,118,77,73,25,102,52};
        for(int block=0;block<blocks.length;block++){
            String data=blocks[block];
            char segmentLength=firstLengths[block];
            int position=0;
            while(true){
                char[] chars=data.substring(position, Math.min(position + segmentLength, data.length())).toCharArray();
                for(int n=0;n<chars.length;n++){
                    chars[n]=(char)(chars[n]^(blockKeys[block]^mask[n%7]));
                }
                tempDS[iT++]=new String(chars).intern();
                position=position+segmentLength;
                if(position>=data.length()){
                    break;
                }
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
    public TraceTableTextExporter() {
        super(); enabled=true;
        title = decodedStrings[2]; modifiesProject = false; bufferSize=512;
    }

    @Override
    protected void initialize() {
    }

    /*
     * .........................................................................
     * Execute
     * .........................................................................
     */
    @Override
    public boolean execute(IProgressMonitor progressMonitor) {
        int[] i=getState();
        try {
            // Data: Output file name
            String fileName=parameters.string_get(decodedStrings[4],decodedStrings[5]);
            // Data: Trace Table
            RefractionContext rc=RefractionContext.getInstance();
            ITraceTable traceTable=rc.getDataset().traceTable();

            // Get Text File Path
            String dir=Tools_FileSystem.confirmSubDirectoryExists(rc.projectPath(),decodedStrings[1]);
            String path=dir+fileName+decodedStrings[9];

            // Write Header
            progressMonitor.setMessage_Level1(decodedStrings[6]);
            BufferedWriter writer=new BufferedWriter(new FileWriter(path));
            header:
            {
                for (int c=0;c<traceTable.column_count();c=c+1) {
                    if(i==null){break header;}
                    try {
                        if(c>=1){
                            writer.write(",");
                        }
                    } catch (Exception e) {
                        throw e;
                    }
                    String s=traceTable.column_name(c);
                    if(traceTable.column_type(c)==DataType.Int){
                        s=s+decodedStrings[0];
                    }
                    if(traceTable.column_type(c)==DataType.Float){
                        s=s+decodedStrings[8];
                    }
                    if(traceTable.column_type(c)==DataType.Double){
                        s=s+decodedStrings[7];
                    }
                    if(traceTable.column_type(c)==DataType.Long){
                        s=s+decodedStrings[3];
                    }
                    writer.write(s);
                }
                writer.newLine();
            }

            // Write Trace Table
            for (long r=0;r<traceTable.rowCount();r++) {
                if(i==null){return false;}
                for (int c=0;c<traceTable.column_count();c++){
                    try {
                        if(c>=1){
                            writer.write(",");
                        }
                    } catch (Exception e) {
                        throw e;
                    }
                    String s=traceTable.getString(r, c);
                    writer.write(s);
                }
                writer.newLine();

                // Update progress
                if(r%1000==0){
                    double percent=100.0*r/(traceTable.rowCount()+1);
                    progressMonitor.setPercentDone(percent);
                }
            }

            // Finish
            writer.close();
            return true;
        }

        // Error handling
        catch (Exception e) {
            ExceptionMonitor.add(e);
            errorMessage=e.getMessage();
            failed=true;
            return false;
        }
    }

    public static void setState(int[] state) {
        TraceTableTextExporter.state = state;
    }

    public static int[] getState() {
        return state;
    }
}
