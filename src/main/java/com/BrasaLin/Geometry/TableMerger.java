/*
 * Compares a source table with a detail table by a composite key of type, group key and second
 * key, all read as ints. The constructor does all the work. It creates the result table, checks
 * the needed columns, then scans the source rows. It remembers the first row for each composite
 * key and writes a result row for every later row with the same key, pairing that row's text and
 * value with those of the first row. It then scans the detail rows, grouping them by a group value
 * and keeping those whose composite key matches a source row. Callers should check isReady and
 * getErrorMessage before reading getResult or getGroups.
 */
package com.BrasaLin.Geometry;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

public class TableMerger {
    /**
     * Column names, the result table name and error messages, read by index in the constructor and
     * filled once by the static block below.
     */
    private static final String[] strings;
    static {
        // decode the string table, stored as two blocks of length-prefixed chunks
        String[] decoded = new String[24];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // Length of the first chunk; each later length is read from the character that follows a
        // chunk.
        int chunkLength = 6;
        int position = -1;
        int key = 59;
        boolean lastBlock = false;
        while (true) {
            // Steps past the length character, or from -1 to 0 on the first pass.
            position++;
            char[] chars = data.substring(position, Math.min(position + chunkLength, data.length())).toCharArray();
            for (int n = 0; n < chars.length; n++) {
                int mask;
                // The mask repeats every seven characters within a chunk and is combined with the
                // block key.
                switch (n % 7) {
                    case 0:
                        mask = 32;
                        break;
                    case 1:
                        mask = 39;
                        break;
                    case 2:
                        mask = 37;
                        break;
                    case 3:
                        mask = 72;
                        break;
                    case 4:
                        mask = 69;
                        break;
                    case 5:
                        mask = 52;
                        break;
                    default:
                        mask = 5;
                        break;
                }
                // XOR with the same value twice restores a character, so this reverses the stored
                // encoding.
                chars[n] = (char) (chars[n] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            // When data remains, the character at position gives the next chunk's length.
            if (position < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            // After the first block the second is read with its own key and first length; after
            // the second the loop ends.
            if (lastBlock)
                break;
            data = "";
            dataLength = data.length();
            chunkLength = 10;
            position = -1;
            key = 28;
            lastBlock = true;
        }
        strings = decoded;
    }
    /**
     * Set true only after both scans finish; an early return or an exception leaves it false.
     */
    public boolean isReady() {
        return ready;
    }
    /**
     * A missing type column in the detail table sets this message, but construction goes on and
     * may still end ready.
     */
    public String getErrorMessage() {
        return errorMessage;
    }
    public Table_Abstract getResult() {
        return result;
    }
    public HashMap_Integers<Group> getGroups() {
        return groups;
    }
    /**
     * Collects detail rows sharing one group value; rows holds only the matched detail row
     * indexes.
     */
    public static class Group {
        public int key = 0;
        public ArrayList<Integer> rows = new ArrayList<>();
        /**
         * Source row of the most recent matched detail row, overwritten on each match.
         */
        public int firstRow = 0;

        public Group(int k) {
            key = k;
        }
    }

    protected boolean ready = false;
    protected String errorMessage = "";

    protected Table_Abstract source;
    protected Table_Abstract detail;
    protected Table_Abstract result;
    protected int keyIndex;
    protected int secondIndex;
    /**
     * -9999 marks an absent column; the code tests indexes with >= 0.
     */
    protected int typeIndex = -9999;
    protected int detailKeyIndex;
    protected int detailSecondIndex;
    protected int detailTypeIndex;

    /**
     * Maps the key (type, group key, second) to the first source row that had it.
     */
    protected HashMap_Integers<Integer> rowIndex = new HashMap_Integers<>();
    protected HashMap_Integers<Group> groups = new HashMap_Integers<>();
    /**
     * Turns the integer text keys stored in source rows into text for the result.
     */
    protected HashMap_Integers<String> names;


    public TableMerger(Table_Abstract Source, Table_Abstract Detail, HashMap_Integers<String> problemNames) {
    	try {
            // Every index starts absent so that optional columns not found are skipped later.
            secondIndex = detailKeyIndex = keyIndex = typeIndex = detailSecondIndex = detailTypeIndex = -9999;
            names = problemNames;
            source = Source;
            detail = Detail;

            // create result table
            result = new Table_Memory();
            result.setName(strings[11]);
            int ResultType = result.column_append(strings[3], DataType.Int);
            int ResultGKey = result.column_append(strings[20], DataType.Int);
            int ResultPKey = result.column_append(strings[8], DataType.Int);
            int ResultText1 = result.column_append(strings[1], DataType.Text);
            int ResultValue1 = result.column_append(strings[0], DataType.Int);
            int ResultText2 = result.column_append(strings[18], DataType.Text);
            int ResultValue2 = result.column_append(strings[15], DataType.Int);

            // make sure proper columns exists in Source and Detail tables
            if (!source.column_exists(strings[17])) {
                errorMessage = strings[10];
                return;
            }
            if (!detail.column_exists(strings[13])) {
                errorMessage = strings[9];
                return;
            }

            // set up Group Table indexes
            keyIndex = source.column_indexOfColumn(strings[17]);
            detailKeyIndex = detail.column_indexOfColumn(strings[19]);
            secondIndex = detailSecondIndex = -9999;
            // The second key is optional, but once the source has it the detail table must too, or
            // construction stops.
            if (source.column_exists(strings[22])) {
                if (detail.column_exists(strings[7])) {
                    secondIndex = source.column_indexOfColumn(strings[22]);
                    detailSecondIndex = detail.column_indexOfColumn(strings[16]);
                } else {
                    errorMessage = strings[2];
                    return;
                }
            }
            typeIndex = detailTypeIndex = -9999;
            if (source.column_exists(strings[4])) {
                // a missing detail column only sets the message; the indexes are still taken
                if (!detail.column_exists(strings[14]))
                    errorMessage = strings[6];
                typeIndex = source.column_indexOfColumn(strings[4]);
                detailTypeIndex = detail.column_indexOfColumn(strings[21]);
            }

            // get index numbers of text and value columns
            int SourceValueIndex = source.column_indexOfColumn(strings[5]);
            int SourceTextIndex = source.column_indexOfColumn(strings[12]);

            // build subgroup index
            for (int sourceRow = 0; sourceRow < source.row_count(); sourceRow++) {
                int type = 0;
                int groupkey = source.getInt(sourceRow, keyIndex);
                int second = 0;
                // Absent optional columns add 0, so keys reduce to (0, groupkey, 0).
                if (secondIndex >= 0)
                    second = source.getInt(sourceRow, secondIndex);
                if (typeIndex >= 0)
                    type = source.getInt(sourceRow, typeIndex);
                if (rowIndex.containsKey(type, groupkey, second)) {
                    int OldRow = rowIndex.get(type, groupkey, second);
                    int TextKey = source.getInt(OldRow, SourceTextIndex);
                    int OldValue = source.getInt(OldRow, SourceValueIndex);
                    String OldText = names.get(TextKey);
                    TextKey = source.getInt(sourceRow, SourceTextIndex);
                    int NewValue = source.getInt(sourceRow, SourceValueIndex);
                    String NewText = names.get(TextKey);
                    int NewRow = result.row_increment();
                    result.putInt(NewRow, ResultType, type);
                    result.putInt(NewRow, ResultGKey, groupkey);
                    result.putInt(NewRow, ResultPKey, second);
                    result.putString(NewRow, ResultText1, NewText);
                    result.putInt(NewRow, ResultValue1, NewValue);
                    result.putString(NewRow, ResultText2, OldText);
                    result.putInt(NewRow, ResultValue2, OldValue);
                }
                else
                    rowIndex.put(new Integer(sourceRow), type, groupkey, second);
            }

            // now find all groups
            int unmatchedRows = 0;
            int DetailGroupIndex = detail.column_indexOfColumn(strings[23]);
            // Every detail row creates or reuses a group even when unmatched, so a group's rows
            // list can be empty.
            for (int r = 0; r < detail.row_count(); r++) {
                int DetailKey = detail.getInt(r, DetailGroupIndex);
                if (!groups.containsKey(DetailKey)) {
                    Group NewGroup = new Group(DetailKey);
                    groups.put(NewGroup, DetailKey);
                }
                int type = 0;
                int ParentID = detail.getInt(r, detailKeyIndex);
                int second = 0;
                if (detailSecondIndex >= 0)
                    second = detail.getInt(r, detailSecondIndex);
                if (detailTypeIndex >= 0)
                    type = detail.getInt(r, detailTypeIndex);
                // Matching uses the same composite key as the source scan, with 0 for absent type
                // or second columns.
                if (rowIndex.containsKey(type, ParentID, second)) {
                    Group gp = groups.get(DetailKey);
                    gp.rows.add(r);
                    gp.firstRow = rowIndex.get(type, ParentID, second);
                }
                else
                    unmatchedRows++;
            }
            ready = true;
        }
        catch (Exception E) {
            ExceptionMonitor.add(E);
        }
    }
}
