/*
 * Applies a band-pass frequency filter to every trace of an ensemble in place, with an editor of
 * five text fields for the taper count and four corner frequencies. Values typed into the editor
 * go into the parameter tree through storeParameters, which runs when Enter is pressed in a field,
 * when a parameter widget reports a change, or when getParametersFromWidget is called. work reads
 * the frequencies and the taper count back from the parameters, configures bandFilter, then
 * filters each trace's samples through a reused buffer and writes them back. The same ensemble
 * object is then exposed as the worker's only output.
 */
package com.BrasaLin.Ensemble.Worker.Filter;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.Filter.BandPassFilter;
import com.BrasaLin.Math.Filter.FilterProcessor;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class FrequencyFilterWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener {

    /**
     * Filled once by the static block and then read only by index, for the worker's name,
     * category, description, labels and parameter keys.
     */
    private static final String[] STRINGS;

    static {
        // Decodes the string table; every chunk after the first is preceded by its length.
        String[] strings = new String[22];
        int index = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0013';
        int offset = -1;
        outer:
        while (true) {
            int key = 37;
            offset++;
            String chunk = encoded.substring(offset, Math.min(offset + chunkLength, encoded.length()));
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int position = 0;
                while (true) {
                    // Once every character of a chunk is transformed, it is stored. Stage -1
                    // handles the first source string with key 37, and stage 0 handles the second
                    // with key 112. After a chunk, offset lands on the next length character, and
                    // the offset++ before the next substring steps past it.
                    if (charCount <= position) {
                        String decoded = new String(chars).intern();
                        switch (stage) {
                            case 0:
                                strings[index++] = decoded;
                                if ((offset += chunkLength) < encodedLength) {
                                    chunkLength = encoded.charAt(offset);
                                    break;
                                }
                                STRINGS = strings;
                                break outer;
                            default:
                                strings[index++] = decoded;
                                if ((offset += chunkLength) < encodedLength) {
                                    chunkLength = encoded.charAt(offset);
                                    continue outer;
                                }
                                encoded = "";
                                encodedLength = "".length();
                                chunkLength = '\u0013';
                                offset = -1;
                                break;
                        }
                        key = 112;
                        offset++;
                        chunk = encoded.substring(offset, Math.min(offset + chunkLength, encoded.length()));
                        stage = 0;
                        break;
                    }
                    // Each character is XORed with key ^ mask, where the mask repeats over a cycle
                    // of seven positions.
                    int mask;
                    switch (position % 7) {
                        case 0: {
                            mask = 84;
                            break;
                        }

                        case 1: {
                            mask = 102;
                            break;
                        }

                        case 2: {
                            mask = 6;
                            break;
                        }

                        case 3: {
                            mask = 22;
                            break;
                        }

                        case 4: {
                            mask = 111;
                            break;
                        }

                        case 5: {
                            mask = 84;
                            break;
                        }

                        default: {
                            mask = 125;
                            break;
                        }
                    }

                    chars[position] = (char) (chars[position] ^ (key ^ mask));
                    position++;
                }
            }
        }
    }

    /**
     * Does the actual sample filtering. Its design is set to bandFilter in the constructor.
     */
    protected FilterProcessor spectrumFilter = new FilterProcessor();

    protected BandPassFilter bandFilter = new BandPassFilter();

    protected Ensemble outputEnsemble = null;
    /**
     * Holds one trace's samples while they are filtered. It is kept between traces and between
     * calls, and is reallocated only when a trace's length differs.
     */
    protected float[] sampleBuffer = null;

    // Widgets
    protected LinearLayoutWidget editorLayout;
    protected JTextField lowCutField;
    protected JTextField lowPassField;
    protected JTextField highCutField;
    protected JTextField highPassField;
    protected JTextField taperCountField;

    public FrequencyFilterWorker() {
        try {
            String[] strings = STRINGS;
            this.workerName = strings[8];
            this.category = strings[3];
            this.description = strings[14];
            // Links the two filters once, so work only updates bandFilter's frequencies and
            // spectrumFilter's length and never calls setDesign again.
            this.spectrumFilter.setDesign(this.bandFilter);
            this.isProcessor = true;
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }

    }

    @Override
    public String uniqueID() { return STRINGS[6]; }

    public void handleParameterWidgetChanged(Object source) {
        try {
            this.storeParameters(true);
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        try {
            this.storeParameters(true);
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    /**
     * Reads the four corners in order and uses each value as the lower bound of the next field.
     * For example, if lowCut reads 20 and the lowPass field holds 15, lowPass is extracted with
     * the range 20 to 120. Each upper bound is at least the previous one's upper bound, so no
     * range is inverted.
     */
    protected void storeParameters(boolean changed) {
        try {
            // The text fields exist only after editorWidget has run, so without the editor there
            // is nothing to read.
            if (this.editorLayout == null) {
                return;
            }

            float lowCut = (float) Tools_Widget.extractDouble(this.lowCutField, 5.0D,
                    0.0D, 100.0D);

            float lowPass = (float) Tools_Widget.extractDouble(this.lowPassField, 10.0D,
                    lowCut, 120.0D);

            float highCut = (float) Tools_Widget.extractDouble(this.highCutField, 35.0D,
                    lowPass, 140.0D);

            float highPass = (float) Tools_Widget.extractDouble(this.highPassField, 45.0D,
                    highCut, 200.0D);

            ParameterTree tree = this.parameters;
            String[] strings = STRINGS;
            tree.double_put(strings[21], lowCut);
            tree.double_put(strings[1], lowPass);

            tree.double_put(strings[12], highCut);
            tree.double_put(strings[18], highPass);

            // The taper count is limited to 11 to 121, with 21 as the default.
            int taperCount = Tools_Widget.extractInteger(this.taperCountField, 21,
                    11, 121);

            try {
                tree.int_put(strings[4], taperCount);

                // Only edits made in the editor pass true and notify listeners.
                // getParametersFromWidget passes false, so it stores values without a broadcast.
                if (changed) {
                    this.broadcast(this, strings[9]);
                }
            } catch (Exception exception) {
                throw passThrough(exception);
            }
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    @Override
    public void getParametersFromWidget() {
        try {
            if (this.editorLayout == null) {
                return;
            }

            this.storeParameters(false);
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    @Override
    public boolean hasEditorWidget() { return true; }

    @Override
    public JComponent editorWidget() throws Exception {
        try {
            if (this.editorLayout == null) {
                // The editor is built once. Later calls return the same layout with the fields it
                // already holds.
                this.editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

                GridLayoutWidget gridLayout = this.editorLayout.createGridLayoutWidget(3, 0);

                String[] strings = STRINGS;
                // Defaults here match those used by storeParameters, so an empty parameter tree
                // shows the same values the worker would store.
                int taperCount = this.parameters.int_get(strings[4], 21);

                float lowCut = (float) this.parameters.double_get(strings[21], 5.0D);
                float lowPass = (float) this.parameters.double_get(strings[1], 10.0D);
                float highCut = (float) this.parameters.double_get(strings[12], 35.0D);

                float highPass = (float) this.parameters.double_get(strings[18], 45.0D);

                this.taperCountField = new JTextField(Integer.toString(taperCount));
                this.lowCutField = new JTextField(Float.toString(lowCut));
                this.lowPassField = new JTextField(Float.toString(lowPass));
                this.highCutField = new JTextField(Float.toString(highCut));
                this.highPassField = new JTextField(Float.toString(highPass));

                // Pressing Enter in any field calls actionPerformed, which stores the parameters
                // and broadcasts the change.
                this.taperCountField.addActionListener(this);
                this.lowCutField.addActionListener(this);
                this.lowPassField.addActionListener(this);
                this.highCutField.addActionListener(this);
                this.highPassField.addActionListener(this);

                gridLayout.addSimple(0, new JLabel(strings[10]), this.taperCountField);
                gridLayout.addSimple(1, new JLabel(strings[0]), this.lowCutField);
                gridLayout.addSimple(2, new JLabel(strings[16]), this.lowPassField);
                gridLayout.addSimple(3, new JLabel(strings[19]), this.highCutField);
                gridLayout.addSimple(4, new JLabel(strings[20]), this.highPassField);

                this.editorLayout.addStretch(10);
            }

            return this.editorLayout;
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);

            // Unlike the other handlers in this class, which record the exception and carry on,
            // this one records it and rethrows it to the caller.
            throw exception;
        }
    }

    protected void work(Ensemble ensemble) throws Exception {
        // When enter returns false, the loop breaks at the first trace, so nothing is filtered,
        // and exit later receives true.
        boolean active = this.runState.enter();
        try {
            this.outputEnsemble = ensemble;

            String[] strings = STRINGS;
            int taperCount = this.parameters.int_get(strings[17], 21);

            float lowCut = (float) this.parameters.double_get(strings[5], 5.0D);
            float lowPass = (float) this.parameters.double_get(strings[2], 10.0D);
            float highCut = (float) this.parameters.double_get(strings[11], 35.0D);

            float highPass = (float) this.parameters.double_get(strings[13], 45.0D);

            // The frequencies and length are set once per call, before the loop, so every trace in
            // this ensemble is filtered with the same settings.
            this.bandFilter.setFrequencies(lowCut, lowPass, highCut, highPass);

            this.spectrumFilter.setFilterLength(taperCount);

            int traceIndex = 0;
            while (traceIndex < ensemble.traceCount()) {
                EnsembleTrace trace = ensemble.trace(traceIndex);

                try {
                    if (!active) {
                        break;
                    }
                    // Traces without data are left untouched and skipped. The index must advance
                    // here, because continue bypasses the increment at the end of the loop.
                    if (!trace.hasData()) {
                        ++traceIndex;
                        continue;
                    }
                } catch (Exception exception) {
                    throw passThrough(exception);
                }

                FloatArrayWrapper floatWrappedData = trace.data();

                try {
                    // The buffer is allocated from the first trace's length.
                    if (this.sampleBuffer == null) {
                        this.sampleBuffer = new float[floatWrappedData.length()];
                    }
                } catch (Exception exception) {
                    throw passThrough(exception);
                }

                try {
                    // The buffer is resized when a trace's length changes. For example, a
                    // 1000-sample buffer meeting a 1500-sample trace is replaced by a new
                    // 1500-sample array.
                    if (this.sampleBuffer.length != floatWrappedData.length()) {
                        this.sampleBuffer = new float[floatWrappedData.length()];
                    }
                } catch (Exception exception) {
                    throw passThrough(exception);
                }

                floatWrappedData.copyToArray(this.sampleBuffer);

                // The interval is taken from each trace in turn, so traces with different sample
                // intervals are each filtered with their own spacing.
                this.spectrumFilter.setSampleInterval(floatWrappedData.getSampleInterval());
                this.spectrumFilter.filter(this.sampleBuffer,
                        this.sampleBuffer.length);

                // The filtered samples are written back into the trace itself, so outputEnsemble
                // is the input ensemble, modified in place.
                floatWrappedData.insertArray(this.sampleBuffer,
                        this.sampleBuffer.length);
                ++traceIndex;
            }
        } catch (Exception exception) {
            // Any failure stops the remaining traces, marks the run unsuccessful and keeps the
            // exception's message for the caller.
            ExceptionMonitor.add(exception);

            this.success = false;

            this.errorMessage = exception.getMessage();
        }

        try {
            // When no RefractionContext instance exists, the method returns without calling
            // runState.exit.
            if (RefractionContext.getInstance() == null) {
                return;
            }
        } catch (Exception exception) {
            throw passThrough(exception);
        }
        // The argument is true exactly when enter returned false at the start of the call.
        this.runState.exit(active ? false : true);
    }

    // Output ensemble access

    public int outputCount() { return 1; }

    /**
     * Only index 0 can be valid, and only after work has stored an ensemble.
     */
    public boolean outputValid(int outputIndex) throws Exception {
        try {
            if (outputIndex != 0) {
                return false;
            }

            return this.outputEnsemble != null;
        } catch (Exception exception) {
            throw passThrough(exception);
        }
    }

    /**
     * Index 0 gets one stored name, and every other index gets a second one.
     */
    public String outputName(int index) throws Exception {
        try {
            if (index == 0) {
                return STRINGS[15];
            }
        } catch (Exception exception) {
            throw passThrough(exception);
        }
        return STRINGS[7];
    }

    /**
     * Returns the ensemble filtered by the last call to work, or null for any index other than 0.
     */
    @Override
    public Ensemble output(int index) throws Exception {
        try {
            if (index == 0) {
                return this.outputEnsemble;
            }
            return null;
        } catch (Exception exception) {
            throw passThrough(exception);
        }
    }

    public void reloadEditorWidgetFromParams() {
    }

    /**
     * Hands back the exception unchanged, so callers can write throw passThrough(e) inside their
     * catch blocks.
     */
    private static Exception passThrough(Exception e) {
        return e;
    }
}
