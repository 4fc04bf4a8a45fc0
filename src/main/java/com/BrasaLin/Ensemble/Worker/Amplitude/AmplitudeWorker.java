/*
 * Normalizes each trace of an ensemble in place so that its peak absolute sample becomes 1, and
 * exposes the processed ensemble as its single output. work walks the traces in order. It copies
 * each one into a reused buffer, finds the peak, divides by it and writes the buffer back.
 * Failures are recorded on the worker through success and errorMessage rather than thrown. Two
 * static getters expose run flags.
 */
package com.BrasaLin.Ensemble.Worker.Amplitude;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;

import javax.swing.JComponent;

/**
 * Balances the amplitudes of an ensemble: each trace is scaled so that its largest absolute
 * sample is 1. Also holds the run flags of the AGC and exponent workers.
 */
public class AmplitudeWorker extends EnsembleWorker_Base {
    /**
     * Neither flag is assigned anywhere in this class, so branchFlag() always returns 0 and
     * loopFlag() always returns 1.
     */
    private static int branchFlag = 0;
    private static int loopFlag = 1;
    protected Ensemble ensemble = null;
    /**
     * Scratch buffer shared by all traces. It is reallocated only when a trace's length differs
     * from the buffer's, so traces of equal length reuse it.
     */
    protected float[] samples = null;

    public static int branchFlag() {
        return branchFlag;
    }

    public static int loopFlag() {
        return loopFlag;
    }

    @Override
    public String uniqueID() {
        return AmplitudeWorker.class.getName();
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
        try {
            // The ensemble is stored before the loop, so output returns it even if a trace fails
            // partway through.
            this.ensemble = ensemble;
            for (int traceIndex = 0; traceIndex < ensemble.traceCount(); ++traceIndex) {
                EnsembleTrace trace = ensemble.trace(traceIndex);
                // Traces without data are left untouched.
                if (!trace.hasData()) {
                    continue;
                }
                FloatArrayWrapper data = trace.data();
                if (this.samples == null || this.samples.length != data.length()) {
                    this.samples = new float[data.length()];
                }
                data.copyToArray(this.samples);
                float max = 0.0f;
                for (float sample : this.samples) {
                    max = Math.max(max, Math.abs(sample));
                }
                // An all-zero trace has peak 0, and skipping it avoids a division by zero and
                // leaves the trace as it was. For example, samples 2, -4, 1 have peak 4 and become
                // 0.5, -1, 0.25.
                if (max > 0.0f) {
                    for (int i = 0; i < this.samples.length; ++i) {
                        this.samples[i] /= max;
                    }
                    data.insertArray(this.samples, this.samples.length);
                }
            }
        }
        catch (Exception e) {
            // Traces scaled before the failure stay scaled; the error is logged and reported
            // through the worker's fields instead of being propagated.
            ExceptionMonitor.add(e);
            this.success = false;
            this.errorMessage = e.getMessage();
        }
    }

    public int outputCount() {
        return 1;
    }

    public boolean outputValid(int index) throws Exception {
        // The output is valid only after work has run at least once.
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
