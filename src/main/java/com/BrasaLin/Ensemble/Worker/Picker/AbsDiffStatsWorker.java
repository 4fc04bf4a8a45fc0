/*
 * Computes the minimum, maximum and mean of the absolute difference between two per-trace header
 * values across an ensemble, and writes them to a file. A Swing editor grid collects an output
 * path and two column names, and storeWidgetValues copies them into the worker's parameters. work
 * reads its settings back from parameters, not from the widgets. It keeps the input ensemble as
 * the single output, so outputValid turns true only after a run. Display text, parameter keys and
 * dictionary names are looked up in a string table built once in the static initializer.
 */
package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.FileWriter;
import java.io.PrintWriter;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class AbsDiffStatsWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener, GenericObjectListener.Listener {
    protected boolean acceptsMultipleInputs;

    /**
     * Built lazily by editorWidget. Null means the widgets do not exist yet, which
     * getParametersFromWidget checks before reading them.
     */
    GridLayoutWidget editorGrid = null;
    /**
     * The last ensemble passed to work, handed back unchanged as output 0.
     */
    Ensemble outputEnsemble;
    JLabel inputLabel;
    JTextField outputPathField;
    JButton browseButton;
    JButton toggleButton;
    JLabel firstColumnLabel;
    JLabel secondColumnLabel;
    JTextField firstColumnField;
    JTextField secondColumnField;
    /**
     * Parameter keys under which storeWidgetValues saves the three text fields, assigned from
     * fixed table slots in the static initializer.
     */
    static final String outputPathParamKey;
    static final String firstColumnParamKey;
    static final String secondColumnParamKey;
    private static final String[] STRING_TABLE;

    // Decodes the packed string table: each part is preceded by its length
    // and XOR-masked with a per-pass key and a 7-value rotating mask.
    static {
        String[] table = new String[30];
        int count = 0;
        String packed = "";
        // The first pass starts with a first-part length of 6 and key 25. Later part lengths are
        // read from the packed data itself.
        int partLength = 6;
        int key = 25;
        for (int pass = 0; pass < 2; pass++) {
            if (pass == 1) {
                packed = "";
                partLength = 8;
                key = 127;
            }
            int pos = 0;
            while (true) {
                // Math.min clamps the final part, so a length running past the end of the data
                // does not throw.
                char[] chars = packed.substring(pos, Math.min(pos + partLength, packed.length())).toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    int mask;
                    switch (i % 7) {
                        case 0:
                            mask = 86;
                            break;
                        case 1:
                            mask = 97;
                            break;
                        case 2:
                            mask = 11;
                            break;
                        case 3:
                            mask = 28;
                            break;
                        case 4:
                            mask = 18;
                            break;
                        case 5:
                            mask = 73;
                            break;
                        default:
                            mask = 13;
                            break;
                    }
                    // Each character is XORed with key ^ mask. With key 25 at index 0, for
                    // example, the combined value is 25 ^ 86 = 79.
                    chars[i] = (char) (chars[i] ^ (key ^ mask));
                }
                // intern shares one instance with any equal string in the JVM pool.
                table[count++] = new String(chars).intern();
                pos += partLength;
                if (pos >= packed.length()) {
                    break;
                }
                // The character right after each part holds the next part's length, so pos then
                // steps past it before the next substring.
                partLength = packed.charAt(pos);
                pos++;
            }
        }
        STRING_TABLE = table;
        // The keys take fixed slots 16, 15 and 17 of the table, so reordering the table would
        // change which key each field is saved under.
        outputPathParamKey = table[16];
        secondColumnParamKey = table[15];
        firstColumnParamKey = table[17];
    }

    public AbsDiffStatsWorker() {
        super();
        autoRun = false;
        acceptsMultipleInputs = false;
        workerName = STRING_TABLE[21];
        category = STRING_TABLE[18];
        description = STRING_TABLE[14];
        visible = true;
    }

    @Override
    public String uniqueID() {
        return STRING_TABLE[20];
    }

    @Override
    public boolean hasEditorWidget() {
        return true;
    }

    @Override
    public JComponent editorWidget() throws Exception {
        // Widgets are created only on the first call. Later calls return the same grid, so field
        // contents survive reopening the editor.
        if (editorGrid == null) {
            editorGrid = new GridLayoutWidget(3);
            inputLabel = editorGrid.createLabel(STRING_TABLE[19], 0, 0);
            outputPathField = editorGrid.createTextField("", 0, 1, 1.0, 1.0, 1, 1);
            browseButton = editorGrid.createButton(STRING_TABLE[28], this, 0, 2);
            firstColumnLabel = editorGrid.createLabel(STRING_TABLE[26], 1, 0);
            firstColumnField = editorGrid.createTextField(STRING_TABLE[13], 1, 1, 1.0, 1.0, 1, 1);
            secondColumnLabel = editorGrid.createLabel(STRING_TABLE[25], 2, 0);
            secondColumnField = editorGrid.createTextField(STRING_TABLE[27], 2, 1, 1.0, 1.0, 1, 1);
            toggleButton = editorGrid.createButton(STRING_TABLE[7], this, 3, 0);
            // The default output path is a system property value with a fixed suffix appended. If
            // the property is unset, string concatenation gives a path starting with the text
            // null.
            String exePath = System.getProperty(STRING_TABLE[4]);
            String defaultPath = exePath + STRING_TABLE[24];
            outputPathField.setText(defaultPath);
            // Stores the defaults into parameters at once, without broadcasting, so the three keys
            // hold values even if the editor is never touched.
            storeWidgetValues(false);
        }
        return editorGrid;
    }

    /**
     * Copies all three text fields into parameters, and sends a message to listeners only when
     * broadcastMessage is true. Exceptions go to ExceptionMonitor and are not rethrown, so a
     * failure can leave some keys updated and others not.
     */
    protected void storeWidgetValues(boolean broadcastMessage) {
        try {
            parameters.string_put(outputPathParamKey, outputPathField.getText());
            parameters.string_put(firstColumnParamKey, firstColumnField.getText());
            parameters.string_put(secondColumnParamKey, secondColumnField.getText());
            if (broadcastMessage) {
                broadcast(this, STRING_TABLE[9]);
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public void reloadEditorWidgetFromParams() {
    }

    @Override
    public void getParametersFromWidget() {
        try {
            // Before the editor is built the fields are null, so this returns early and parameters
            // keep whatever they already hold.
            if (editorGrid == null) {
                return;
            }
            storeWidgetValues(false);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    protected void work(Ensemble inEnsemble) throws Exception {
        try {
            outputEnsemble = inEnsemble;
            // Dictionary indices are resolved once before the loop, so each trace header is then
            // read by index.
            int discardIndex = inEnsemble.dictionary().getEntryIndex(STRING_TABLE[11], STRING_TABLE[22]);
            int mutedIndex = inEnsemble.dictionary().getEntryIndex(STRING_TABLE[3], STRING_TABLE[0]);
            int pickValidIndex = inEnsemble.dictionary().getEntryIndex(STRING_TABLE[29], STRING_TABLE[0]);
            String coverageColumn = parameters.string_get(STRING_TABLE[23]);
            String cutoffTimeColumn = parameters.string_get(STRING_TABLE[1]);
            String outFileName = parameters.string_get(STRING_TABLE[8]);
            int coverageColumnIndex = inEnsemble.dictionary().getEntryIndex(STRING_TABLE[12], coverageColumn);
            int cutoffTimeColumnIndex = inEnsemble.dictionary().getEntryIndex(STRING_TABLE[12], cutoffTimeColumn);
            // count is a double so the mean is a floating-point division. diffMin and diffMax
            // start at opposite float extremes, so the first kept trace sets both.
            double totalDiff = 0;
            double count = 0;
            float diffMin = Float.MAX_VALUE;
            float diffMax = -Float.MAX_VALUE;
            for (int i = 0; i < inEnsemble.traceCount(); i++) {
                EnsembleTrace trace = inEnsemble.trace(i);
                Column_Abstract traceHeader = trace.header();
                boolean discard = traceHeader.getBool(discardIndex);
                boolean pickMuted = traceHeader.getBool(mutedIndex);
                boolean pickIsValid = traceHeader.getBool(pickValidIndex);
                // Traces flagged discard or muted, or whose pick is not valid, take no part in any
                // statistic.
                if (discard || pickMuted || !pickIsValid) {
                    continue;
                }
                float actualDiff = traceHeader.getFloat(coverageColumnIndex);
                float theoryDiff = traceHeader.getFloat(cutoffTimeColumnIndex);
                // For example, header values 12.5 and 10.0 give diff 2.5, and values 10.0 and 12.5
                // give the same 2.5 after abs.
                float diff = actualDiff - theoryDiff;
                diff = Math.abs(diff);
                if (diff < diffMin) {
                    diffMin = diff;
                }
                if (diff > diffMax) {
                    diffMax = diff;
                }
                totalDiff = totalDiff + diff;
                count++;
            }
            //when we're done
            if (count > 0) {
                double avgDiff = totalDiff / count;
                // append false truncates any existing file. With min 1, max 4 and a total of 9
                // over 3 traces, avgDiff is 3.0, and the three values are written through a format
                // string from the table.
                FileWriter outputStream = new FileWriter(outFileName, false);
                PrintWriter outputWriter = new PrintWriter(outputStream);
                outputWriter.printf(STRING_TABLE[5], diffMin, diffMax, avgDiff);
                outputWriter.close();
                outputStream.close();
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            success = false;
            errorMessage = ex.getMessage();
        }
    }

    public int outputCount() {
        return 1;
    }

    /**
     * Only index 0 exists, and it is valid once work has stored an ensemble.
     */
    public boolean outputValid(int outputIndex) throws Exception {
        if (outputIndex == 0) {
            return outputEnsemble != null;
        } else {
            return false;
        }
    }

    public String outputName(int outputIndex) throws Exception {
        if (outputIndex == 0) {
            return STRING_TABLE[10];
        }
        // Any index other than 0 gets a second fixed name rather than null.
        return STRING_TABLE[2];
    }

    @Override
    public Ensemble output(int outputIndex) throws Exception {
        if (outputIndex == 0) {
            return outputEnsemble;
        }
        return null;
    }

    public void handleParameterWidgetChanged(Object sender) {
        //no-op
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        try {
            Object source = ae.getSource();
            // Browse replaces the path field with the chosen file name and broadcasts, unlike the
            // silent store done when the editor is built.
            if (source == browseButton) {
                String path = Tools_Chooser.getSaveFileName(STRING_TABLE[6]);
                outputPathField.setText(path);
                storeWidgetValues(true);
            }
            if (source == toggleButton) {
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent ie) {
    }

    public void handleGenericObjectListener(Object caller, Object message) {
    }
}
