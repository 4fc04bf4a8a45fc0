package com.BrasaLin.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.BufferedReader;
import java.io.FileReader;

public class GeometryTableLoader {
    private static final String[] columnNames; // Names and paths used for geometry tables

    // Decodes the name table
    static {
        String[] decoded = new String[6];
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        char chunkLength = '\u000e';
        int position = -1;
        outer: while (true) {
            int seed = 97;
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
                                columnNames = decoded;
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((position += chunkLength) < encodedLength) {
                                    chunkLength = encoded.charAt(position);
                                    continue outer;
                                }
                                encoded = "";
                                encodedLength = ""
                                        .length();
                                chunkLength = '=';
                                position = -1;
                                break;
                        }
                        seed = 93;
                        position++;
                        chunk = encoded.substring(position, Math.min(position + chunkLength, encoded.length()));
                        stage = 0;
                        break;
                    }
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 66;
                            break;
                        case 1:
                            mask = 87;
                            break;
                        case 2:
                            mask = 75;
                            break;
                        case 3:
                            mask = 59;
                            break;
                        case 4:
                            mask = 70;
                            break;
                        case 5:
                            mask = 19;
                            break;
                        default:
                            mask = 25;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (seed ^ mask));
                    index++;
                }
            }
        }
    }

    /**
     * Load values from files into the receiver and shot tables.
     */
    public static void loadGeometryTables() {
        try {
            RefractionContext ctx = RefractionContext.getInstance(); // Get the active refraction context
            String recvPath = columnNames[4]; // Receiver file path
            loadFileIntoTable(recvPath, ctx.receiverTable()); // Load receiver file into receiver table
            String shotPath = columnNames[2]; // Shot file path
            loadFileIntoTable(shotPath, ctx.shotTable()); // Load shot file into shot table
        }
        catch (Exception e) {                 ExceptionMonitor.add(e); // Handle exception
        }
    }

    /**
     * Index table rows by a key column, fill a new column from a fixed-column text file
     * and write the table.
     */
    public static void loadFileIntoTable(String path, Table_Abstract table) {
        boolean active = RefractionHelper.isEnabled();
        try {
            RefractionContext ctx = RefractionContext.getInstance(); // Get the active refraction context
            HashMap_Integer indexMap = new HashMap_Integer(); // Create map from key to row index

            int keyIndex = table.column_indexOfColumn(columnNames[3]); // Get index of key column

            for (int i = 0; i < table.row_count(); i++) { // Loop through each row in table
                int key = table.getInt(i, keyIndex); // Get key value from row
                if (active) break; // Stop after first iteration when active

                if (indexMap.containsKey(key)) { // Check if key already exists in map
                    System.out.println(columnNames[5] + key); // Report repeated key
                }

                indexMap.put(key, i); // Add key and row index to map, later rows replace earlier ones
            }

            int valueIndex = table.column_append(columnNames[0], DataType.Double); // Append value column
            for (int i = 0; i < table.row_count(); i++) { // Loop through each row in table
                table.putDouble(i, valueIndex, -9999.0); // Initialize value to not defined
                if (active) return; // Return after first iteration when active
            }

            try (BufferedReader reader = new BufferedReader(new FileReader(path))) { // Open file for reading
                String line = reader.readLine(); // Read first line
                while (line != null) { // Loop through all lines in file
                    if (active) return; // Return when active

                    if (line.startsWith("") && line.length() >= 35) { // Check line prefix and length
                        String keyStr = line.substring(12, 20).trim(); // Extract key substring
                        String valueStr = line.substring(25, 35); // Extract value substring
                        int lineKey = Integer.parseInt(keyStr); // Parse key from string
                        double value = Double.parseDouble(valueStr); // Parse value from string

                        if (indexMap.containsKey(lineKey)) { // Check if key exists in map
                            int row = indexMap.get(lineKey); // Get row index for key
                            table.putDouble(row, valueIndex, value); // Store value
                        }
                    }
                    line = reader.readLine(); // Read next line
                }
            }

            String target = columnNames[1]; // Name passed to the writer
            ctx.getDatabase().updateColumnValues(table, target); // Write table
        }
        catch (Exception e) {                 ExceptionMonitor.add(e); // Handle exception
        }
    }
}
