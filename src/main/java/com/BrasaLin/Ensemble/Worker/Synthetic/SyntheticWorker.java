package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.AppType;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.MathUtil;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Windows.Shared.OptionWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SyntheticWorker extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, Messenger.Listener {
    protected boolean sortGathers;


    /*
     * Instance Members
     */
    protected Ensemble ensemble = null;                 // Ensemble holding the synthetic traces ...

    protected LinearLayoutWidget editorPanel = null;
    protected OptionWidget modeSelector;
    protected JTextField mode1MinField;
    protected JTextField mode1MaxField;
    protected JTextField mode2MinField;
    protected JTextField mode2MaxField;
    protected JTextField taperPercentField;
    protected JTextField windowLengthField;
    protected JTextField mode0FreqField;
    protected ComboStringListWrapper primaryListCombo;
    protected ComboStringListWrapper secondaryListCombo;
    protected JTextField offsetRangeField;
    protected JTextField noiseLevelField;
    protected Range_Double primaryRange = null;
    protected Range_Double secondaryRange = null;
    protected MathUtil mathUtil = new MathUtil();

    // Parameter keys, labels and header ids
    private static final String[] STRINGS;

    /*
     * String table
     */
    static {
        // -- DECODE STRING TABLE (chunks XOR'ed with a rotating key) -----
        String[] decoded = new String[63];
        int count = 0;
        String source = "";
        int sourceLength = "".length();
        char chunkLength = '\b';
        int position = -1;
        outer:
        while (true) {
            int key = 21;
            position++;
            String chunk = source.substring(position, Math.min(position + chunkLength, source.length()));
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int k = 0; k < chars.length; k++) {
                    int mask;
                    switch (k % 7) {
                        case 0:
                            mask = 68;
                            break;
                        case 1:
                            mask = 80;
                            break;
                        case 2:
                            mask = 67;
                            break;
                        case 3:
                            mask = 34;
                            break;
                        case 4:
                            mask = 76;
                            break;
                        case 5:
                            mask = 99;
                            break;
                        default:
                            mask = 110;
                            break;
                    }
                    chars[k] = (char) (chars[k] ^ (key ^ mask));
                }
                decoded[count++] = new String(chars).intern();
                position += chunkLength;
                if (stage == 0) {
                    if (position < sourceLength) {
                        chunkLength = source.charAt(position);
                    } else {
                        break outer;
                    }
                } else {
                    if (position < sourceLength) {
                        chunkLength = source.charAt(position);
                        continue outer;
                    }
                    source = "";
                    sourceLength = "".length();
                    chunkLength = '\u0004';
                    position = -1;
                }
                key = 112;
                position++;
                chunk = source.substring(position, Math.min(position + chunkLength, source.length()));
                stage = 0;
            }
        }
        STRINGS = decoded;
    }

    /*
     * Member Methods
     */

    public SyntheticWorker() {
        try {
            workerName = STRINGS[8];
            category = STRINGS[31];
            description = STRINGS[54];
            enabled = true;
            requiresInput = false;
            sortGathers = false;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }





    //------------------------------------------
    // uniqueID
    //------------------------------------------
    @Override
    public String uniqueID() {
        return STRINGS[41];
    }

    //------------------------------------------
    // handleMessenger
    //------------------------------------------
    public void handleMessenger(Messenger.Message msg, Object sender, Object data) {
        try {
            if (msg == Messenger.Message.ColumnsModified ||
                   msg == Messenger.Message.ProjectVersionChanged) {
                refreshComboLists();
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    //------------------------------------------
    // handleGenericObjectListener
    //------------------------------------------
    public void handleGenericObjectListener(Object sender, Object data) {
        try {
            // -- STORE PARAMETERS -----------------------------------------
            storeParameters(true);

            // -- HANDLE MODE SELECTOR -------------------------------------
            String primary = primaryListCombo.getSelectedString();
            String secondary = secondaryListCombo.getSelectedString();
            int mode = modeSelector.getSelectedIndex();
            mode1MinField.setEnabled(mode == 1);
            mode1MaxField.setEnabled(mode == 1);
            mode2MaxField.setEnabled(mode == 2);
            mode2MinField.setEnabled(mode == 2);
            taperPercentField.setEnabled( (mode == 1) || (mode == 2) );
            mode0FreqField.setEnabled(mode == 0);


            // -- BROADCAST MESSAGE ----------------------------------------
            parameters.string_put(STRINGS[52], primary);
            parameters.string_put(STRINGS[22], secondary);
            broadcast(this, STRINGS[37]);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    

    //------------------------------------------
    // refreshComboLists
    //------------------------------------------
    protected void refreshComboLists() {
        try {
            RefractionContext.getInstance().refresh();

            // -- UPDATE CONTENTS ------------------------------------------
            if (editorPanel == null) return;

            // -- FETCH HEADER IDS -------------------------------------
            ArrayList<String> ids = null;
            if (AppType.isRefraction())       ids = RefractionHelper.getColumnNames(STRINGS[5]);

            // -- SORT AND UPDATE COMBO LISTS --------------------------
            Collections.sort(ids);
            primaryListCombo.setStringArray(ids);
            ids = RefractionHelper.allHeaderIds();
            secondaryListCombo.setStringArray(ids);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }



    //------------------------------------------
    // actionPerformed
    //------------------------------------------
    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        try {
            storeParameters(true);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    //------------------------------------------
    // getParametersFromWidget
    //------------------------------------------
    @Override
    public void getParametersFromWidget() {
        try {
            storeParameters(false);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    //------------------------------------------
    // storeParameters
    //------------------------------------------
    public void storeParameters(boolean refreshProcessPanel) {
        try {
            if (editorPanel == null) return;
            String primary = primaryListCombo.getSelectedString();
            String secondary = secondaryListCombo.getSelectedString();

            // -- STORE PARAMETERS -----------------------------------------
            try {
                parameters.int_put(STRINGS[7], modeSelector.getSelectedIndex());
                parameters.string_put(STRINGS[62], primary);
                parameters.string_put(STRINGS[39], secondary);
                parameters.double_put(STRINGS[57], Tools_Widget.extractDouble(mode2MinField, 500.0, 200.0, 1000.0));
                parameters.double_put(STRINGS[4], Tools_Widget.extractDouble(mode2MaxField, 500.0, 200.0, 3000.0));
                parameters.double_put(STRINGS[24], Tools_Widget.extractDouble(mode1MinField, 500.0, 200.0, 1000.0));
                parameters.double_put(STRINGS[47], Tools_Widget.extractDouble(mode1MaxField, 500.0, 200.0, 3000.0));
                parameters.double_put(STRINGS[45], Tools_Widget.extractDouble(taperPercentField, 50.0, 5.0, 90.0));
                parameters.double_put(STRINGS[6], Tools_Widget.extractDouble(mode0FreqField, 500.0, 200.0, 1000.0));
                parameters.double_put(STRINGS[26], Tools_Widget.extractDouble(windowLengthField, 1000.0, 1000.0, 3000.0));
                parameters.double_put(STRINGS[48], Tools_Widget.extractDouble(offsetRangeField, 5000.0, 1000.0, 30000.0));
                parameters.double_put(STRINGS[51], Tools_Widget.extractDouble(noiseLevelField, 10.0, 0.0, 100.0));

                // -- REFRESH PROCESS PANEL? -------------------------------
                if (refreshProcessPanel) broadcast(this, STRINGS[36]);
            } catch (Exception e) {
                throw e;
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    //------------------------------------------
    // hasEditorWidget
    //------------------------------------------
    @Override
    public boolean hasEditorWidget() {
        return true;
    }

    //------------------------------------------
    // editorWidget
    //------------------------------------------
    @Override
    public JComponent editorWidget() throws Exception {
        try {
            if (editorPanel == null) {
                // -- CREATE OVERALL WIDGET ----------------------------------
                // -- CREATE WIDGET ------------------------------------------
                editorPanel = LinearLayoutWidget.vert(3, null);

                // -- CREATE WINDOW LENGTH ------
                double windowLength = parameters.double_get(STRINGS[20], 1000.0);
                windowLengthField = new JTextField(Double.toString(windowLength));
                windowLengthField.addActionListener(this);
                editorPanel.addHorzPair(new JLabel(STRINGS[40]), 0, windowLengthField, 10);

                // -- CREATE MODE SELECTOR ---------
                int mode = parameters.int_get(STRINGS[9], 0);
                modeSelector = new OptionWidget(LinearLayoutWidget.Direction.Horizontal, STRINGS[56], STRINGS[42], STRINGS[27], STRINGS[15]);
                modeSelector.setSelectedIndex(mode);
                editorPanel.addComponent(modeSelector, 0);
                modeSelector.getListener().addListener(this);
                mode = modeSelector.getSelectedIndex();

                // -- CREATE GRID --------------
                GridLayoutWidget grid = editorPanel.createGridLayoutWidget(0, 0);
                int line = 0;

                // -- MODE 1 AND MODE 2 -------
                double mode1MinValue = parameters.double_get(STRINGS[25], 500.0);
                mode1MinField = new JTextField(Double.toString(mode1MinValue));
                mode1MinField.addActionListener(this);
                mode1MinField.setEnabled(mode == 1);

                double mode1MaxValue = parameters.double_get(STRINGS[44], 500.0);
                mode1MaxField = new JTextField(Double.toString(mode1MaxValue));
                mode1MaxField.addActionListener(this);
                mode1MaxField.setEnabled(mode == 1);

                double mode2MaxValue = parameters.double_get(STRINGS[10], 500.0);
                mode2MaxField = new JTextField(Double.toString(mode2MaxValue));
                mode2MaxField.addActionListener(this);
                mode2MaxField.setEnabled(mode == 2);

                double mode2MinValue = parameters.double_get(STRINGS[29], 500.0);
                mode2MinField = new JTextField(Double.toString(mode2MinValue));
                mode2MinField.addActionListener(this);
                mode2MinField.setEnabled(mode == 2);

                // -- TAPER PERCENT -----------
                double taperPercentValue = parameters.double_get(STRINGS[23], 50.0);
                taperPercentField = new JTextField(Double.toString(taperPercentValue));
                taperPercentField.addActionListener(this);
                taperPercentField.setEnabled( (mode == 1) || (mode == 2) );

                grid.addSimple(line++, new JLabel(STRINGS[18]), mode1MinField);
                grid.addSimple(line++, new JLabel(STRINGS[55]), mode1MaxField);
                grid.addSimple(line++, new JLabel(STRINGS[2]), mode2MaxField);
                grid.addSimple(line++, new JLabel(STRINGS[13]), mode2MinField);
                grid.addSimple(line++, new JLabel(STRINGS[43]), taperPercentField);

                // -- MODE 0 ------------------
                double mode0Value = parameters.double_get(STRINGS[19], 500.0);
                mode0FreqField = new JTextField(Double.toString(mode0Value));
                mode0FreqField.addActionListener(this);
                mode0FreqField.setEnabled(mode == 0);

                grid.addSimple(line++, new JLabel(STRINGS[21]), mode0FreqField);

                // -- CREATE PRIMARY LIST COMBO -----------------------------
                String primaryPreferredHeaderId = parameters.string_get(STRINGS[52], STRINGS[16]);
                String secondaryHeaderId = parameters.string_get(STRINGS[22], STRINGS[50]);

                primaryListCombo = new ComboStringListWrapper();
                primaryListCombo.listener().addListener(this);
                primaryListCombo.setPreferredSelected(primaryPreferredHeaderId);
                secondaryListCombo = new ComboStringListWrapper();
                secondaryListCombo.listener().addListener(this);
                secondaryListCombo.setPreferredSelected(secondaryHeaderId);

                grid.addSimple(line++, new JLabel(STRINGS[59]), primaryListCombo);
                grid.addSimple(line++, new JLabel(STRINGS[49]), secondaryListCombo);



                // -- OFFSETS-AND-NOISE -------
                double offsetRange = parameters.double_get(STRINGS[3], 5000.0);
                double noiseLevel = parameters.double_get(STRINGS[46], 0.0);
                offsetRangeField = new JTextField(Double.toString(offsetRange));
                noiseLevelField = new JTextField(Double.toString(noiseLevel));
                offsetRangeField.addActionListener(this);
                noiseLevelField.addActionListener(this);

                grid.addSimple(line++, new JLabel(STRINGS[30]), offsetRangeField);
                grid.addSimple(line++, new JLabel(STRINGS[12]), noiseLevelField);


                // -- FINISHING ----------------------------------------------
                refreshComboLists();
                editorPanel.addStretch(10);
                Tools_FontChanger.changeSizeOfFont(editorPanel, -2, null, true);

                // -- ADD LISTENERS ------------------------------------------
                Messenger.singleton().addListener(this);

                // -- GET PARAMS FROM WIDGET ---------------------------------
                getParametersFromWidget();
            }

            return editorPanel;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    //------------------------------------------
    // work
    //------------------------------------------
    protected void work(Ensemble ensemble) throws Exception {
        try {
            this.ensemble = ensemble;
            if (ensemble.traceCount() < 1) return;

            // -- STORE PARAMETERS ---------------------------------------------
            try {
                storeParameters(false);
                if (primaryRange == null) primaryRange = RefractionHelper.headerRange(STRINGS[28], true, true);
            } catch (Exception e) {
                throw e;
            }
            try {
                if (secondaryRange == null) secondaryRange = RefractionHelper.headerRange(STRINGS[33], true, true);
            } catch (Exception e) {
                throw e;
            }

            // -- GET PARAMETERS -----------------------------------------------
            int mode = parameters.int_get(STRINGS[9], 0);
            double mode2MinValue = parameters.double_get(STRINGS[29], 500.0);
            double mode2MaxValue = parameters.double_get(STRINGS[10], 500.0);
            double mode1MinValue = parameters.double_get(STRINGS[25], 500.0);
            double mode1MaxValue = parameters.double_get(STRINGS[44], 500.0);
            double taperPercent = parameters.double_get(STRINGS[23], 50.0);
            double taperFraction = Math.max(0.1, (taperPercent * 0.01));
            taperFraction = Math.min(taperFraction, 0.9);

            // -- MODE1 PARAMS -------------------------------------------------
            double range = taperFraction * primaryRange.range();
            double delta = (primaryRange.range() - range) / 2;
            double rangeMin1 = primaryRange.rangeMin() + delta;
            double rangeMax1 = primaryRange.rangeMax() - delta;
            double m = (mode1MaxValue - mode1MinValue) / (rangeMax1 - rangeMin1);
            double b = mode1MinValue - (m * rangeMin1);

            // -- MODE2 PARAMS -------------------------------------------------
            double rangeMin2 = 0;
            double rangeMax2 = 0;
            if (mode == 2) {
                range = taperFraction * secondaryRange.range();
                delta = (secondaryRange.range() - range) / 2;
                rangeMin2 = secondaryRange.rangeMin() + delta;
                rangeMax2 = secondaryRange.rangeMax() - delta;
                m = (mode2MinValue - mode2MaxValue) / (rangeMax2 - rangeMin2);
                b = mode2MaxValue - (m * rangeMin2);
            }

            // -- GET HEADER IDX--------------------------------------------------
            int secondaryProxyIdx = ensemble.dictionary().getEntryIndex(STRINGS[60], STRINGS[32]);
            int primaryProxyIdx = ensemble.dictionary().getEntryIndex(STRINGS[35], STRINGS[11]);
            int secondaryMinIdx = ensemble.dictionary().getEntryIndex(STRINGS[61], STRINGS[14]);
            int primaryMaxIdx = ensemble.dictionary().getEntryIndex(STRINGS[34], STRINGS[0]);
            int secondaryMaxIdx = ensemble.dictionary().getEntryIndex(STRINGS[1], STRINGS[14]);
            int primaryMinIdx = ensemble.dictionary().getEntryIndex(STRINGS[38], STRINGS[0]);

            // -- BUILD PROXY HEADERS -----------------------------------------------
            for (int j = 0;   j < ensemble.traceCount();   j++) {
                EnsembleTrace trace = ensemble.trace(j);
                try {
                    double primaryMaxValue = trace.header().getDouble(primaryMaxIdx);
                    double primaryMinValue = trace.header().getDouble(primaryMinIdx);
                    double proxyPrimaryHeaderValue = 0.5 * (primaryMaxValue + primaryMinValue);
                    trace.header().putDouble(primaryProxyIdx, proxyPrimaryHeaderValue);
                    double secondaryMinValue = trace.header().getDouble(secondaryMinIdx);
                    double secondaryMaxValue = trace.header().getDouble(secondaryMaxIdx);
                    double proxySecondaryHeaderValue = 0.5 * (secondaryMinValue + secondaryMaxValue);
                    trace.header().putDouble(secondaryProxyIdx, proxySecondaryHeaderValue);
                } catch (Exception e) {
                    throw e;
                }
            }

            // -- GET PARAMS -----------------------------------
            double windowLength = parameters.double_get(STRINGS[20], 1000.0);
            double freqValue = parameters.double_get(STRINGS[19], 500.0);
            double sampleInt = 4.0;
            int sampleCount = (int) (0.5 + (windowLength / sampleInt));
            double offsetRange = parameters.double_get(STRINGS[3], 5000.0);
            double noiseLevel = parameters.double_get(STRINGS[46], 0.0);
            noiseLevel = noiseLevel / (offsetRange * offsetRange);
            String primaryHeaderId = parameters.string_get(STRINGS[52], "");
            String secondaryHeaderId = parameters.string_get(STRINGS[22], STRINGS[50]);

            // -- GET HEADER IDX ------------------------
            float[] samples = new float[sampleCount];
            int primaryHeaderStart = ensemble.dictionary().getEntryIndex(STRINGS[38], primaryHeaderId);
            int primaryHeaderEnd = ensemble.dictionary().getEntryIndex(STRINGS[34], primaryHeaderId);
            int secondaryHeaderStart = ensemble.dictionary().getEntryIndex(STRINGS[38], secondaryHeaderId);
            int secondaryHeaderEnd = ensemble.dictionary().getEntryIndex(STRINGS[34], secondaryHeaderId);
            int offsetIdxA = ensemble.dictionary().getEntryIndex(STRINGS[35], STRINGS[58]);

            // -- BUILD SAMPLES ---------------------------
            for (int j = 0;   j < ensemble.traceCount();   j++) {
                EnsembleTrace trace = ensemble.trace(j);


                // -- LOAD HEADERS AND CALCULATE FREQ -------------------------------
                double primaryStart = trace.header().getDouble(primaryHeaderStart);
                double primaryEnd = trace.header().getDouble(primaryHeaderEnd);
                double secondaryEnd = trace.header().getDouble(secondaryHeaderEnd);
                double secondaryStart = trace.header().getDouble(secondaryHeaderStart);
                double offset = trace.header().getDouble(offsetIdxA);
                double loFreq = noiseLevel * offset * offset;

                // -- GET FREQUENCY --------------------------------------------------
                try {
                    // -- MODE 2 ------------
                    if (mode == 2) {
                        // -- GET VALUE ----------------------
                        double value = trace.header().getDouble(secondaryProxyIdx);
                        if (value <= rangeMin2) freqValue = mode2MaxValue;
                        if (value >= rangeMax2) freqValue = mode2MinValue;
                        try {
                            if ((value >= rangeMin2) && (value <= rangeMax2)) {
                                freqValue = (m * value) + b;
                            }
                        } catch (Exception e) {
                            throw e;
                        }
                    }

                    // -- MODE 1 -------------
                    if (mode == 1) {
                        // -- GET VALUE ----------------------
                        double value = trace.header().getDouble(primaryProxyIdx);
                        if (value <= rangeMin1) freqValue = mode1MinValue;
                        if (value >= rangeMax1) freqValue = mode1MaxValue;
                        try {
                            if ((value >= rangeMin1) && (value <= rangeMax1)) {
                                freqValue = (m * value) + b;
                            }
                        } catch (Exception e) {
                            throw e;
                        }
                    }


                    // -- SAMPLE LOOP --------------------------------------
                    for (int i = 0;   i < sampleCount;   i++) {
                        // -- INITIALIZE SAMPLE ----------
                        samples[i] = 0;

                        // -- INCREMENT VALUE --------
                        double t = freqValue + primaryStart + primaryEnd + loFreq;
                        float time = (float) Math.abs(0.001 * t - (i * 0.001 * sampleInt));
                        float spread = (float) (Math.cos(time / 0.007F) * Math.exp(-time / 0.012F));
                        float noise = (float) (secondaryEnd + secondaryStart) * 2.0f * (0.5f - (float) Math.random());

                        try {
                            samples[i] += (float) (100 * (spread + noise));
                        } catch (Exception e) {
                            throw e;
                        }
                    }

                } catch (Exception e) {
                    throw e;
                }

                // -- UPDATE SAMPLES -------------------------------------
                trace.data().insertArray(samples, sampleCount);
                trace.data().setFirstSampleCoord( (float) 0);
                trace.data().setSampleInterval( (float) sampleInt);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            success = false;
            errorMessage = e.getMessage();
        }
    }

    //------------------------------------------
    // outputCount
    //------------------------------------------
    public int outputCount() {
        return 1;
    }

    //------------------------------------------
    // outputValid
    //------------------------------------------
    public boolean outputValid(int index) throws Exception {
        try {
            switch (index) {
            case 0:
                return ensemble != null;
            default:
                return false;
            }
        } catch (Exception e) {
            throw e;
        }
    }

    //------------------------------------------
    // outputName
    //------------------------------------------
    public String outputName(int index) throws Exception {
        try {
            switch (index) {
            case 0:
                return STRINGS[17];
            default:
                return STRINGS[53];
            }
        } catch (Exception e) {
            throw e;
        }
    }

    //------------------------------------------
    // output
    //------------------------------------------
    @Override
    public Ensemble output(int index) throws Exception {
        try {
            switch (index) {
            case 0:
                return ensemble;
            default:
                return null;
            }
        } catch (Exception e) {
            throw e;
        }
    }

    

    //------------------------------------------
    // reloadEditorWidgetFromParams
    //------------------------------------------
    public void reloadEditorWidgetFromParams() {
    }
}
