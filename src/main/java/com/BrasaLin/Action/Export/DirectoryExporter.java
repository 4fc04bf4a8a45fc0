/*
 * Treats outputPath as a directory. The inherited pick export goes to picks.txt in it, then the
 * shot and receiver tables of the RefractionContext singleton are written as shots.csv and
 * receivers.csv. outputPath points at picks.txt only for the inherited run and is restored in
 * finally, whatever the outcome.
 */
package com.BrasaLin.Action.Export;

import com.BrasaLin.Refraction.RefractionContext;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

import java.io.File;

/**
 * Exports into a directory (outputPath): the pick records of TraceExporter (optionally inside the
 * view area) and the shot and receiver tables as CSV files.
 */
public class DirectoryExporter extends TraceExporter {

    @Override
    public boolean execute(IProgressMonitor progress) {
        String directory = outputPath;
        try {
            outputPath = new File(directory, "picks.txt").getPath();
            if (!super.execute(progress)) {
                return false;
            }
            RefractionContext context = RefractionContext.getInstance();
            // The tables are written only after the pick export has succeeded.
            context.shotTable().exportCSV(new File(directory, "shots.csv").getPath());
            context.receiverTable().exportCSV(new File(directory, "receivers.csv").getPath());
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
