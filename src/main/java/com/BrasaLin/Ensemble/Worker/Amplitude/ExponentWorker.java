/*
 * Raises the magnitude of each trace sample to a configurable power while keeping its sign,
 * changing the ensemble's traces in place. The exponent is kept in the inherited parameters map. A
 * lazily built slider edits it, and getParametersFromWidget copies the slider value back before
 * each change is broadcast. work copies each trace into a reused buffer, transforms it sample by
 * sample, and writes it back. It then exposes the same ensemble as the only output.
 */
package com.BrasaLin.Ensemble.Worker.Amplitude;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import javax.swing.JComponent;

public class ExponentWorker
extends EnsembleWorker_Base
implements IParameterWidgetListener {
    /**
     * Set by work to the ensemble it processed; output returns it, and outputValid depends on it
     * being non-null.
     */
    protected Ensemble ensemble = null;
    /**
     * Scratch copy of one trace, reallocated only when a trace has a different length from the
     * previous one.
     */
    protected float[] samples = null;
    protected LinearLayoutWidget layout;
    protected SliderWidget exponentSlider;
    /**
     * Table of 9 entries filled once by the static block, from which the names, keys and messages
     * are read by index.
     */
    private static final String[] STRINGS;

    static {
        String[] strings = new String[9];
        int count = decodeStrings(strings, 0, "", 5, 18);
        decodeStrings(strings, count, "", 8, 45);
        STRINGS = strings;
    }

    /*
     * Decodes a packed block of length-prefixed strings into the table,
     * returning the next free slot.
     */
    private static int decodeStrings(String[] table, int count, String packed, int firstLength, int key) {
        // The caller supplies only the first segment's length; each following length is the
        // character read right after the previous segment.
        int length = firstLength;
        int pos = 0;
        while (true) {
            char[] chars = packed.substring(pos, Math.min(pos + length, packed.length())).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 91;
                        break;
                    case 1:
                        mask = 10;
                        break;
                    case 2:
                        mask = 1;
                        break;
                    case 3:
                        mask = 72;
                        break;
                    case 4:
                        mask = 124;
                        break;
                    case 5:
                        mask = 25;
                        break;
                    default:
                        mask = 126;
                        break;
                }
                // The mask repeats every 7 characters and is combined with the key, so the same
                // XOR step both encodes and decodes.
                chars[j] = (char) (chars[j] ^ (key ^ mask));
            }
            table[count++] = new String(chars).intern();
            pos += length;
            if (pos >= packed.length()) {
                return count;
            }
            length = packed.charAt(pos);
            pos++;
        }
    }

    public ExponentWorker() {
        try {
            this.workerName = STRINGS[7];
            this.category = STRINGS[2];
            this.description = STRINGS[8];
            this.configurable = true;
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public String uniqueID() {
        return STRINGS[1];
    }

    public void setExponent(double exponent) {
        try {
            // Exponents below 0.1 are raised to 0.1; for example, 0 or -2 is stored as 0.1, which
            // matches the slider's lower limit.
            this.parameters.double_put(STRINGS[4], Math.max(0.1, exponent));
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void handleParameterWidgetChanged(Object source) {
        try {
            this.getParametersFromWidget();
            // The map is synced before broadcasting, so listeners see the exponent the slider now
            // shows.
            this.broadcast(this, STRINGS[5]);
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public boolean hasEditorWidget() {
        return true;
    }

    @Override
    public JComponent editorWidget() throws Exception {
        try {
            if (this.layout == null) {
                this.layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
                double exponent = this.parameters.double_get(STRINGS[3], 1.0);
                // The slider is limited to 0.1 through 10, and because its range is locked the
                // user cannot move outside it.
                this.exponentSlider = new SliderWidget(this, null, STRINGS[4], 0, exponent, 0.1, 10.0);
                this.exponentSlider.setRangeLocked(true);
                Tools_FontChanger.changeSizeOfFont(this.exponentSlider, -1, null, true);
                this.layout.addComponent(this.exponentSlider, 0);
                this.layout.addStretch(10);
            }
            // Later calls return the cached panel, so the slider and its value persist.
            return this.layout;
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    public void reloadEditorWidgetFromParams() {
    }

    @Override
    public void getParametersFromWidget() {
        try {
            if (this.layout == null) {
                // Before the editor is built there is no slider to read, so the stored exponent is
                // left as it is.
                return;
            }
            this.parameters.double_put(STRINGS[4], this.exponentSlider.getDoubleValue());
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void work(Ensemble ensemble) throws Exception {
        int flag = AmplitudeWorker.branchFlag();
        try {
            this.ensemble = ensemble;
            // A missing exponent defaults to 1.0, which leaves every sample unchanged.
            double exponent = this.parameters.double_get(STRINGS[4], 1.0);
            int traceIndex = 0;
            while (traceIndex < ensemble.traceCount()) {
                EnsembleTrace trace = ensemble.trace(traceIndex);
                if (flag != 0) {
                    return;
                }
                if (trace.hasData()) {
                    FloatArrayWrapper data = trace.data();
                    if (this.samples == null) {
                        this.samples = new float[data.length()];
                    }
                    if (this.samples.length != data.length()) {
                        this.samples = new float[data.length()];
                    }
                    data.copyToArray(this.samples);
                    int i = 0;
                    while (i < this.samples.length) {
                        float sample = this.samples[i];
                        int sign = sample > 0.0f ? 1 : (sample == 0.0f ? 0 : -1);
                        if (sign > 0) {
                            // exp(e·ln x) equals x raised to e; for example, 4 with exponent 0.5
                            // becomes 2.
                            sample = (float)Math.exp(exponent * Math.log(sample));
                        }
                        // Negative samples are transformed by their magnitude and then negated, so
                        // -4 with exponent 0.5 becomes -2. A positive result from the previous
                        // step cannot pass this test, and zero matches neither branch and stays 0.
                        if (sample < 0.0f) {
                            sample = 0.0f - (float)Math.exp(exponent * Math.log(0.0f - sample));
                        }
                        this.samples[i] = sample;
                        ++i;
                    }
                    // The transformed buffer overwrites the trace data, so the change is visible
                    // through the shared ensemble.
                    data.insertArray(this.samples, this.samples.length);
                }
                ++traceIndex;
            }
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
            this.success = false;
            this.errorMessage = e.getMessage();
        }
    }

    public int outputCount() {
        return 1;
    }

    /**
     * Only index 0 can be valid, and only once work has stored an ensemble.
     */
    public boolean outputValid(int index) throws Exception {
        try {
            if (index != 0) {
                return false;
            }
            return this.ensemble != null;
        }
        catch (Exception e) {
            throw e;
        }
    }

    public String outputName(int index) throws Exception {
        try {
            if (index == 0) {
                return STRINGS[6];
            }
            return STRINGS[0];
        }
        catch (Exception e) {
            throw e;
        }
    }

    @Override
    public Ensemble output(int index) throws Exception {
        try {
            if (index == 0) {
                return this.ensemble;
            }
            return null;
        }
        catch (Exception e) {
            throw e;
        }
    }
}
