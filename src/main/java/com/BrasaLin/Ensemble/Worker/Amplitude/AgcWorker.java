/*
 * Applies automatic gain control to the traces of an ensemble, changing their samples in place, as
 * a configurable processing step with a Swing editor panel. Settings live in the inherited
 * parameters map under keys taken from the STRINGS table. The constructor seeds defaults, and
 * editorWidget reads them to build two sliders and a mode selector. Widget callbacks copy the
 * widget values back through getParametersFromWidget before broadcasting a change. work reads a
 * window length, level and mode from the map and passes each trace through ArrayRenormalization
 * using a reused buffer. It then exposes the same ensemble as the only output.
 */
package com.BrasaLin.Ensemble.Worker.Amplitude;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.OptionWidget;

import javax.swing.JComponent;

public class AgcWorker
extends EnsembleWorker_Base
implements IParameterWidgetListener, GenericObjectListener.Listener {
    /**
     * Does the actual gain rescaling; one instance is kept and reused for every trace and every
     * call to work.
     */
    protected ArrayRenormalization normalizer = new ArrayRenormalization();
    /**
     * Holds the ensemble given to the last work call, even when work stopped with an error; while
     * null, outputValid reports no output.
     */
    protected Ensemble ensemble = null;
    /**
     * Scratch copy of one trace, reused across traces and calls so that a new array is allocated
     * only when the trace length changes.
     */
    protected float[] samples = null;
    /**
     * Built lazily by editorWidget; while it is null the sliders and selector do not exist either,
     * so getParametersFromWidget returns early.
     */
    protected LinearLayoutWidget layout;
    protected SliderWidget windowSlider;
    protected SliderWidget levelSlider;
    protected OptionWidget modeSelector;
    /**
     * Table of 20 entries filled once by the static block; names, parameter keys, messages and
     * output names are all looked up here by index.
     */
    private static final String[] STRINGS;

    static {
        String[] strings = new String[20];
        // The returned count is the next free slot, so the second block's entries are stored right
        // after the first block's.
        int count = decodeStrings(strings, 0, "", 6, 71);
        decodeStrings(strings, count, "", 6, 84);
        STRINGS = strings;
    }

    /*
     * Decodes a packed block of length-prefixed strings into the table,
     * returning the next free slot.
     */
    private static int decodeStrings(String[] table, int count, String packed, int firstLength, int key) {
        // Only the first segment's length comes from the caller; each later length is read from
        // the character that follows the previous segment.
        int length = firstLength;
        int pos = 0;
        while (true) {
            char[] chars = packed.substring(pos, Math.min(pos + length, packed.length())).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 72;
                        break;
                    case 1:
                        mask = 97;
                        break;
                    case 2:
                        mask = 75;
                        break;
                    case 3:
                        mask = 109;
                        break;
                    case 4:
                        mask = 119;
                        break;
                    case 5:
                        mask = 92;
                        break;
                    default:
                        mask = 122;
                        break;
                }
                // Each character is XORed with the key combined with a mask that repeats every 7
                // positions, so applying the same step again restores the input.
                chars[j] = (char) (chars[j] ^ (key ^ mask));
            }
            table[count++] = new String(chars).intern();
            pos += length;
            if (pos >= packed.length()) {
                return count;
            }
            // The length prefix is consumed here and pos moves past it, so the next substring
            // starts on data rather than on the prefix.
            length = packed.charAt(pos);
            pos++;
        }
    }

    public AgcWorker() {
        try {
            this.workerName = STRINGS[6];
            this.category = STRINGS[12];
            this.description = STRINGS[4];
            this.configurable = true;
            // These puts overwrite any existing values, so every new worker starts with a window
            // of 400 and a level of 0.
            this.parameters.double_put(STRINGS[18], 400.0);
            this.parameters.double_put(STRINGS[9], 0.0);
            double agc = this.parameters.double_get(STRINGS[18], 200.0);
            float agcLevel = (float)this.parameters.double_get(STRINGS[9], 0.0);
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public String uniqueID() {
        return STRINGS[11];
    }

    public void setWindowLength(double length) {
        try {
            // Windows shorter than 20 are raised to 20; for example, 5 is stored as 20, while 300
            // is stored unchanged.
            this.parameters.double_put(STRINGS[18], Math.max(20.0, length));
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void handleParameterWidgetChanged(Object source) {
        try {
            this.getParametersFromWidget();
            // Slider moves sync the map first so that listeners reacting to the broadcast already
            // see the new values.
            this.broadcast(this, STRINGS[16]);
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public boolean hasEditorWidget() {
        return true;
    }

    public void handleGenericObjectListener(Object source, Object o) {
        try {
            this.getParametersFromWidget();
            // Fired by the mode selector through the listener registered in editorWidget; it does
            // the same sync as a slider change but broadcasts a different message.
            this.broadcast(this, STRINGS[7]);
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public JComponent editorWidget() throws Exception {
        // Builds the panel only once and returns the cached layout afterwards, so widget state
        // survives between calls.
        int flag = AmplitudeWorker.branchFlag();
        try {
            if (this.layout == null) {
                this.layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
                double agc = this.parameters.double_get(STRINGS[18], 200.0);
                // The window slider starts at the stored value and spans 12 to 2000, with the
                // range left unlocked.
                this.windowSlider = new SliderWidget(this, null, STRINGS[13], 0, agc, 12.0, 2000.0);
                this.windowSlider.setRangeLocked(false);
                Tools_FontChanger.changeSizeOfFont(this.windowSlider, -1, null, true);
                double agcLevel = this.parameters.double_get(STRINGS[9], 0.0);
                this.levelSlider = new SliderWidget(this, null, STRINGS[15], 0, agcLevel, 0.0, 100.0);
                this.levelSlider.setRangeLocked(false);
                Tools_FontChanger.changeSizeOfFont(this.levelSlider, -1, null, true);
                this.modeSelector = new OptionWidget(LinearLayoutWidget.Direction.Vertical, STRINGS[2], STRINGS[17], STRINGS[8]);
                // A missing mode entry counts as 0; index 1 is selected whenever the stored mode
                // is nonzero or the flag is nonzero.
                int mode = this.parameters.int_get(STRINGS[5], 0);
                if (mode == 0) {
                    this.modeSelector.setSelectedIndex(0);
                }
                if (mode != 0 || flag != 0) {
                    this.modeSelector.setSelectedIndex(1);
                }
                this.modeSelector.getListener().addListener(this);
                this.layout.addComponent(this.windowSlider, 0);
                this.layout.addComponent(this.levelSlider, 0);
                this.layout.addComponent(this.modeSelector, 0);
                this.layout.addStretch(10);
            }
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
                return;
            }
            this.parameters.double_put(STRINGS[9], this.levelSlider.getDoubleValue());
            this.parameters.double_put(STRINGS[18], this.windowSlider.getDoubleValue());
            // The selected option index itself is stored as the mode, so 0 and 1 are the only
            // values the selector can produce.
            this.parameters.int_put(STRINGS[5], this.modeSelector.getSelectedIndex());
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void work(Ensemble ensemble) throws Exception {
        int flag = AmplitudeWorker.loopFlag();
        try {
            this.ensemble = ensemble;
            double agc = this.parameters.double_get(STRINGS[0], 200.0);
            float agcLevel = (float)this.parameters.double_get(STRINGS[1], 0.0);
            // Windows with a magnitude below 4 make the call fail with a message and leave every
            // trace untouched.
            if (Math.abs(agc) < 4.0) {
                this.success = false;
                this.errorMessage = STRINGS[14];
                return;
            }
            int modeInt = this.parameters.int_get(STRINGS[10], 0);
            // Any mode value other than 1 falls back to Center.
            ArrayRenormalization.AgcMethod agcMode = ArrayRenormalization.AgcMethod.Center;
            if (modeInt == 1) {
                agcMode = ArrayRenormalization.AgcMethod.Bottom;
            }
            int traceIndex = 0;
            while (traceIndex < ensemble.traceCount()) {
                EnsembleTrace trace = ensemble.trace(traceIndex);
                if (flag == 0) {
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
                    // The window is turned into a sample count by dividing by the trace's sample
                    // interval and truncating; for example, 200 with an interval of 4 gives 50
                    // samples, and with an interval of 3 gives 66.
                    int agcWindow = (int)(agc / data.getSampleInterval());
                    this.normalizer.applyAGC(this.samples, agcLevel, agcWindow, agcMode);
                    // Writes the rescaled buffer back over the trace, which is how the shared
                    // ensemble ends up modified.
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
     * Index 0 is valid only after work has stored an ensemble; every other index is invalid.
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
                return STRINGS[3];
            }
            return STRINGS[19];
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
