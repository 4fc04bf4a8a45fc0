/*
 * Copies per-trace delay times from the ensemble's trace headers into either the shot table or the
 * receiver table, mirrors each value into the database, and then tells the tomography project that
 * its statics changed. Both apply methods follow one path: stop on an empty ensemble or a missing
 * project, resolve a header entry and a table column once, then for each trace map its ensemble
 * number to a table record and write the value if it lies inside the accepted range. Every label
 * and key string comes from the TEXT array, which the static block fills once at class load.
 */
package com.BrasaLin.Windows.Refraction.Tomography;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Tomography.TomographyProject;
import com.BrasaLin.Windows.ApplicationFrames.FrameContent;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeBase;

public class DelayTimeTomographyWindow extends DelayTimeBase implements FrameContent {

    /**
     * Filled only by the static initializer; the getters and apply methods index into it, so each
     * index they use must be one the initializer filled (the array is sized for 11).
     */
    private static final String[] TEXT;

    static {
        // Two encoded blocks; each chunk after the first is prefixed by its length character.
        String[] decoded = new String[11];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = 8;
        // Starts at -1 because every pass increments before reading, so the first chunk begins at
        // offset 0 and each later chunk begins just past its one-character length prefix.
        int position = -1;
        int seed = 43;
        boolean secondBlock = false;

        while(true) {
            position++;
            String chunk = data.substring(position, Math.min(position + chunkLength, data.length()));
            decoded[count++] = decode(chunk, seed);
            position += chunkLength;

            if(position < dataLength) {
                // The character at this offset is the next chunk's length, read as its char code;
                // the increment at the top of the loop then skips over it.
                chunkLength = data.charAt(position);
                continue;
            }

            if(secondBlock) {
                break;
            }

            // After the first block is used up, the second block restarts with its own chunk
            // length and seed; the loop ends once that block is used up too.
            secondBlock = true;
            data = "";
            dataLength = data.length();
            chunkLength = 21;
            position = -1;
            seed = 63;
        }

        TEXT = decoded;
    }

    public DelayTimeTomographyWindow() {
        super(2000);
    }

    @Override
    public String getFrameTitle() {
        return TEXT[1];
    }

    @Override
    public String getFrameToolTip() {
        return TEXT[10];
    }

    @Override
    public boolean isFrameEnabled() {
        return true;
    }

    @Override
    public String getFrameDescription() {
        return TEXT[9];
    }

    @Override
    public void applyShotStatics() {
        String[] translations = TomographyLabels.labels();

        try {
            // With no traces, nothing is written and the project is not notified.
            if(ensemble.traceCount() < 1) {
                return;
            }

            RefractionContext refractionContext = RefractionContext.getInstance();
            TomographyProject project = refractionContext.tomographyProject();

            if(project == null) {
                return;
            }

            HashMap_Integers<TomographyProject.StaticsEntry> shotStatics = project.shotStatics;
            // Resolved once before the loop and reused for every trace's header.
            int headerIndex = ensemble.dictionary().getEntryIndex(TEXT[5], TEXT[7]);
            HashMap_Integer correlationMap = refractionContext.shotIndexMap();
            Table_Abstract shotTable = refractionContext.shotTable();
            int delayColumnIndex = shotTable.column_indexOfColumn(TEXT[3]);

            for(int index = 0; index < ensemble.traceCount(); ++index) {
                EnsembleTrace trace = ensemble.trace(index);
                // Translates the trace's ensemble number into the row number used by the shot
                // table.
                int recordNumber = correlationMap.get(trace.ensembleNumber);
                double delayTime = trace.header().getDouble(headerIndex);

                // If the labels are null, this returns at the first trace, before any write and
                // before the project is notified.
                if(translations == null) {
                    return;
                }

                // Both bounds are exclusive: 2999.5 is written, while 3000.0 or -3000.0 is skipped
                // and leaves the stored value as it was.
                if(delayTime > -3000.0D && delayTime < 3000.0D) {
                    shotTable.putDouble(recordNumber, delayColumnIndex, delayTime);
                    getDatabase().updateDoubleValue(TEXT[6], TEXT[8], trace.ensembleNumber, delayTime);
                }
            }

            // Reached only when the loop finishes; an exception is logged by the catch below, and
            // then the project is not notified.
            project.shotStaticsChanged();
        } catch(Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Same steps as applyShotStatics, but it uses the receiver header entry, the receiver index
     * map, the receiver table and the receiver notification.
     */
    @Override
    public void applyReceiverStatics() {
        String[] translations = TomographyLabels.labels();

        try {
            if(ensemble.traceCount() < 1) {
                return;
            }

            RefractionContext refractionContext = RefractionContext.getInstance();
            TomographyProject project = refractionContext.tomographyProject();

            if(project == null) {
                return;
            }

            HashMap_Integers<TomographyProject.StaticsEntry> receiverStatics = project.receiverStatics;
            int headerIndex = ensemble.dictionary().getEntryIndex(TEXT[4], TEXT[2]);
            HashMap_Integer correlationMap = refractionContext.receiverIndexMap();
            Table_Abstract receiverTable = refractionContext.receiverTable();
            int delayColumnIndex = receiverTable.column_indexOfColumn(TEXT[8]);

            for(int index = 0; index < ensemble.traceCount(); ++index) {
                EnsembleTrace trace = ensemble.trace(index);
                int recordNumber = correlationMap.get(trace.ensembleNumber);
                double delayTime = trace.header().getDouble(headerIndex);

                if(translations == null) {
                    return;
                }

                if(delayTime > -3000.0D && delayTime < 3000.0D) {
                    receiverTable.putDouble(recordNumber, delayColumnIndex, delayTime);
                    getDatabase().updateDoubleValue(TEXT[0], TEXT[8], trace.ensembleNumber, delayTime);
                }
            }

            project.receiverStaticsChanged();
        } catch(Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Each character is XORed with seed XOR a mask chosen by its position mod 7; for example, with
     * seed 43 the character at index 8 uses case 1 (mask 3), giving a key of 40. The result is
     * interned.
     */
    private static String decode(String chunk, int seed) {
        char[] chars = chunk.toCharArray();

        for(int j = 0; j < chars.length; j++) {
            int mask;
            switch(j % 7) {
                case 0 : mask = 79 ; break;
                case 1 : mask = 3 ; break;
                case 2 : mask = 10 ; break;
                case 3 : mask = 52 ; break;
                case 4 : mask = 90 ; break;
                case 5 : mask = 125 ; break;
                default: mask = 9 ; break;
            }
            chars[j] = (char) (chars[j] ^ (seed ^ mask));
        }

        return new String(chars).intern();
    }

}
