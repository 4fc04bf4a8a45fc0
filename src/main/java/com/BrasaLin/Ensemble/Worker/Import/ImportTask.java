/*
 * Source worker that produces one shot gather per row of the shared refraction context's shot
 * table, and passes every ensemble it is given through unchanged as its single output.
 * prepareSource rewinds the row cursor shotRow, hasMoreEnsembles compares the cursor with the
 * table's row count, and nextEnsemble reads the row and advances the cursor. The cursor is the
 * only state carried between those calls, so the calls must come in that order.
 */
package com.BrasaLin.Ensemble.Worker.Import;

import com.BrasaLin.Refraction.RefractionContext;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;

import javax.swing.JComponent;

/**
 * The import step of a processing sequence: takes each ensemble as it comes, in the chosen mode.
 * As the sequence's source it reads the project's shot gathers, one per row of its shot table, numbered by their shot.
 */
public class ImportTask extends EnsembleWorker_Base {
    public enum Mode { Sequential }

    /** What the ensembles of a source are gathered by. */
    public enum Measurement { Shot }

    protected Mode mode = Mode.Sequential;
    protected Ensemble ensemble;
    protected int shotRow;

    {
        // The instance initializer marks every ImportTask as a source.
        isSource = true;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    @Override
    public String uniqueID() {
        return ImportTask.class.getName();
    }

    @Override
    public boolean hasEditorWidget() {
        return false;
    }

    @Override
    public JComponent editorWidget() throws Exception {
        return null;
    }

    @Override
    public void getParametersFromWidget() {
    }

    @Override
    public boolean prepareSource() {
        shotRow = 0;
        return true;
    }

    @Override
    public boolean hasMoreEnsembles() {
        RefractionContext context = RefractionContext.getInstance();
        // Returns false when no shot table is loaded, so a missing table yields no ensembles
        // instead of an exception.
        return context.shotTable() != null && shotRow < context.shotTable().row_count();
    }

    @Override
    public Ensemble nextEnsemble() {
        RefractionContext context = RefractionContext.getInstance();
        Ensemble gather = new Ensemble();
        try {
            // The shot number is read from column 0. The cursor advances before the gather is
            // filled, so a row that fails is skipped, not retried on the next call.
            int shot = context.shotTable().getInt(shotRow++, 0);
            context.ensemble_Shot(gather, shot, true);
            // Every trace gets the shot number as its ensemble number.
            for (int i = 0; i < gather.traceCount(); i++) gather.trace(i).ensembleNumber = shot;
        } catch (Exception e) {
            // On failure the error is logged, and the gather is still returned, empty or partly
            // filled.
            ExceptionMonitor.add(e);
        }
        return gather;
    }

    protected void work(Ensemble ensemble) throws Exception {
        // No processing takes place: the input is stored and handed back unchanged by output.
        this.ensemble = ensemble;
    }

    public int outputCount() {
        return 1;
    }

    public boolean outputValid(int index) throws Exception {
        return index == 0 && this.ensemble != null;
    }

    public String outputName(int index) throws Exception {
        return null;
    }

    @Override
    public Ensemble output(int index) throws Exception {
        return index == 0 ? this.ensemble : null;
    }
}
