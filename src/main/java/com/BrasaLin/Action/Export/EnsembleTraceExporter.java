/*
 * Exports selected trace header values to a text file, one block per row of a source index table.
 * For each row it writes a line with the row's position ID and source index, loads the traces for
 * that row's index into a reused ensemble, and then writes one line for every shot number in a
 * parameter range: the chosen column's value, or a missing line. writeHeader opens and truncates
 * the output file and writes the preamble. execute calls it only after its checks pass, then owns
 * and closes the writer. Callers must set columnName and outputPath before execute; the format
 * strings come from the constructor.
 */
package com.BrasaLin.Action.Export;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.Date;

public class EnsembleTraceExporter extends ActionBase {
    /**
     * Filled once by the static initializer below. The array has 33 slots, and the constructor and
     * both methods read them by fixed index, up to index 32.
     */
    private static final String[] lookupStrings;

    // Decodes the lookup strings from two encoded blocks, each with its own key
    static {
        String[] tempStrArr = new String[33];
        int index = 0;
        String decryptMe = "";
        int decryptMeLength = decryptMe.length();
        // The value of limit is the length of the next chunk to cut. After a chunk is cut, j moves
        // to the character that follows it, and that character's code gives the next chunk's
        // length. The ++j in the substring call then steps past that length character, which is
        // why j starts at -1.
        int limit = 6;
        int j = -1;
        int key = 7;
        boolean secondPart = false;
        while (true) {
            String subStr = decryptMe.substring(++j, Math.min(j + limit, decryptMe.length()));
            char[] charArr = subStr.toCharArray();
            int i = 0;
            while (charArr.length > i) {
                // Each character is XORed with the block's key and then with one of seven
                // constants picked by its position in the chunk modulo 7; for example, position 8
                // gives 8 % 7 = 1 and uses 14.
                char dechar = (char) (key ^ charArr[i]);
                switch (i % 7) {
                    case 0:
                        dechar ^= 36;
                        break;
                    case 1:
                        dechar ^= 14;
                        break;
                    case 2:
                        dechar ^= 94;
                        break;
                    case 3:
                        dechar ^= 89;
                        break;
                    case 4:
                        dechar ^= 4;
                        break;
                    case 5:
                        dechar ^= 117;
                        break;
                    default:
                        dechar ^= 109;
                        break;
                }
                charArr[i] = dechar;
                i++;
            }
            String decodedString = new String(charArr);
            // Interning makes equal strings share one instance.
            decodedString = decodedString.intern();
            tempStrArr[index++] = decodedString;
            j += limit;
            // While characters remain, read the next chunk length. When the first block runs out,
            // the state resets for the second block with key 112 and a first chunk of 31. When the
            // second block runs out, the loop ends.
            if (j < decryptMeLength) {
                limit = decryptMe.charAt(j);
            } else if (secondPart) {
                break;
            } else {
                decryptMe = "";
                decryptMeLength = decryptMe.length();
                limit = 31;
                j = -1;
                key = 112;
                secondPart = true;
            }
        }

        lookupStrings = tempStrArr;
    }

    /**
     * Both fields must be set before execute. columnName is looked up in the trace table and in
     * each ensemble's dictionary. outputPath is opened without append, so an existing file is
     * overwritten.
     */
    public String columnName = "";
    public String outputPath = "";

    /**
     * rowFormat takes two ints (position ID and source index) and valueFormat takes one string.
     * missingFormat is formatted with no arguments, so any specifier in it that needs an argument
     * would throw.
     */
    protected String rowFormat;
    protected String valueFormat;
    protected String headerFormat;
    protected String missingFormat;

    public EnsembleTraceExporter() {
        rowFormat = lookupStrings[7];
        valueFormat = lookupStrings[30];
        headerFormat = lookupStrings[27];
        missingFormat = "";

        enabled = true;
        title = lookupStrings[9];
        modifiesProject = false;
        bufferSize = 512;
    }

    /**
     * Writes a fixed sequence of preamble lines, blank lines, a date line and a line built from
     * columnName, and returns the still-open writer for the caller to fill and close. On any
     * exception it logs to ExceptionMonitor and returns null.
     */
    protected BufferedWriter writeHeader() {
        try {

            // Get current date
            Date currentDate = new Date();
            // Uses Date's default toString, which is rendered in the JVM's time zone.
            String dateString = currentDate.toString();

            String freqToWrite = String.format(lookupStrings[23], columnName);

            BufferedWriter writer = new BufferedWriter(new FileWriter(outputPath));
            writer.write(lookupStrings[3]);
            writer.newLine();
            writer.write(lookupStrings[28]);
            writer.newLine();
            writer.write(lookupStrings[6] + dateString);
            writer.newLine();
            writer.write("");
            writer.newLine();
            writer.write(lookupStrings[26]);
            writer.newLine();
            writer.write(lookupStrings[16]);
            writer.newLine();
            writer.write("");
            writer.newLine();

            writer.write("");
            writer.newLine();
            writer.write(lookupStrings[2]);
            writer.newLine();
            writer.write(lookupStrings[31]);
            writer.newLine();
            writer.write(lookupStrings[20]);
            writer.newLine();
            writer.write("");
            writer.newLine();
            writer.write(lookupStrings[10]);
            writer.newLine();
            writer.write(freqToWrite);
            writer.newLine();
            writer.write("");
            writer.newLine();

            writer.write(lookupStrings[18]);
            writer.newLine();
            return writer;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
        return null;
    }

    /**
     * Executes the Ensemble trace exporter
     *
     * @param progmon Progress monitor reference
     * @return True on success, false on failure
     */
    @Override
    public boolean execute(IProgressMonitor progmon) {
        try {
            String srcTblName = lookupStrings[4];

            // Make sure the required columns are present
            RefractionContext ctx = RefractionContext.getInstance();
            // Both column checks set failed and errorMessage and return before the output file is
            // touched, so a failed check leaves no file behind.
            if (!ctx.getDataset().traceTable().column_exists(lookupStrings[24])) {
                failed = true;
                errorMessage = lookupStrings[8];
                return false;
            }

            if (!ctx.getDataset().traceTable().column_exists(columnName)) {
                failed = true;
                errorMessage = lookupStrings[21];
                return false;
            }

            // Determine whether the column is numeric or text
            int xIndx = ctx.getDataset().traceTable().column_indexOfColumn(columnName);
            DataType xType = ctx.getDataset().traceTable().column_type(xIndx);
            boolean xMustNumeric = xType == DataType.Int || xType == DataType.Short;

            // Read the range bounds from the parameters
            ParameterTree p = ctx.getParameters();
            // Both bounds default to -99999 when the parameter is absent, so missing both gives
            // equal bounds and is rejected. Equal bounds such as 10 and 10 are also rejected, so
            // the range always spans at least two shot numbers.
            int ishotno = p.int_get(lookupStrings[29], -99999);
            int iendshot = ctx.getParameters().int_get(lookupStrings[13], -99999);

            if (ishotno >= iendshot) {
                failed = true;
                errorMessage = lookupStrings[1];
                return false;
            }

            // Load the source index table
            Table_Abstract sourceIndices = ctx.getDatabase().queryTable(lookupStrings[32], srcTblName, 2000000);

            // Resolve column indices
            int sourceIndexMapping = sourceIndices.column_indexOfColumn(lookupStrings[22]);
            int sposidMapping = sourceIndices.column_indexOfColumn(lookupStrings[11]);
            int sourceElevMapping = sourceIndices.column_indexOfColumn(lookupStrings[19]);
            int rampTraceIndexMapping = sourceIndices.column_indexOfColumn(lookupStrings[0]);


            // One ensemble is reused for every row. clearTraces runs before each populate so that
            // traces from the previous row do not carry over.
            Ensemble ens = new Ensemble();
            BufferedWriter bufferedWriter = writeHeader();
            for (int i = 0; i < sourceIndices.row_count(); i++) {
                int sourceIndex = sourceIndices.getInt(i, sourceIndexMapping);
                int sposid = sourceIndices.getInt(i, sposidMapping);
                int sourceElev = sourceIndices.getInt(i, sourceElevMapping);
                int rampTraceIndex = sourceIndices.getInt(i, rampTraceIndexMapping);
                ens.clearTraces(false);
                // The row's ramp trace index is passed as both bounds, so only that single index
                // is loaded.
                ctx.getDataset().populateEnsemble(ens, lookupStrings[12], rampTraceIndex, rampTraceIndex);
                // Map each trace's header value to its position in the ensemble
                HashMap_Integer positions = new HashMap_Integer();
                int shotIndex = ens.dictionary().getEntryIndex(lookupStrings[5], lookupStrings[14]);
                int valIndx = ens.dictionary().getEntryIndex(lookupStrings[17], columnName);
                // The value -9999 means there is no flag column. Flag reading below happens only
                // when chIndex is non-negative.
                int chIndex = -9999;
                boolean flag = ens.dictionary().containsEntry(lookupStrings[17], lookupStrings[15]);
                if (flag) {
                    chIndex = ens.dictionary().getEntryIndex(lookupStrings[17], lookupStrings[25]);
                }
                bufferedWriter.write(String.format(rowFormat, sposid, sourceIndex));
                bufferedWriter.newLine();
                for (int ii = 0; ii < ens.traceCount(); ii++) {
                    int traceIndex = ens.trace(ii).header().getInt(shotIndex);
                    positions.put(traceIndex, ii);
                }

                // Exactly one line is written per shot number, inclusive at both ends; for
                // example, 1 to 5 gives five lines per row. A shot is written as a value only if a
                // trace exists for it, its flag is false or absent, and its value is above -9998.
                // Otherwise the missing line is written.
                for (int ii = ishotno; ii <= iendshot; ii++) {
                    boolean written = false;
                    boolean isContains = positions.containsKey(ii);
                    if (isContains) {
                        boolean flagval = false;
                        int indx = positions.get(ii);
                        EnsembleTrace trace = ens.trace(indx);
                        if (chIndex >= 0) {
                            flagval = trace.header().getBool(chIndex);
                        }
                        if (!flagval) {
                            int value = ens.trace(indx).header().getInt(valIndx);
                            // Values of -9998 and below count as missing; for example, -9999
                            // writes the missing line and -9997 is written.
                            if (value > -9998) {
                                String text = Integer.toString(value);
                                text = String.format(valueFormat, text);
                                bufferedWriter.write(text);
                                bufferedWriter.newLine();
                                written = true;
                            }
                        }
                    }
                    if (!written) {
                        bufferedWriter.write(String.format(missingFormat));
                        bufferedWriter.newLine();
                    }
                }
                // Progress uses i before it is incremented, so four rows report 0, 25, 50 and 75
                // percent.
                progmon.setPercentDone(100.0 * i / sourceIndices.row_count());
            }
            // Closing flushes the buffered lines to the file and happens only after every row is
            // written.
            bufferedWriter.close();
            return true;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            errorMessage = ex.getMessage();
            failed = true;
        }
        return false;
    }

    /**
     * Nothing is prepared here; all defaults are set in the constructor.
     */
    @Override
    protected void initialize() {

    }
}
