/*
 * Builds a wizard page of three stacked panels whose checkboxes and text fields set import
 * parameters, then parses those widgets into a shared SegyWizardSettings object when the wizard
 * calls onEnter. Six toggle checkboxes register this page as their ActionListener, so a click runs
 * actionPerformed, then handleGenericObjectListener, then refreshEnabledState, which recomputes
 * every widget's enabled state from the current selections. The per-row widget arrays exist only
 * after createMainPanel runs, so the constructor must build that panel before any refresh touches
 * them. All visible texts come from the static labels table, which the static initializer fills
 * before any instance is built. Exceptions are passed to ExceptionMonitor rather than thrown to
 * the caller.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Implemented as a WizardPage, so the wizard drives it through refresh, onEnter, onExit and
 * isComplete; because isComplete always returns true, this page never blocks navigation.
 */
public class RefractionWizardPanel extends LinearLayoutWidget implements WizardPage, ActionListener, GenericObjectListener.Listener {
    /**
     * Shared settings object that onEnter overwrites; its items list is cleared and rebuilt on
     * every entry.
     */
    protected SegyWizardSettings settings;
    protected JCheckBox enableCheckBox,
            minOffsetCheckBox,
            minTimeCheckBox,
            secondaryCheckBox,
            secondaryEnableCheckBox,
            speedCheckBox,
            depthCheckBox;
    protected JTextField thresholdField,
            ratioField,
            minOffsetField,
            maxOffsetField,
            minTimeField,
            maxTimeField,
            countField,
            speedField,
            speedAltField,
            depthField,
            depthStepField;
    /**
     * Parallel arrays indexed by table row, from 0 to rowCount - 1; they stay null until
     * createMainPanel allocates and fills them.
     */
    protected JCheckBox[] rowCheckBoxes;
    protected JComboBox[] rowCombos;
    protected JTextField[] bytePositionFields,
            firstValueFields,
            secondValueFields;
    protected GridLayoutWidget rowGrid;
    /**
     * Sets both the array lengths and the number of table rows at construction; changing it later
     * would put the loops out of step with the already allocated arrays.
     */
    protected int rowCount = 3;
    /**
     * Fixed-index text table of 40 entries; every label, default field text and combo entry is
     * read from it by position.
     */
    private static final String[] labels;

    public RefractionWizardPanel(SegyWizardSettings settings) {
        super(LinearLayoutWidget.Direction.Vertical, 3, null);
        this.enableCheckBox = new JCheckBox(labels[38]);
        // Fields created with a label entry as their text start with that text as their value, and
        // onEnter parses that text unless the user changes it.
        this.thresholdField = new JTextField(labels[10]);
        this.ratioField = new JTextField("");
        this.minOffsetField = new JTextField("");
        this.maxOffsetField = new JTextField(labels[9]);

        this.minTimeField = new JTextField("");
        this.maxTimeField = new JTextField("");

        this.countField = new JTextField("");
        this.minOffsetCheckBox = new JCheckBox(labels[23]);
        this.minTimeCheckBox = new JCheckBox(labels[22]);
        this.secondaryCheckBox = new JCheckBox(labels[27]);
        this.secondaryEnableCheckBox = new JCheckBox(labels[15]);
        this.speedCheckBox = new JCheckBox(labels[12]);
        this.speedField = new JTextField(labels[7]);
        this.speedAltField = new JTextField(labels[8]);
        this.depthCheckBox = new JCheckBox(labels[33]);
        this.depthField = new JTextField(labels[31]);
        this.depthStepField = new JTextField(labels[18]);

        // Panels are added top to bottom in this order: main parameters, speed group, depth group,
        // then a stretch that takes the leftover height.
        try {
            this.settings = settings;
            // Must run first, because it allocates the row arrays that refreshEnabledState and
            // onEnter index.
            addComponent(createMainPanel(), 0);
            addComponent(createSecondaryPanel(), 0);
            addComponent(createOptionalPanel(), 0);
            addStretch(10);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Ignores source and value and only re-runs the enable logic, so any notification has the same
     * effect as a checkbox click.
     */
    public void handleGenericObjectListener(Object source, Object value) {
        try {
            refreshEnabledState();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Derives every widget's enabled state from the checkboxes alone and changes no values except
     * by clearing speedCheckBox and depthCheckBox; modeMatches compares the current mode, written
     * as a decimal string, with labels[36] while ignoring case.
     */
    protected void refreshEnabledState() {
        int modeFlag = SegyWizardSettings.modeCode();
        try {
            boolean modeMatches = Integer.toString(SegyWizardSettings.getMode()).equalsIgnoreCase(labels[36]);
            boolean importEnabled = enableCheckBox.isSelected();
            int j = 0;
            do {
                try {
                    if (j >= rowCount) break;
                    // Every control in a table row follows the master enableCheckBox, whatever the
                    // row's own checkbox says.
                    rowCheckBoxes[j].setEnabled(enableCheckBox.isSelected());
                    rowCombos[j].setEnabled(enableCheckBox.isSelected());
                    bytePositionFields[j].setEnabled(enableCheckBox.isSelected());
                    firstValueFields[j].setEnabled(enableCheckBox.isSelected());
                    secondValueFields[j].setEnabled(enableCheckBox.isSelected());
                    j++;
                } catch (Exception e) {
                    throw unwrapException(e);
                }
            } while (modeFlag != 0);
            thresholdField.setEnabled(enableCheckBox.isSelected());
            ratioField.setEnabled(enableCheckBox.isSelected());
            // The channel count field and its companion checkbox depend only on secondaryCheckBox,
            // not on the master checkbox, so they stay usable while import is off.
            countField.setEnabled(secondaryCheckBox.isSelected());
            secondaryEnableCheckBox.setEnabled(secondaryCheckBox.isSelected());
            // Range fields need both their own checkbox and the master checkbox; for example, with
            // minTimeCheckBox checked but enableCheckBox clear, both time fields are disabled.
            minTimeField.setEnabled((minTimeCheckBox.isSelected()) && (enableCheckBox.isSelected()));
            maxTimeField.setEnabled((minTimeCheckBox.isSelected()) && (enableCheckBox.isSelected()));
            minOffsetField.setEnabled((minOffsetCheckBox.isSelected()) && (enableCheckBox.isSelected()));
            maxOffsetField.setEnabled((minOffsetCheckBox.isSelected()) && (enableCheckBox.isSelected()));
            try {
                // When the mode does not match or import is off, the speed checkbox is also
                // unticked, so onEnter then reports offsetRangeEnabled as false rather than a
                // stale selection.
                if ((!modeMatches) || (!importEnabled)) {
                    speedCheckBox.setSelected(false);
                    speedCheckBox.setEnabled(false);
                    if (modeFlag == 0) {
                        speedCheckBox.setEnabled(true);
                    }
                } else {
                    speedCheckBox.setEnabled(true);
                }
            } catch (Exception e) {
                throw unwrapException(e);
            }
            // Both speed fields need modeMatches as well as speedCheckBox; with a mismatched mode
            // they stay disabled even if the checkbox is ticked.
            speedField.setEnabled((modeMatches) && (speedCheckBox.isSelected()));
            speedAltField.setEnabled((modeMatches) && (speedCheckBox.isSelected()));
            depthCheckBox.setEnabled(importEnabled);
            // Unticking the master checkbox also unticks the depth checkbox, which disables both
            // depth fields below and makes onEnter report stepEnabled as false.
            if (!importEnabled) depthCheckBox.setSelected(false);
            depthStepField.setEnabled(depthCheckBox.isSelected());
            depthField.setEnabled(depthCheckBox.isSelected());
            ArrayList<float[]> points = new ArrayList<>();
            int k = 0;
            do {
                if (k >= points.size()) break;
                float[] values = points.get(k);
                try {
                    k++;
                } catch (Exception e) {
                    throw unwrapException(e);
                }
            } while (modeFlag != 0);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * One handler serves every registered checkbox; it does not look at the event source, so each
     * click re-evaluates the whole page.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        try {
            handleGenericObjectListener(null, null);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Builds the depth group; its checkbox and fields start disabled and become usable only after
     * refreshEnabledState sees the master checkbox ticked. On an exception it logs and returns
     * null to the constructor.
     */
    protected JComponent createOptionalPanel() {
        try {
            JLabel noticeLabel = new JLabel(labels[13]);
            // Notice text is drawn in red to set it apart from the field captions.
            noticeLabel.setForeground(Color.red);
            LinearLayoutWidget panel = LinearLayoutWidget.vert(3, labels[3]);
            panel.addComponent(noticeLabel, 0);
            panel.addComponent(depthCheckBox, 0);
            panel.addHorzPair(new JLabel(labels[16]), 0, depthField, 10);
            panel.addHorzPair(new JLabel(labels[4]), 0, depthStepField, 10);
            depthField.setEnabled(false);
            depthStepField.setEnabled(false);
            depthCheckBox.addActionListener(this);
            depthCheckBox.setEnabled(false);
            return panel;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    /**
     * Builds the speed group; speedCheckBox starts disabled until a refresh finds a matching mode
     * with import enabled, and the two fields start disabled until the box is ticked.
     */
    protected JComponent createSecondaryPanel() {
        try {
            JLabel noticeLabel = new JLabel(labels[28]);
            noticeLabel.setForeground(Color.red);
            LinearLayoutWidget panel = LinearLayoutWidget.vert(3, labels[35]);
            String text = labels[39];
            panel.addComponent(noticeLabel, 0);
            JLabel textLabel = new JLabel(text);
            panel.addComponent(textLabel, 0);
            panel.addComponent(speedCheckBox, 0);
            panel.addHorzPair(new JLabel(labels[30]), 0, speedField, 10);
            panel.addHorzPair(new JLabel(labels[24]), 0, speedAltField, 10);

            speedField.setEnabled(false);
            speedAltField.setEnabled(false);
            speedCheckBox.addActionListener(this);
            speedCheckBox.setEnabled(false);
            return panel;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    /**
     * Builds the general parameter grid and the per-row table below it; j is the grid row index,
     * incremented on every addSimple call so that each label and widget pair sits on its own row.
     */
    protected JComponent createMainPanel() {
        int modeFlag = SegyWizardSettings.modeCode();
        try {
            LinearLayoutWidget panel = LinearLayoutWidget.vert(3, labels[11]);
            JLabel titleLabel = new JLabel(labels[17]);
            panel.addComponent(titleLabel, 0);
            panel.addComponent(enableCheckBox, 0);
            GridLayoutWidget grid = panel.createGridLayoutWidget(0, 0);
            int j = 0;
            grid.addSimple(j++, new JLabel(labels[5]), thresholdField);

            grid.addSimple(j++, new JLabel(labels[25]), ratioField);
            // A blank label keeps each checkbox in the widget column, aligned with the text fields
            // below it.
            grid.addSimple(j++, new JLabel(" "), minOffsetCheckBox);
            grid.addSimple(j++, new JLabel(labels[1]), minOffsetField);
            grid.addSimple(j++, new JLabel(labels[2]), maxOffsetField);
            grid.addSimple(j++, new JLabel(" "), minTimeCheckBox);
            grid.addSimple(j++, new JLabel(labels[14]), minTimeField);
            grid.addSimple(j++, new JLabel(labels[37]), maxTimeField);
            grid.addSimple(j++, new JLabel(" "), secondaryCheckBox);
            grid.addSimple(j++, new JLabel(labels[19]), countField);
            grid.addSimple(j++, new JLabel(" "), secondaryEnableCheckBox);
            // Starts ticked, so onEnter reports loaded as true unless the user clears it.
            secondaryEnableCheckBox.setSelected(true);
            countField.setEnabled(secondaryCheckBox.isSelected());
            secondaryEnableCheckBox.setEnabled(secondaryCheckBox.isSelected());
            // These start disabled to match the master checkbox, which starts unticked.
            thresholdField.setEnabled(false);
            ratioField.setEnabled(false);
            minOffsetField.setEnabled(false);
            maxOffsetField.setEnabled(false);
            secondaryCheckBox.addActionListener(this);
            enableCheckBox.addActionListener(this);
            minOffsetCheckBox.addActionListener(this);
            minTimeCheckBox.addActionListener(this);
            // Arrays are sized from rowCount here; rowGrid row 0 holds the headers, so table row k
            // sits at grid row k + 1.
            rowCheckBoxes = new JCheckBox[rowCount];
            rowCombos = new JComboBox[rowCount];
            bytePositionFields = new JTextField[rowCount];
            firstValueFields = new JTextField[rowCount];
            secondValueFields = new JTextField[rowCount];
            rowGrid = panel.createGridLayoutWidget(0, labels[26], 0);
            j = 0;
            JLabel blankHeader = new JLabel("");
            JLabel bytePositionHeader = new JLabel(labels[6]);
            JLabel typeHeader = new JLabel(labels[21]);
            JLabel firstValueHeader = new JLabel(labels[20]);
            JLabel secondValueHeader = new JLabel(labels[29]);
            rowGrid.addSimple(j++, blankHeader, bytePositionHeader, typeHeader, firstValueHeader, secondValueHeader, 0, 1, 2, 2, 2);
            int k = 0;
            do {
                try {
                    if (k >= rowCount) break;

                    // Each row gets a checkbox, a byte position field, a two-entry combo and two
                    // value fields; the combo's selected index, 0 or 1, is what onEnter stores as
                    // thirdValue.
                    rowCheckBoxes[k] = new JCheckBox(labels[34]);
                    rowCombos[k] = new JComboBox();
                    rowCombos[k].addItem(labels[32]);
                    rowCombos[k].addItem(labels[0]);
                    bytePositionFields[k] = new JTextField("");
                    firstValueFields[k] = new JTextField("");
                    secondValueFields[k] = new JTextField("");
                    rowGrid.addSimple(j++, rowCheckBoxes[k], bytePositionFields[k], rowCombos[k], firstValueFields[k], secondValueFields[k], 0, 1, 2, 2, 2);
                    k++;
                } catch (Exception e) {
                    throw unwrapException(e);
                }

            } while (modeFlag != 0);

            try {
                // Initial row enabled state mirrors the master checkbox, the same rule that
                // refreshEnabledState applies later.
                for (k = 0; k < rowCount; k++) {
                    rowCheckBoxes[k].setEnabled(enableCheckBox.isSelected());
                    rowCombos[k].setEnabled(enableCheckBox.isSelected());
                    bytePositionFields[k].setEnabled(enableCheckBox.isSelected());
                    firstValueFields[k].setEnabled(enableCheckBox.isSelected());

                    if (modeFlag == 0) return this;

                    secondValueFields[k].setEnabled(enableCheckBox.isSelected());
                }
            } catch (Exception e) {
                throw unwrapException(e);
            }
            return panel;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    /**
     * Nothing to do on leaving, since onEnter copies all widget values into the settings.
     */
    @Override
    public void onExit() {
    }

    @Override
    public GenericObjectListener getListener() {
        return null;
    }

    @Override
    public boolean isComplete() {
        return true;
    }

    /**
     * Rebuilds settings.items from the ticked table rows, then copies every scalar field. Widgets
     * and settings fields are paired by these assignments, not by name: for example
     * minOffsetCheckBox feeds timeRangeEnabled and thresholdField feeds minOffset.
     */
    @Override
    public void onEnter() {
        int modeFlag = SegyWizardSettings.getMode();
        try {
            applySettings:
            {
                try {
                    // Clearing first means re-entering the page replaces the row items instead of
                    // appending duplicates; with the master checkbox clear, items stays empty.
                    settings.items.clear();
                    if (enableCheckBox.isSelected()) {
                        int j = 0;
                        do {
                            try {
                                if (j >= rowCount) break;

                                if (modeFlag != 0) break applySettings;

                                // Only ticked rows become items, kept in row order; with rows 0
                                // and 2 ticked, items holds two entries, from row 0 and then row
                                // 2.
                                if (rowCheckBoxes[j].isSelected()) {
                                    SegyWizardSettings.SettingsItem item = new SegyWizardSettings.SettingsItem();
                                    item.thirdValue = rowCombos[j].getSelectedIndex();
                                    item.fourthValue = Tools_Widget.extractInteger(bytePositionFields[j], 1, 1, 237);

                                    item.firstValue = Tools_Widget.extractInteger(firstValueFields[j], 1, -999999999, 999999999);

                                    item.secondValue = Tools_Widget.extractInteger(secondValueFields[j], 1, -999999999, 999999999);

                                    settings.items.add(item);
                                }
                                j++;
                            } catch (Exception e) {
                                throw unwrapException(e);
                            }
                        } while (modeFlag == 0);
                    }
                } catch (Exception e) {
                    // A failure while reading the rows is only printed, and execution continues
                    // with the scalar settings, so one bad row does not stop the rest from being
                    // stored.
                    e.printStackTrace();
                }
                settings.verified = secondaryCheckBox.isSelected();
                settings.loaded = secondaryEnableCheckBox.isSelected();
                settings.channelCount = Tools_Widget.extractInteger(countField, 2, 2, 50);
                settings.enabled = enableCheckBox.isSelected();
                settings.minOffset = (float) Tools_Widget.extractDouble(thresholdField, 2000.0, 200.0, 10000.0);
                settings.scale = (float) Tools_Widget.extractDouble(ratioField, 4.0, 2.0, 8.0);
                settings.bufferEnabled = minTimeCheckBox.isSelected();
                settings.bufferStart = Tools_Widget.extractInteger(minTimeField, 0, 0, 50000);
                settings.bufferSize = Tools_Widget.extractInteger(maxTimeField, 0, 0, 510000);
                settings.timeRangeEnabled = minOffsetCheckBox.isSelected();
                settings.offset = (float) Tools_Widget.extractDouble(minOffsetField, 0.0, 0.0, 50000.0);
                settings.maxTime = (float) Tools_Widget.extractDouble(maxOffsetField, 20000.0, 0.0, 510000.0);
                settings.offsetRangeEnabled = speedCheckBox.isSelected();
                // Stores half of the parsed speedAltField value; if the helper returns 300,
                // minVelocity becomes 150.
                settings.minVelocity = (0.5F * (float) Tools_Widget.extractDouble(speedAltField, 200.0, 40.0, 1000.0));
                settings.maxOffset = (float) Tools_Widget.extractDouble(speedField, 5000.0, 800.0, 10000.0);
                settings.stepEnabled = depthCheckBox.isSelected();
                settings.stepSize = (float) Tools_Widget.extractDouble(depthField, 100.0, 40.0, 1000.0);
            }
            // Sits outside the labelled block, so gapSize is written even when the block is left
            // early through break applySettings.
            settings.gapSize = (float) Tools_Widget.extractDouble(depthStepField, 10.0, 1.0, 99.0);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Called by the wizard to re-sync enabled states, for example after settings changed
     * elsewhere.
     */
    @Override
    public void refresh() {
        try {
            refreshEnabledState();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Returns its argument unchanged; the inner catch blocks use it to rethrow to the enclosing
     * catch, which logs the exception.
     */
    private static Exception unwrapException(Exception exception) {
        return exception;
    }

    // Decodes the label table from its encoded chunks.
    static {
        // Filled one chunk per entry, with count as the next free index; the result becomes the
        // labels table.
        String[] decoded = new String[40];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char chunkLength = '\n';
        int position = -1;
        int key = 106;
        boolean secondPart = false;
        while (true) {
            position++;
            char[] chars = encoded.substring(position, Math.min(position + chunkLength, encoded.length())).toCharArray();
            for (int n = 0; n < chars.length; n++) {
                int mask;
                // The mask cycles with the character's index inside the chunk, with period 7, and
                // is combined with the current pass's key.
                switch (n % 7) {
                    case 0:
                        mask = 101;
                        break;
                    case 1:
                        mask = 73;
                        break;
                    case 2:
                        mask = 79;
                        break;
                    case 3:
                        mask = 28;
                        break;
                    case 4:
                        mask = 82;
                        break;
                    case 5:
                        mask = 81;
                        break;
                    default:
                        mask = 127;
                        break;
                }
                chars[n] = (char) (chars[n] ^ (key ^ mask));
            }
            // Interned so that equal texts share one String instance.
            decoded[count++] = new String(chars).intern();
            // The character after each chunk gives the next chunk's length; once a pass's string
            // is used up, the second pass starts with its own key and first length, and the loop
            // ends after that pass.
            if ((position += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            encoded = "";
            encodedLength = encoded.length();
            chunkLength = '\u001e';
            position = -1;
            key = 91;
            secondPart = true;
        }
        labels = decoded;
    }
}
