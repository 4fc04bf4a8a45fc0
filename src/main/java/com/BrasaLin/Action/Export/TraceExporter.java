package com.BrasaLin.Action.Export;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.DelayTime.DelayTimeBuffer;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.Paintables.CurvePaintable;

import java.io.BufferedWriter;
import java.io.FileWriter;

public class TraceExporter extends ActionBase {

    public boolean viewAreaActive = false;
    public CurvePaintable viewArea = null;

    public String outputPath;
    public boolean appendMode = false;

    public double offsetA = 3000;
    public double offsetB = 6000;
    public double offsetC = 8000;
    public double originDelay = 0;
    public double muteDelay = -600;

    protected DelayTimeBuffer startCurve = new DelayTimeBuffer();
    protected DelayTimeBuffer endCurve = new DelayTimeBuffer();

    HashMap_Integer shotKeys = new HashMap_Integer();
    HashMap_Integer receiverKeys = new HashMap_Integer();

    public TraceExporter(){
        enabled = true;
        title = lookupStrings[1];
        bufferSize = 512;
        modifiesProject = false;
    }

    @Override
    protected void initialize(){}

    protected void applyMuteToHeaders(Ensemble ensemble){

        try {

            startCurve.layerCount = 2;
            startCurve.velocities[0] = offsetA;
            startCurve.velocities[1] = offsetB;
            startCurve.velocities[2] = offsetC;
            endCurve.layerCount = 2;
            endCurve.velocities[0] = offsetA;
            endCurve.velocities[1] = offsetB;
            endCurve.velocities[2] = offsetC;

            EnsembleHeaderDictionary dictionary = ensemble.dictionary();

            dictionary.getEntryIndex(lookupStrings[2], lookupStrings[14]);
            int endOffsetIndex = ensemble.dictionary().getEntryIndex(lookupStrings[21], lookupStrings[13]);
            ensemble.dictionary().getEntryIndex(lookupStrings[0], lookupStrings[14]);
            int startOffsetIndex = ensemble.dictionary().getEntryIndex(lookupStrings[11], lookupStrings[13]);
            int muteIndex = ensemble.dictionary().getEntryIndex(lookupStrings[30], lookupStrings[29]);
            int offsetIndex = ensemble.dictionary().getEntryIndex(lookupStrings[17], lookupStrings[18]);

            for (int i = 0; i < ensemble.traceCount(); i++) {

                Column_Abstract header = ensemble.trace(i).header();

                float offset = (float) header.getDouble(offsetIndex);

                startCurve.thicknesses[0] = header.getDouble(startOffsetIndex) - originDelay;
                startCurve.thicknesses[1] = originDelay - muteDelay;
                float startA = (float) startCurve.delayAt(1);
                float startB = (float) startCurve.delayAt(2);

                endCurve.thicknesses[0] = header.getDouble(endOffsetIndex) - originDelay;
                endCurve.thicknesses[1] = originDelay - muteDelay;
                float endA = (float) endCurve.delayAt(1);
                float endB = (float) endCurve.delayAt(2);

                float mute = 1000 * offset / (float) offsetA;
                float muteB = 1000 * offset / (float) offsetB + startA + endA;

                mute = Math.min(mute, muteB);

                float muteC = 1000 * offset / (float) offsetC + startB + endB;
                mute = Math.min(mute, muteC);

                // apply mute to header
                header.putFloat(muteIndex, mute);
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected void writeTableRecords(
            BufferedWriter writer,
            Table_Abstract table,
            String idType,
            String primarykeyField,
            HashMap_Integer keys) throws Exception {

        try {

            int sekID = table.column_indexOfColumn(primarykeyField);
            table.column_indexOfColumn(lookupStrings[4]);
            int sttX = table.column_indexOfColumn(lookupStrings[28]);
            int sttY = table.column_indexOfColumn(lookupStrings[7]);
            int sttZ = table.column_indexOfColumn(lookupStrings[15]);
            int sttAux = table.column_indexOfColumn(lookupStrings[31]);
            int sttPRM = table.column_indexOfColumn(lookupStrings[23]);
            int sttNumber = table.column_indexOfColumn(lookupStrings[6]);
            int sttDpt = -9999;
            int sttDcu = -9999;
            if (table.column_exists(lookupStrings[24])) {
                sttDpt = table.column_indexOfColumn(lookupStrings[19]);
            }
            if (table.column_exists(lookupStrings[12])) {
                sttDcu = table.column_indexOfColumn(lookupStrings[25]);
            }

            double sttDptValue = 0;
            double sttDcuValue = 0;

            for (int i = 0; i < table.row_count(); i++) {

                int sekIDValue = table.getInt(i, sekID);
                int sttAuxValue = table.getInt(i, sttAux);
                int sttPrmValue = table.getInt(i, sttPRM);
                int sttNumberValue = table.getInt(i, sttNumber);
                double xpos = table.getDouble(i, sttX);
                double ypos = table.getDouble(i, sttY);

                boolean doAdd = true;
                if (viewArea != null && viewAreaActive) {
                    doAdd = viewArea.contains(xpos, ypos);
                }
                if (doAdd) {
                    keys.put(sekIDValue, i);

                    writer.write(idType);
                    writer.write(Integer.toString(sekIDValue) + " ");
                    writer.write(Integer.toString(sttAuxValue) + " ");
                    writer.write(Integer.toString(sttPrmValue) + " ");
                    writer.write(Integer.toString(sttNumberValue) + " ");
                    writer.write(table.getString(i, sttX) + " ");
                    writer.write(table.getString(i, sttY) + " ");
                    writer.write(table.getString(i, sttZ) + " ");
                    if (sttDpt >= 0) {
                        writer.write(table.getString(i, sttDpt) + " ");
                    } else {
                        writer.write(lookupStrings[20]);
                    }
                    if (sttDcu >= 0) {
                        writer.write(table.getString(i, sttDcu) + " ");
                    } else {
                        writer.write(lookupStrings[10]);
                    }

                    writer.newLine();
                }
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    @Override
    public boolean execute(IProgressMonitor progress) {

        try {

            RefractionContext context = RefractionContext.getInstance();
            BufferedWriter writer = new BufferedWriter(new FileWriter(outputPath));

            // write shots
            writeTableRecords(
                    writer,
                    context.shotTable(),
                    lookupStrings[5],
                    lookupStrings[26],
                    shotKeys);

            // write receivers
            writeTableRecords(
                    writer,
                    context.receiverTable(),
                    lookupStrings[22],
                    lookupStrings[8],
                    receiverKeys);

            ITraceTable traces = context.getDataset().traceTable();
            int sekID = traces.column_indexOfColumn(lookupStrings[9]);
            int empID = traces.column_indexOfColumn(lookupStrings[3]);
            int traceAmplitude = traces.column_indexOfColumn(lookupStrings[27]);

            for (long i = 0; i < traces.rowCount(); i++) {

                int sekIDValue = traces.getInt(i, sekID);
                int empIDValue = traces.getInt(i, empID);
                float amplitude = traces.getFloat(i, traceAmplitude);

                if(amplitude > 0 && shotKeys.containsKey(sekIDValue)) {
                    if(receiverKeys.containsKey(empIDValue)){
                        writer.write(lookupStrings[16]);
                        writer.write(Integer.toString(sekIDValue) + " ");
                        writer.write(Integer.toString(empIDValue) + " ");
                        writer.write(Float.toString(amplitude));
                        writer.newLine();
                    }
                }

                if(i % 20000 == 0){
                    progress.setPercentDone(100.0 * i / traces.rowCount());
                }
            }

            writer.close();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            errorMessage = ex.getMessage();
            failed = true;
            return false;
        }
        return true;
    }

    private static final String[] lookupStrings;

    // decodes the XOR-masked string table at class load
    static {
        String[] table = new String[32];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0004';
        int position = -1;
        outer:
        while (true) {
            int key = 83;
            position++;
            String chunk = encoded.substring(position, Math.min(position + chunkLength, encoded.length()));
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int j = 0; j < chars.length; j++) {
                    int mask;
                    switch (j % 7) {
                        case 0:
                            mask = 96;
                            break;
                        case 1:
                            mask = 40;
                            break;
                        case 2:
                            mask = 30;
                            break;
                        case 3:
                            mask = 43;
                            break;
                        case 4:
                            mask = 96;
                            break;
                        case 5:
                            mask = 31;
                            break;
                        default:
                            mask = 55;
                            break;
                    }
                    chars[j] = (char) (chars[j] ^ (key ^ mask));
                }
                String decoded = new String(chars).intern();
                switch (stage) {
                    case 0:
                        table[count++] = decoded;
                        if ((position += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(position);
                            break;
                        }
                        lookupStrings = table;
                        break outer;
                    default:
                        table[count++] = decoded;
                        if ((position += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(position);
                            continue outer;
                        }
                        encoded = "";
                        encodedLength = "".length();
                        chunkLength = '\u0005';
                        position = -1;
                        break;
                }
                key = 103;
                position++;
                chunk = encoded.substring(position, Math.min(position + chunkLength, encoded.length()));
                stage = 0;
            }
        }
    }

}
