/*
 * Loads three project tables and checks that the detail table has the columns it needs. It then
 * indexes the primary rows by an integer key triple and groups the detail rows by a group key,
 * attaching each detail row whose triple matches a primary row. Call the constructor first, which
 * reads the settings, then load(), which fills the tables and both maps. After that,
 * applyRangeFilter tests values against the ranges stored in a group and counts misses in
 * missCount. close() writes the ASCII files and empties the table collections. Column names, error
 * texts and table names all come from the decodedStrings array, read by index.
 */
package com.BrasaLin.Geometry;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class GeometryLoader extends ProjectSettings {
    /**
     * Collects the detail row numbers that share one group key. groupIndex holds the primary row
     * index of the last of those rows whose triple matched, so when several rows match, the later
     * one wins.
     */
    public class RowGroup {
        public int key;

        public RowGroup(int key) {
            this.key = key;
        }

        public ArrayList<Integer> rows = new ArrayList<>();
        public int groupIndex = 0;
    }

    /**
     * Keyed by the integer group key read from each detail row. loadIndexes fills it and
     * applyRangeFilter reads it.
     */
    protected HashMap_Integers<RowGroup> rowGroupsByKey = new HashMap_Integers<>();
    /**
     * Maps a key triple (optional, primary, second) to the primary row that carries it. A key part
     * whose column is absent is stored as -9999, so a row with primary key 7 and neither optional
     * column is keyed (-9999, 7, -9999).
     */
    protected HashMap_Integers<Integer> rowIndexByKey = new HashMap_Integers<>();

    protected Table_Abstract primaryTable = null;
    protected Table_Abstract secondaryTable = null;
    protected Table_Abstract detailTable = null;

    /**
     * Set to a string table entry when a required column is missing or a primary key triple
     * repeats. Callers read it after load returns false.
     */
    public String errorMessage = "";

    protected boolean hasOptionalKeyColumn = false;
    protected boolean hasPrimaryOptionalColumn = false;
    protected boolean isReady = false;
    protected boolean isInitialized = false;

    protected int keyColumnIndex;
    protected int optionalKeyColumnIndex;
    protected int secondKeyColumnIndex;

    protected int detailKeyColumnIndex; // <-- detālā faila atslēgas kolonas indekss
    protected int detailOptionalColumnIndex; // <-- detālā faila neobligātās kolonas indekss
    protected int detailSecondColumnIndex; // <-- detālā faila otrās kolonas indekss

    protected int rangeStartColumnIndex;
    protected int rangeEndColumnIndex;
    protected int rangeExtraColumnIndex;

    /**
     * Counts applyRangeFilter calls that found no group or no matching range. load resets it to
     * zero.
     */
    protected int missCount = 0;


    /**
     * Builds the base directory under the shared geometry project path and reads the parameters
     * from the settings file there. Exceptions go to ExceptionMonitor and are not rethrown, so a
     * failed read still returns an object, and modified is set only when the read did not throw.
     */
    public GeometryLoader(String directory) throws Exception {
        super();

        try {
            settingsDirectory = directory;
            String projectPath = SharedApplicationData.geometryProjectPath();
            baseDirectory = Tools_FileSystem.confirmSubDirectoryExists(projectPath, settingsDirectory);
            settingsFile = baseDirectory + decodedStrings[22];

            parameters.read(settingsFile);
            modified = true;

        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    /**
     * Requires three detail columns, checked in order so that errorMessage names the first one
     * missing. It then stores the indexes of the range start, end and extra columns that
     * applyRangeFilter reads. Any exception gives false.
     */
    protected boolean validateDetailColumns() {
        try {
            if (!detailTable.column_exists(decodedStrings[27])) {
                errorMessage = decodedStrings[16];
                return false;
            }

            if (!detailTable.column_exists(decodedStrings[15])) {
                errorMessage = decodedStrings[25];
                return false;
            }

            if (!detailTable.column_exists(decodedStrings[11])) {
                errorMessage = decodedStrings[30];
                return false;
            }

            rangeStartColumnIndex = detailTable.column_indexOfColumn(decodedStrings[20]);
            rangeEndColumnIndex = detailTable.column_indexOfColumn(decodedStrings[23]);
            rangeExtraColumnIndex = detailTable.column_indexOfColumn(decodedStrings[24]);

            return true;

        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }

        return false;
    }

    /**
     * Rebuilds both maps: every primary row's triple is registered first, then each detail row
     * joins the group for its group key. Returns false with errorMessage set when a needed column
     * is missing or a primary triple occurs twice.
     */
    protected boolean loadIndexes() {
        boolean requireKeys2 = ProjectSettings.getSharedStrings() != null;

        try {
            // Clearing first keeps a repeated load from mixing in rows from tables loaded earlier.
            rowGroupsByKey.clear();
            rowIndexByKey.clear();

            // optional columns count as absent until found below
            secondKeyColumnIndex = -1;
            detailSecondColumnIndex = -1;
            optionalKeyColumnIndex = -1;
            detailOptionalColumnIndex = -1;

            if (!primaryTable.column_exists(decodedStrings[13])) {
                errorMessage = decodedStrings[19];
                return false;
            }

            if (!detailTable.column_exists(decodedStrings[5])) {
                errorMessage = decodedStrings[14];
                return false;
            }

            keyColumnIndex = primaryTable.column_indexOfColumn(decodedStrings[26]);
            detailKeyColumnIndex = detailTable.column_indexOfColumn(decodedStrings[18]);

            // The second key part is used only when the primary table has its column, and the
            // detail table must then carry the matching column too. Otherwise both indexes stay -1
            // and the part is -9999 on both sides, so the triples still line up.
            hasPrimaryOptionalColumn = primaryTable.column_exists(decodedStrings[6]);

            if (hasPrimaryOptionalColumn) {
                if (!detailTable.column_exists(decodedStrings[0])) {
                    errorMessage = decodedStrings[10];
                    return false;
                }

                secondKeyColumnIndex = primaryTable.column_indexOfColumn(decodedStrings[2]);
                detailSecondColumnIndex = detailTable.column_indexOfColumn(decodedStrings[12]);
            }

            // The optional key part follows the same rule as the second part, with its own pair of
            // columns.
            hasOptionalKeyColumn = primaryTable.column_exists(decodedStrings[9]);

            if (hasOptionalKeyColumn) {
                if (!detailTable.column_exists(decodedStrings[7]))  {
                    errorMessage = decodedStrings[8];
                    return false;
                }

                optionalKeyColumnIndex = primaryTable.column_indexOfColumn(decodedStrings[1]);
                detailOptionalColumnIndex = detailTable.column_indexOfColumn(decodedStrings[29]);
            }

            // with the shared flag set, the primary scan stops at its first row and the
            // detail scan starts at the second key column index without a group key column
            var detailGroupKeyCol = -9999;
            var firstDetailRow = 0;
            var scanCompleted = true;

            for (var row = 0; row < primaryTable.row_count(); row++) {
                var optionalKey = -9999;
                var primaryKey = primaryTable.getInt(row, keyColumnIndex);
                var secondKey = -9999;

                if (requireKeys2) {
                    firstDetailRow = secondKeyColumnIndex;
                    scanCompleted = false;
                    break;
                }

                if (secondKeyColumnIndex >= 0) {
                    secondKey = primaryTable.getInt(row, secondKeyColumnIndex);
                }

                if (optionalKeyColumnIndex >= 0) {
                    optionalKey = primaryTable.getInt(row, optionalKeyColumnIndex);
                }

                // Two primary rows keyed (-9999, 7, -9999) make the second one fail here, leaving
                // the index only partly filled.
                if (rowIndexByKey.containsKey(optionalKey, primaryKey, secondKey)) {
                    errorMessage = decodedStrings[3];
                    return false;
                }

                // The stored value is the row number, so a later lookup of the triple gives back
                // the primary row it came from.
                rowIndexByKey.put(new Integer(row), optionalKey, primaryKey, secondKey);
            }

            if (scanCompleted) {
                detailGroupKeyCol = detailTable.column_indexOfColumn(decodedStrings[17]);
            }

            for (int detailRow = firstDetailRow; detailRow < detailTable.row_count(); detailRow++) {
                var groupKey = detailTable.getInt(detailRow, detailGroupKeyCol);
                var knownGroup = rowGroupsByKey.containsKey(groupKey);

                if (requireKeys2) {
                    return knownGroup;
                }

                // A group is created for every group key seen, even when none of its rows match a
                // primary row, so applyRangeFilter can meet a group with an empty row list.
                if (!knownGroup) {
                    rowGroupsByKey.put(new RowGroup(groupKey), groupKey);
                }

                var optionalKey = -9999;
                var primaryKey = detailTable.getInt(detailRow, detailKeyColumnIndex);
                var secondKey = -9999;

                if (detailSecondColumnIndex >= 0) {
                    secondKey = detailTable.getInt(detailRow, detailSecondColumnIndex);
                }

                if (detailOptionalColumnIndex >= 0) {
                    optionalKey = detailTable.getInt(detailRow, detailOptionalColumnIndex);
                }

                // Only detail rows whose triple exists in the primary index join their group. For
                // example, detail row 4 with triple (-9999, 7, -9999) matching primary row 2 adds
                // 4 to the group's rows and sets groupIndex to 2.
                if (rowIndexByKey.containsKey(optionalKey, primaryKey, secondKey)) {
                    var rowGroup = rowGroupsByKey.get(groupKey);

                    rowGroup.rows.add(detailRow);
                    rowGroup.groupIndex = rowIndexByKey.get(optionalKey, primaryKey, secondKey);
                }
            }

            return true;

        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }

        return false;
    }

    /**
     * Stops at the first row of the group whose inclusive range holds value, so value 5 against a
     * range of 3 to 5 is a hit. An unknown group, an empty group or no matching range each add one
     * to missCount. load must have succeeded first, so that detailTable and the range indexes are
     * set.
     */
    public void applyRangeFilter(int groupKey, int value, ByteBuffer traceBytes, int sampleCount) {
        boolean requireKeys = ProjectSettings.getSharedStrings() != null;

        try {
            if (!rowGroupsByKey.containsKey(groupKey)) {
                missCount++;
                return;
            }

            var rowGroup = rowGroupsByKey.get(groupKey);

            for (var detailRow : rowGroup.rows) {
                var rangeStart = detailTable.getInt(detailRow, rangeStartColumnIndex);
                var rangeEnd = detailTable.getInt(detailRow, rangeEndColumnIndex);
                var third = detailTable.getInt(detailRow, rangeExtraColumnIndex);

                // When shared strings are set, a group with at least one row returns at its first
                // row without a range check.
                if (requireKeys || value >= rangeStart && value <= rangeEnd) {
                    return;
                }
            }

            missCount++;
            return;

        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    /**
     * Fetches the three tables by section key from the inherited tables map. Columns are validated
     * before the indexes are built because loadIndexes reads detailTable, and each step stops at
     * its first failure. missCount is reset so that the count refers to this load.
     */
    public boolean load() {
        try {
            missCount = 0;

            primaryTable = tables.get(GeometryLoader.xmlSectionA);
            secondaryTable = tables.get(ProjectSettings.xmlSectionB);
            detailTable = tables.get(ProjectSettings.xmlSectionC);

            if (!validateDetailColumns()) {
                return false;
            }

            if (!loadIndexes()) {
                return false;
            }

            return true;

        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }

        return false;
    }

    // writes the ASCII formats of the project and lets go of its tables
    public void close() {
        saveAsciiFiles();
        asciiFiles.clear();
        tables.clear();
    }

    /**
     * Assigned from the string table at the end of the static initializer.
     */
    public static String geometryTableName;
    public static String pointTableName;
    public static String lineTableName;

    /**
     * Filled once by the static initializer with 31 slots, all read elsewhere by fixed index.
     */
    private static final String[] decodedStrings;

    // decodes the XOR-obfuscated string table
    static {
        // Splits source into segments, each one's length taken from the source character just
        // before it. Every character is XORed with the current key and with one of seven constants
        // picked by position modulo 7, and the interned result goes into the next slot.
        String[] strings = new String[31];
        int stringIndex = 0;

        String source = "";
        int sourceLength = source.length();
        int length = 14;
        int start = -1;

        outer:
        while (true) {
            int key = 25;
            start++;
            String segment = source.substring(start, Math.min(start + length, source.length()));
            int mode = -1;

            while (true) {
                char[] charArray = segment.toCharArray();

                for (int charIndex = 0; charIndex < charArray.length; charIndex++) {
                    char currentChar;
                    switch (charIndex % 7) {
                        case 0: {
                            currentChar = 98;
                            break;
                        }
                        case 1: {
                            currentChar = 104;
                            break;
                        }
                        case 2: {
                            currentChar = 102;
                            break;
                        }
                        case 3: {
                            currentChar = 45;
                            break;
                        }
                        case 4: {
                            currentChar = 113;
                            break;
                        }
                        case 5: {
                            currentChar = 79;
                            break;
                        }
                        default: {
                            currentChar = 104;
                            break;
                        }
                    }
                    charArray[charIndex] = (char) (charArray[charIndex] ^ (key ^ currentChar));
                }

                String value = new String(charArray).intern();
                switch (mode) {
                    case 0:
                        strings[stringIndex++] = value;
                        if ((start += length) < sourceLength) {
                            length = source.charAt(start);
                            break;
                        }
                        break outer;
                    default:
                        strings[stringIndex++] = value;
                        if ((start += length) < sourceLength) {
                            length = source.charAt(start);
                            continue outer;
                        }
                        source = "";
                        sourceLength = source.length();
                        length = 14;
                        start = -1;
                        break;
                } //  switch

                key = 51;
                start++;
                segment = source.substring(start, Math.min(start + length, source.length()));
                mode = 0;
            }
        }

        decodedStrings = strings;

        geometryTableName = decodedStrings[28];
        pointTableName = decodedStrings[4];
        lineTableName = decodedStrings[21];
    }
}
