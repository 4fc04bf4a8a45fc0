/*
 * Runs the inherited text export to outputPath, then rewrites that same file in place: each line
 * is trimmed and every run of whitespace becomes one comma, so "  12   40 33.5" becomes
 * "12,40,33.5".
 */
package com.BrasaLin.Action.Export;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;

/**
 * The pick export of TraceExporter (shot, receiver and trace records, optionally inside the view area)
 * written as comma-separated values.
 */
public class CsvExporter extends TraceExporter {

    @Override
    public boolean execute(IProgressMonitor progress) {
        if (!super.execute(progress)) {
            return false;
        }
        try {
            Path path = Paths.get(outputPath);
            ArrayList<String> lines = new ArrayList<String>();
            for (String line : Files.readAllLines(path)) {
                lines.add(line.trim().replaceAll("\\s+", ","));
            }
            // All lines are read into memory before the file is overwritten, so a failure while
            // reading leaves the text export as it was.
            Files.write(path, lines);
            return true;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            errorMessage = ex.getMessage();
            failed = true;
            return false;
        }
    }
}
