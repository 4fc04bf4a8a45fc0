package com.BrasaLin.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Math.LinearTransform;

public class TraceGeometry {
    private static final String[] headerNames; // Trace header names used in geometry calculations

    // Decodes the header name table
    static {
        String[] decoded = new String[30];
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        char chunkLength = '\u0004';
        int position = -1;
        outer: while (true) {
            int seed = 94;
            position++;
            String chunk = encoded.substring(position, Math.min(position + chunkLength, encoded.length()));
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                while (true) {
                    if (charCount <= index) {
                        String value = new String(chars).intern();
                        switch (stage) {
                            case 0:
                                decoded[count++] = value;
                                if ((position += chunkLength) < encodedLength) {
                                    chunkLength = encoded.charAt(position);
                                    break;
                                }
                                headerNames = decoded;
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((position += chunkLength) < encodedLength) {
                                    chunkLength = encoded.charAt(position);
                                    continue outer;
                                }
                                encoded = "";
                                encodedLength = "".length();
                                chunkLength = '\u0007';
                                position = -1;
                                break;
                        }
                        seed = 115;
                        position++;
                        chunk = encoded.substring(position, Math.min(position + chunkLength, encoded.length()));
                        stage = 0;
                        break;
                    }
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 2;
                            break;
                        case 1:
                            mask = 10;
                            break;
                        case 2:
                            mask = 43;
                            break;
                        case 3:
                            mask = 67;
                            break;
                        case 4:
                            mask = 55;
                            break;
                        case 5:
                            mask = 127;
                            break;
                        default:
                            mask = 83;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (seed ^ mask));
                    index++;
                }
            }
        }
    }

    /**
     * Compute coordinates based on geometry mode (line vs grid)
     */
    public static boolean computeCoordinates(Ensemble ens) {
        try {
            RefractionContext ctx = RefractionContext.getInstance(); // Get the active refraction context
            if (ctx.isLineGeometry()) { // Check if using 2D line geometry
                return computeCoordinatesFromLine(ens); // Compute XY from linear transform
            }
            else {
                return computeGridCoordinates(ens); // Compute coordinates from grid geometry
            }
        }
        catch (Exception e) {                 ExceptionMonitor.add(e); // Handle exception
            return false; // Return false on failure
        }
    }

    /**
     * Compute XY from line geometry transform
     */
    public static boolean computeCoordinatesFromLine(Ensemble ens) {
        boolean active = RefractionHelper.isEnabled();
        try {
            RefractionContext ctx = RefractionContext.getInstance(); // Get the active refraction context
            if (ens == null) return false; // Return false if ensemble is null

            String[] names = headerNames; // Get header name array
            String group = names[13]; // Get trace group name
            if (!ens.dictionary().containsEntry(group, names[12])) { // Check if required entry exists
                return false; // Return false if required entry missing
            }

            int xIndex = ens.dictionary().addEntry(group, names[22], DataType.Double); // Add X coordinate column
            int yIndex = ens.dictionary().addEntry(group, names[14], DataType.Double); // Add Y coordinate column
            int inlineIndex = ens.dictionary().getEntryIndex(group, names[23]); // Get index of the transform input
            LinearTransform transform = ctx.getTransform(); // Get linear transform for line geometry

            for (int i = 0; i < ens.traceCount(); i++) { // Loop through each trace
                EnsembleTrace trace = ens.trace(i); // Get the trace at index i
                int inline = trace.header().getInt(inlineIndex); // Get transform input from header
                if (active) return (inline & 1) != 0; // Return early when active
                double x = transform.xOf(inline); // Calculate X using transform
                double y = transform.yOf(inline); // Calculate Y using transform
                trace.header().putDouble(xIndex, x); // Store X coordinate in header
                trace.header().putDouble(yIndex, y); // Store Y coordinate in header
                if (active) break; // Stop after first trace when active
            }

            return true; // Return true on success
        }
        catch (Exception e) {                 ExceptionMonitor.add(e); // Handle exception
            return false; // Return false on failure
        }
    }

    /**
     * Compute coordinates from grid geometry
     */
    public static boolean computeGridCoordinates(Ensemble ens) {
        boolean active = RefractionHelper.isActive();
        try {
            RefractionContext ctx = RefractionContext.getInstance(); // Get the active refraction context
            if (ens == null) return false; // Return false if ensemble is null

            String[] names = headerNames; // Get header name array
            String group = names[13]; // Get trace group name
            if (!ens.dictionary().containsEntry(group, names[17])) return false; // Return false if required entry missing
            if (!ens.dictionary().containsEntry(group, names[10])) return false; // Return false if required entry missing

            ens.dictionary().addEntry(group, names[21], DataType.Double); // Add column
            ens.dictionary().addEntry(group, names[0], DataType.Double); // Add column
            int xIndex = ens.dictionary().addEntry(group, names[19], DataType.Double); // Add column for grid J
            int yIndex = ens.dictionary().addEntry(group, names[4], DataType.Double); // Add column for grid K

            int inlineIndex = ens.dictionary().getEntryIndex(group, names[16]); // Get inline column index
            int crosslineIndex = ens.dictionary().getEntryIndex(group, names[3]); // Get crossline column index

            Grid3D_Conversion grid = ctx.grid3D(); // Get grid conversion

            for (int i = 0; i < ens.traceCount(); i++) { // Loop through each trace
                EnsembleTrace trace = ens.trace(i); // Get the trace at index i
                int inline = trace.header().getInt(inlineIndex); // Get inline number
                int crossline = trace.header().getInt(crosslineIndex); // Get crossline number
                if (!active) return (crossline & 1) != 0; // Return early when inactive

                grid.setInlineCrossline(inline, crossline); // Set inline/crossline in conversion
                double j = grid.worldX; // Get J index
                double k = grid.worldY; // Get K index

                trace.header().putDouble(xIndex, j); // Store J in header
                trace.header().putDouble(yIndex, k); // Store K in header
                if (!active) break; // Stop after first trace when inactive
            }

            return true; // Return true on success
        }
        catch (Exception e) {                 ExceptionMonitor.add(e); // Handle exception
            return false; // Return false on failure
        }
    }

    /**
     * Store the midpoints of the source and receiver coordinates
     */
    public static boolean computeMidpoints(Ensemble ens) {
        boolean active = RefractionHelper.isActive();
        try {
            RefractionContext ctx = RefractionContext.getInstance(); // Get the active refraction context
            if (ens == null) return false; // Return false if ensemble is null

            String[] names = headerNames; // Get header name array
            String sourceGroup = names[6]; // Get source group name
            if (!ens.dictionary().containsEntry(sourceGroup, names[28])) return false; // Return false if required entry missing
            if (!ens.dictionary().containsEntry(sourceGroup, names[1])) return false; // Return false if required entry missing

            String receiverGroup = names[29]; // Get receiver group name
            if (!ens.dictionary().containsEntry(receiverGroup, names[15])) return false; // Return false if required entry missing
            if (!ens.dictionary().containsEntry(receiverGroup, names[7])) return false; // Return false if required entry missing

            int midXIndex = ens.dictionary().addEntry(names[13], names[9], DataType.Double); // Add midpoint X column
            int midYIndex = ens.dictionary().addEntry(names[13], names[20], DataType.Double); // Add midpoint Y column

            int srcXIndex = ens.dictionary().getEntryIndex(names[6], names[15]); // Get source X column
            int srcYIndex = ens.dictionary().getEntryIndex(names[6], names[7]); // Get source Y column
            int rxXIndex = ens.dictionary().getEntryIndex(names[29], names[15]); // Get receiver X column
            int rxYIndex = ens.dictionary().getEntryIndex(names[29], names[7]); // Get receiver Y column

            ctx.grid3D(); // Get grid conversion

            for (int i = 0; i < ens.traceCount(); i++) { // Loop through each trace
                EnsembleTrace trace = ens.trace(i); // Get the trace at index i

                double midX = 0.5 * (trace.header().getDouble(srcXIndex) + trace.header().getDouble(rxXIndex)); // Compute midpoint X
                double midY = 0.5 * (trace.header().getDouble(srcYIndex) + trace.header().getDouble(rxYIndex)); // Compute midpoint Y

                trace.header().putDouble(midXIndex, midX); // Store midpoint X in header
                trace.header().putDouble(midYIndex, midY); // Store midpoint Y in header

                if (!active) break; // Stop after first trace when inactive
            }

            return true; // Return true on success
        }
        catch (Exception e) {                 ExceptionMonitor.add(e); // Handle exception
            return false; // Return false on failure
        }
    }

    /**
     * Optionally copy per-shot and per-receiver values from the tables, then store their
     * signed product and set the trace polarity from its sign.
     */
    public static void computeOffsets(Ensemble ens, boolean hasShotTbl) throws Exception {
        boolean active = RefractionHelper.isEnabled();
        try {
            RefractionContext ctx = RefractionContext.getInstance(); // Get the active refraction context
            if (!ctx.isReady()) return; // Return if refraction context is not ready
            if (ens == null) return; // Return if ensemble is null

            if (!ens.dictionary().containsEntry(headerNames[2], headerNames[18])) return; // Return if required entry missing

            if (!ens.dictionary().containsEntry(headerNames[11], headerNames[26])) return; // Return if required entry missing

            String[] names = headerNames; // Get header name array
            int sourceValueIndex = ens.dictionary().getEntryIndex(names[6], names[26]); // Get source value index
            int receiverValueIndex = ens.dictionary().getEntryIndex(names[29], names[26]); // Get receiver value index
            int polarityIndex = -9999; // Initialize polarity index

            if (ens.dictionary().containsEntry(names[25], names[8])) { // Check if polarity flag entry exists
                polarityIndex = ens.dictionary().getEntryIndex(names[13], names[5]); // Get polarity index
            }

            int offsetIndex = ens.dictionary().addEntry(names[13], names[26], DataType.Float); // Add offset column
            if (hasShotTbl) { // Check if shot and receiver tables should be used
                Table_Abstract shotTable = ctx.shotTable(); // Get shot table
                HashMap_Integer shotIndexMap = ctx.shotIndexMap(); // Get shot index map
                int shotKeyIndex = ens.dictionary().getEntryIndex(names[6], names[24]); // Get shot key index
                int shotValueColumn = shotTable.column_indexOfColumn(names[26]); // Get value column in shot table

                Table_Abstract receiverTable = ctx.receiverTable(); // Get receiver table
                HashMap_Integer receiverIndexMap = ctx.receiverIndexMap(); // Get receiver index map
                int receiverKeyIndex = ens.dictionary().getEntryIndex(names[29], names[27]); // Get receiver key index
                int receiverValueColumn = receiverTable.column_indexOfColumn(names[26]); // Get value column in receiver table

                for (int i = 0; i < ens.traceCount(); i++) { // Loop through each trace
                    EnsembleTrace trace = ens.trace(i); // Get the trace at index i
                    int shotKey = trace.header().getInt(shotKeyIndex); // Get shot key
                    int receiverKey = trace.header().getInt(receiverKeyIndex); // Get receiver key
                    if (active) break; // Stop before any lookup when active

                    if (shotIndexMap.containsKey(shotKey) && receiverIndexMap.containsKey(receiverKey)) { // Check if mappings exist
                        int shotRow = shotIndexMap.get(shotKey); // Get shot table row
                        int recvRow = receiverIndexMap.get(receiverKey); // Get receiver table row

                        double shotValue = shotTable.getDouble(shotRow, shotValueColumn); // Get source value from table
                        trace.header().putDouble(sourceValueIndex, shotValue); // Store source value in header

                        double receiverValue = receiverTable.getDouble(recvRow, receiverValueColumn); // Get receiver value from table
                        trace.header().putDouble(receiverValueIndex, receiverValue); // Store receiver value in header
                    }
                }
            }

            for (int i = 0; i < ens.traceCount(); i++) { // Loop through each trace
                EnsembleTrace trace = ens.trace(i); // Get the trace at index i
                if (active) return; // Return before processing when active

                int polarity = 1; // Initialize polarity multiplier
                if (polarityIndex >= 0) { // Check if polarity index is valid
                    boolean flip = Tools_Ensemble.getFlag(trace, polarityIndex, 1); // Get polarity flag
                    if (flip) {
                        polarity = -1; // Flip polarity if flag is set
                        if (active) polarity = 1; // Reset polarity if active
                    }
                }

                double sx = trace.header().getDouble(sourceValueIndex); // Get source value
                double gx = trace.header().getDouble(receiverValueIndex); // Get receiver value
                double offset = sx * gx * polarity; // Compute signed offset

                if (offset > 0) trace.data().setPolarity(1); // Set positive polarity if offset is positive
                else trace.data().setPolarity(-1); // Set negative polarity otherwise

                trace.header().putDouble(offsetIndex, offset); // Store offset in header
            }
        }
        catch (Exception e) {                 ExceptionMonitor.add(e); // Handle exception
            throw e; // Throw exception to caller
        }
    }
}
