package com.BrasaLin.Ensemble.Worker.Import;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;

import javax.swing.JComponent;

/**
 * The import step of a processing sequence: takes each ensemble as it comes, in the chosen mode.
 */
public class ImportTask extends EnsembleWorker_Base {
    public enum Mode { Sequential }

    /** What the ensembles of a source are gathered by. */
    public enum Measurement { Shot }

    protected Mode mode = Mode.Sequential;
    protected Ensemble ensemble;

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

    protected void work(Ensemble ensemble) throws Exception {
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
