/*
 * Produces picks.bin in the output directory in three steps: the inherited text export writes a
 * temporary picks.txt there, each of its usable lines is converted, and the text file is deleted.
 * outputPath points at the text file only during the inherited run and is restored in finally, so
 * the caller still sees the directory.
 */
package com.BrasaLin.Action.Export;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;

/**
 * Exports the picks into a directory (outputPath) as the binary pick file of SyntheticDataExporter:
 * little-endian records of 12 bytes (int shot id, int receiver id, float pick), taken from the trace
 * records of the TraceExporter text export (the lines of 3 values after an optional tag).
 */
public class BinaryExporter extends TraceExporter {

    @Override
    public boolean execute(IProgressMonitor progress) {
        String directory = outputPath;
        File text = new File(directory, "picks.txt");
        try {
            outputPath = text.getPath();
            if (!super.execute(progress)) {
                return false;
            }
            ByteBuffer record = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN);
            try (BufferedReader reader = new BufferedReader(new FileReader(text));
                 FileOutputStream out = new FileOutputStream(new File(directory, "picks.bin"))) {
                FileChannel channel = out.getChannel();
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] tokens = line.trim().split("\\s+");
                    // Lines of three or four tokens are used; with four the first is skipped, so
                    // "7 12 40 33.5" gives shot 12, receiver 40 and pick 33.5.
                    if (tokens.length < 3 || tokens.length > 4) {
                        continue;
                    }
                    int n = tokens.length;
                    record.clear();
                    record.putInt(Integer.parseInt(tokens[n - 3]));
                    record.putInt(Integer.parseInt(tokens[n - 2]));
                    record.putFloat(Float.parseFloat(tokens[n - 1]));
                    // flip sets the limit to the 12 bytes just put and the position to 0, so write
                    // sends exactly this record.
                    record.flip();
                    channel.write(record);
                }
            }
            // Reached only after the whole conversion succeeded; after an exception picks.txt
            // stays in the directory.
            text.delete();
            return true;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            errorMessage = ex.getMessage();
            failed = true;
            return false;
        } finally {
            outputPath = directory;
        }
    }
}
