/*
 * Builds a modal Swing dialog for editing delay-time settings on two tabs, and reads back the
 * user's choices. A static initializer fills a caption table by XOR-decoding two length-prefixed
 * segments, and every caption shown comes from that table by index. The constructor lays out both
 * tabs and registers the dialog as the listener for the buttons and radio buttons. showDialog
 * loads the current mode and count from the shared RefractionContext, resets accepted and shows
 * the dialog. On OK, actionPerformed writes the mode and count back to the context; the getters
 * parse widget state each time they are called.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.DelayTime.DelayTimeCalculator;
import com.BrasaLin.Refraction.DelayTime.DelayTimeData;
import com.BrasaLin.Refraction.DelayTime.DelayMode;
import com.BrasaLin.Refraction.DelayTime.DelayMode.DelayModeOption;
import com.BrasaLin.Windows.Shared.OptionWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * Modal dialog for configuring delay time settings.
 *
 * <p>Displayed with APPLICATION_MODAL modality type.</p>
 */
public class DelayTimeSettingsDialog extends JDialog
        implements ActionListener, GenericObjectListener.Listener {

    // =========================================================================
    // Encoded Strings
    // =========================================================================

    private static final String[] STRINGS;

    static {
        // The table has 50 slots because captions are read by index up to 49. decodeSegment
        // returns the next free slot, so the second segment fills slots after the first.
        String[] decoded = new String[50];
        int count = 0;
        // Each segment has its own first-entry length and key; the count returned here is the
        // starting slot for the second call.
        count = decodeSegment("", (char) 2, 82, decoded, count);
        decodeSegment("", (char) 25, 98, decoded, count);
        // Static initialization finishes before any instance field initializer reads STRINGS, so
        // every caption lookup sees the filled table.
        STRINGS = decoded;
    }

    /**
     * Decodes a segment of length-prefixed entries; the first entry's length is given,
     * every later entry is preceded by a length character.
     */
    private static int decodeSegment(String encoded, char firstLength, int key,
                                     String[] out, int count) {
        // position walks the encoded text; length is the size of the entry being read, taken from
        // the parameter for the first entry and from a length character for every later one.
        int position = 0;
        int length = firstLength;
        while (true) {
            // Math.min stops a declared length that runs past the end of the text from throwing;
            // such an entry takes only the remaining characters.
            char[] chars = encoded.substring(position, Math.min(position + length, encoded.length())).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                // index restarts at zero for each entry, so the seven-slot mask cycles within an
                // entry. For example, index 8 gives 8 % 7 = 1, so that character is XORed with key
                // ^ maskFor(1).
                chars[index] = (char) (chars[index] ^ (key ^ maskFor(index % 7)));
            }
            // out must have room for every entry, or this store throws
            // ArrayIndexOutOfBoundsException; intern makes equal captions share one String
            // instance.
            out[count++] = new String(chars).intern();
            position += length;
            // The returned count includes slots filled by earlier calls, which lets the caller
            // chain segments.
            if (position >= encoded.length()) {
                return count;
            }
            // The length character is used by its numeric value, and position++ skips it so the
            // next substring starts at the entry's first character.
            length = encoded.charAt(position);
            position++;
        }
    }

    /**
     * Slots 0 to 5 each have their own constant; any other slot, which is only 6 for callers
     * passing index % 7, takes the default.
     */
    private static int maskFor(int slot) {
        switch (slot) {
            case 0:
                return 103;
            case 1:
                return 55;
            case 2:
                return 58;
            case 3:
                return 27;
            case 4:
                return 119;
            case 5:
                return 97;
            default:
                return 125;
        }
    }

    // =========================================================================
    // Context References
    // =========================================================================

    protected RefractionContext context;
    /**
     * The calculator and its data are fetched through the context singleton in the constructor,
     * and stay null if construction fails before those steps.
     */
    protected DelayTimeCalculator calculator;
    protected DelayTimeData delayTimeData;

    // =========================================================================
    // UI Components - General Tab
    // =========================================================================

    protected JTextField velocityField =
            new JTextField(STRINGS[39]);

    /**
     * Field initializers run before the constructor body, so these widgets already hold their
     * captions when the layout code places them.
     */
    protected JTextField percentField =
            new JTextField(STRINGS[33]);

    protected JTextField factorField = new JTextField(STRINGS[23]);

    protected JCheckBox defaultCheck = new JCheckBox(STRINGS[5]);
    protected JCheckBox applyCheck = new JCheckBox(STRINGS[30]);

    // =========================================================================
    // UI Components - Row Settings
    // =========================================================================

    protected int rowCount = 6;
    /**
     * The three lists run in parallel: entry i in each belongs to row i + 1, and the row getters
     * index all three with the same clamped index.
     */
    protected ArrayList<JCheckBox> rowCheckBoxes = new ArrayList<>();
    protected ArrayList<JTextField> firstValueFields = new ArrayList<>();
    protected ArrayList<JTextField> secondValueFields = new ArrayList<>();

    // =========================================================================
    // UI Components - Fixed Group
    // =========================================================================

    protected JCheckBox fixedCheck = new JCheckBox(STRINGS[18]);
    protected JCheckBox optionCheck = new JCheckBox(STRINGS[49]);
    protected JTextField offsetField = new JTextField(STRINGS[22]);
    protected JTextField frequencyField = new JTextField(STRINGS[37]);

    // =========================================================================
    // UI Components - Check Options
    // =========================================================================

    protected JCheckBox startCheck = new JCheckBox(STRINGS[26]);
    protected JCheckBox smoothCheck = new JCheckBox(STRINGS[40]);
    protected JCheckBox averageCheck = new JCheckBox(STRINGS[32]);
    protected JCheckBox weightCheck = new JCheckBox(STRINGS[45]);
    protected JTextField windowField = new JTextField(STRINGS[0]);

    // =========================================================================
    // UI Components - Delay Mode
    // =========================================================================

    protected OptionWidget upholeWidget;
    protected OptionWidget modeWidget;
    /**
     * Selecting firstRadio enables limitField and selecting secondRadio disables it;
     * actionPerformed refreshes this on each event.
     */
    protected JRadioButton firstRadio = new JRadioButton(STRINGS[9]);
    protected JRadioButton secondRadio = new JRadioButton(STRINGS[21]);
    protected ButtonGroup radioGroup = new ButtonGroup();
    protected JTextField limitField = new JTextField(STRINGS[20]);

    // =========================================================================
    // UI Components - Other Settings
    // =========================================================================

    protected JTextField countField = new JTextField("");

    // =========================================================================
    // UI Components - Buttons
    // =========================================================================

    protected JButton okButton = new JButton(STRINGS[47]);
    protected JButton cancelButton = new JButton(STRINGS[38]);

    // =========================================================================
    // State
    // =========================================================================

    public boolean accepted = false;

    // =========================================================================
    // Constructor
    // =========================================================================

    public DelayTimeSettingsDialog(boolean deterministic,
                                   boolean hasVelocity, boolean hasFloat) {
        // The dialog has no owner; setLocationRelativeTo(null) later centres it on the screen.
        super();
        // Only whether rows is null is used here; it is read before the try and decides whether
        // row setup stops early.
        RefractionContext[] rows = DelayTimeBase.getRows();

        // Any exception during construction is passed to ExceptionMonitor and swallowed, leaving
        // the dialog with whatever had been built by then.
        try {
            JTabbedPane tabbedPane = new JTabbedPane();
            this.context = RefractionContext.getInstance();
            this.calculator = context.getDelayTimeCalculator();
            this.delayTimeData = calculator.getDelayTimeData();

            getContentPane().setLayout(new BorderLayout());

            // -----------------------------------------------------------------
            // General Tab
            // -----------------------------------------------------------------
            LinearLayoutWidget generalPanel =
                    new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

            GridLayoutWidget generalGrid = generalPanel.createGridLayoutWidget(
                    0, STRINGS[4], 0);

            // The post-increment places the four general entries on grid rows 0 to 3.
            int row = 0;
            generalGrid.addSimple(row++, new JLabel(STRINGS[15]), velocityField);
            generalGrid.addSimple(row++, new JLabel(STRINGS[19]), percentField);
            generalGrid.addSimple(row++, new JLabel(""), applyCheck);
            generalGrid.addSimple(row++, new JLabel(STRINGS[17]), factorField);

            // Row values grid
            GridLayoutWidget rowGrid = generalPanel.createGridLayoutWidget(
                    0, STRINGS[48], 0);

            // The column headers occupy row 0 in columns 1 and 2, which is why row data starts at
            // row 1.
            rowGrid.createLabel(STRINGS[34], 0, 1);
            rowGrid.createLabel(STRINGS[29], 0, 2);

            row = 1;
            // Without rows the general tab is left incomplete and not added
            rowSetup:
            {
                // Each pass builds one row: a checkbox whose caption ends in the 1-based row
                // number (index 2 gives "3") and two value fields, placed in columns 0, 1 and 2 of
                // the same grid row.
                for (int index = 0; index < rowCount; index++) {
                    String rowNumber = String.valueOf(index + 1);
                    JCheckBox rowCheck = new JCheckBox(STRINGS[41] + rowNumber);
                    JTextField firstField = new JTextField(STRINGS[37]);
                    JTextField secondField = new JTextField(STRINGS[13]);

                    rowCheckBoxes.add(rowCheck);
                    firstValueFields.add(firstField);
                    secondValueFields.add(secondField);

                    rowGrid.addComponent(rowCheck, row, 0);
                    rowGrid.addComponent(firstField, row, 1);
                    rowGrid.addComponent(secondField, row, 2);

                    row++;
                    // The null check comes after a row is added. With null rows, exactly one row's
                    // widgets exist, each list holds one entry, and the general tab is skipped.
                    if (rows == null) {
                        break rowSetup;
                    }
                }

                // Default checkbox
                generalGrid = generalPanel.createGridLayoutWidget(0, STRINGS[16], 0);
                row = 0;
                generalGrid.addComponent(defaultCheck, row++, 0);
                // The default checkbox starts selected.
                defaultCheck.setSelected(true);

                generalPanel.addStretch(10);
                tabbedPane.addTab(STRINGS[35], generalPanel);
            }

            // -----------------------------------------------------------------
            // Second Tab
            // -----------------------------------------------------------------
            LinearLayoutWidget v0Panel =
                    new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

            // The smoothing group holds three checkboxes that all start selected.
            LinearLayoutWidget smoothingPanel =
                    v0Panel.createVertical(0, STRINGS[44], 0);

            smoothingPanel.addComponent(smoothCheck, 0);
            smoothingPanel.addComponent(averageCheck, 0);
            smoothingPanel.addComponent(weightCheck, 0);

            smoothCheck.setSelected(true);
            averageCheck.setSelected(true);
            weightCheck.setSelected(true);

            // Fixed group
            GridLayoutWidget fixedV0Grid = v0Panel.createGridLayoutWidget(
                    0, STRINGS[27], 0);

            // The fixed group places its checkbox and two labelled fields on grid rows 0, 1 and 2.
            fixedV0Grid.addSimple(0, new JLabel(""), optionCheck);
            fixedV0Grid.addSimple(1, new JLabel(STRINGS[3]), offsetField);
            fixedV0Grid.addSimple(2, new JLabel(STRINGS[28]), frequencyField);

            v0Panel.addComponent(fixedCheck, 0);
            fixedCheck.setSelected(true);

            // Uphole option
            upholeWidget = new OptionWidget(LinearLayoutWidget.Direction.Vertical,
                    STRINGS[10],
                    DelayModeOption.values()[0].Description,
                    DelayModeOption.values()[1].Description,
                    DelayModeOption.values()[2].Description);
            // The uphole captions are the first three DelayModeOption values in declaration order.
            // If the enum has fewer than three values, this throws, and the catch below absorbs
            // it.
            v0Panel.addComponent(upholeWidget, 0);

            // Mode option
            modeWidget = new OptionWidget(LinearLayoutWidget.Direction.Vertical,
                    STRINGS[8], STRINGS[31], STRINGS[11]);
            // The mode widget has two captions; isModeSelected tests for index 1, the second
            // caption.
            v0Panel.addComponent(modeWidget, 0);

            // Count option
            JLabel countLabel = new JLabel(STRINGS[43]);
            LinearLayoutWidget countPanel =
                    v0Panel.createVertical(0, STRINGS[42], 0);

            countPanel.addComponent(countLabel, 0);
            countPanel.addHorzPair(new JLabel(STRINGS[14]), 0, countField, 8);

            // Start option
            countLabel = new JLabel(STRINGS[24]);
            countPanel = v0Panel.createVertical(0, STRINGS[25], 0);

            countPanel.addComponent(startCheck, 0);
            countPanel.addComponent(countLabel, 0);
            countPanel.addHorzPair(new JLabel(STRINGS[46]), 0, windowField, 8);

            // Limit option
            LinearLayoutWidget limitPanel =
                    v0Panel.createVertical(0, STRINGS[1], 0);

            // secondRadio is added above firstRadio on screen.
            limitPanel.addComponent(secondRadio, 0);
            limitPanel.addComponent(firstRadio, 0);
            limitPanel.addHorzPair(new JLabel(STRINGS[2]), 0, limitField, 5);

            // The ButtonGroup makes the two radios mutually exclusive, so selecting secondRadio
            // leaves firstRadio cleared.
            radioGroup.add(firstRadio);
            radioGroup.add(secondRadio);
            secondRadio.setSelected(true);

            // Both radios report to this dialog so that actionPerformed can refresh limitField as
            // soon as either is chosen.
            secondRadio.addActionListener(this);
            firstRadio.addActionListener(this);
            // secondRadio was just selected, so limitField starts disabled.
            limitField.setEnabled(firstRadio.isSelected());

            v0Panel.addStretch(10);
            // When row setup stopped early, this is the only tab in the pane.
            tabbedPane.addTab(STRINGS[12], v0Panel);

            // -----------------------------------------------------------------
            // Button Panel
            // -----------------------------------------------------------------
            LinearLayoutWidget buttonPanel =
                    new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);

            buttonPanel.addComponent(okButton, 0);
            buttonPanel.addComponent(cancelButton, 0);
            buttonPanel.addStretch(10);

            okButton.addActionListener(this);
            cancelButton.addActionListener(this);

            // -----------------------------------------------------------------
            // Main Layout
            // -----------------------------------------------------------------
            getContentPane().add(tabbedPane, BorderLayout.CENTER);
            getContentPane().add(buttonPanel, BorderLayout.SOUTH);

            // Under APPLICATION_MODAL, setVisible(true) in showDialog blocks until the dialog is
            // hidden or disposed, and input to the application's other windows is blocked
            // meanwhile.
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            // Closing from the window frame only hides the dialog and leaves accepted false, so
            // callers see it as a cancel.
            setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
            // pack runs before setLocationRelativeTo so the centring uses the final size.
            pack();
            setTitle(STRINGS[7]);
            setLocationRelativeTo(null);
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    // =========================================================================
    // Public Methods
    // =========================================================================

    /**
     * Shows the dialog.
     */
    public void showDialog() {
        try {
            // The reset makes accepted reflect only this showing, not an earlier OK.
            accepted = false;

            // Set delay mode
            DelayModeOption mode = context.getDelayMode();
            // indexOf turns the context's mode into a widget index; the OK handler turns the index
            // back with DelayMode.fromIndex.
            int modeIndex = DelayMode.indexOf(mode);
            upholeWidget.setSelectedIndex(modeIndex);

            // Set delay count
            countField.setText(Integer.toString(context.getDelayCount()));

            // Because the dialog is modal, this call returns only after the dialog closes; the
            // caller then reads accepted and the getters.
            this.setVisible(true);
            this.requestFocus();

        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    // =========================================================================
    // GenericObjectListener Implementation
    // =========================================================================

    @Override
    public void handleGenericObjectListener(Object object, Object value) {
        // No action needed
    }

    // =========================================================================
    // ActionListener Implementation
    // =========================================================================

    @Override
    public void actionPerformed(ActionEvent evt) {
        try {
            // This runs for every event, including button clicks, so limitField always follows the
            // radio selection.
            limitField.setEnabled(firstRadio.isSelected());

            if (evt.getSource() == okButton) {
                // Apply settings
                int index = upholeWidget.getSelectedIndex();
                // fromIndex is the inverse of the indexOf used in showDialog, so an unchanged
                // selection writes back the same mode.
                DelayModeOption mode = DelayMode.fromIndex(index);
                context.setDelayMode(mode);

                // The count is parsed from the field by the shared helper using the numbers 4, 1
                // and 11, then stored in the context.
                int count = Tools_Widget.extractInteger(countField, 4, 1, 11);
                context.setDelayCount(count);

                // accepted is set before dispose, so when setVisible returns in showDialog the
                // caller already sees true.
                accepted = true;
                this.dispose();
            }

            // A separate check rather than else; an event comes from one source, so at most one
            // branch runs.
            if (evt.getSource() == cancelButton) {
                this.dispose();
            }

        } catch (Exception exception) {
            // If a step fails, any value already written to the context stays written, accepted
            // stays false, and the dialog stays open.
            ExceptionMonitor.add(exception);
        }
    }

    // =========================================================================
    // Getter Methods
    // =========================================================================

    /**
     * @return The factor value.
     */
    public double getFactor() {
        // The field text is parsed on every call with the numbers 2.0, 1.0 and 100.0; nothing is
        // cached.
        return Tools_Widget.extractDouble(factorField, 2.0, 1.0, 100.0);
    }

    /**
     * @return The option selected in the uphole widget.
     */
    public DelayModeOption getUpholeOption() {
        // This maps by index on its own rather than through DelayMode.fromIndex: 1 gives
        // JustUseUpholeTime, 2 gives None, and any other index, including 0, gives
        // SoftwareDeterminesBest.
        if (upholeWidget.getSelectedIndex() == 1) {
            return DelayModeOption.JustUseUpholeTime;
        } else if (upholeWidget.getSelectedIndex() == 2) {
            return DelayModeOption.None;
        }
        return DelayModeOption.SoftwareDeterminesBest;
    }

    /**
     * @return True if apply checkbox is selected.
     */
    public boolean isApplyChecked() {
        return applyCheck.isSelected();
    }

    /**
     * @return True if default checkbox is selected.
     */
    public boolean isDefaultChecked() {
        return defaultCheck.isSelected();
    }

    /**
     * @return True if first radio button is selected.
     */
    public boolean isFirstRadioSelected() {
        return firstRadio.isSelected();
    }

    /**
     * @return True if fixed checkbox is selected.
     */
    public boolean isFixedChecked() {
        return fixedCheck.isSelected();
    }

    /**
     * @return True if the second mode option is selected; false on error.
     */
    public boolean isModeSelected() {
        try {
            // Any exception while reading the widget is reported and treated as false.
            return modeWidget.getSelectedIndex() == 1;
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
            return false;
        }
    }

    /**
     * @return True if option checkbox is selected.
     */
    public boolean isOptionChecked() {
        return optionCheck.isSelected();
    }

    /**
     * @return True if smooth checkbox is selected.
     */
    public boolean isSmoothChecked() {
        return smoothCheck.isSelected();
    }

    /**
     * @return True if weight checkbox is selected.
     */
    public boolean isWeightChecked() {
        return weightCheck.isSelected();
    }

    /**
     * @return True if average checkbox is selected.
     */
    public boolean isAverageChecked() {
        return averageCheck.isSelected();
    }

    /**
     * @return True if start checkbox is selected.
     */
    public boolean isStartChecked() {
        return startCheck.isSelected();
    }

    /**
     * Gets the first value for a row.
     *
     * @param row The row number (1-based).
     * @return The first value.
     */
    public double getFirstValue(int row) {
        // Out-of-range rows are clamped, not rejected. Row 0 gives index -1, raised to 0, so it
        // reads the first row; row 9 with rowCount 6 gives 8, lowered to 5, so it reads the last
        // row.
        int index = row - 1;
        index = Math.max(0, index);
        index = Math.min(rowCount - 1, index);

        return Tools_Widget.extractDouble(firstValueFields.get(index),
                1000.0, 10.0, 30000.0);
    }

    /**
     * Gets the second value for a row.
     *
     * @param row The row number (1-based).
     * @return The second value.
     */
    public double getSecondValue(int row) {
        // The clamp matches getFirstValue, so rows 0 and 1 both read the first field.
        int index = row - 1;
        index = Math.max(0, index);
        index = Math.min(rowCount - 1, index);

        return Tools_Widget.extractDouble(secondValueFields.get(index),
                1000.0, 10.0, 30000.0);
    }

    /**
     * Checks if a row is selected.
     *
     * @param row The row number (1-based).
     * @return True if selected.
     */
    public boolean isRowChecked(int row) {
        int index = row - 1;
        index = Math.max(0, index);
        index = Math.min(rowCount - 1, index);

        // The clamp matches the value getters, so any out-of-range row reports the first or last
        // checkbox.
        return rowCheckBoxes.get(index).isSelected();
    }

    /**
     * Gets row checkbox selections as hashtable.
     *
     * @return Map of row number to selected state.
     */
    public Hashtable<Integer, Boolean> getRowChecks() {
        // rows is read again on each call. When it is null, the loop breaks at once and the table
        // is empty; otherwise the keys run from 1 to rowCount.
        RefractionContext[] rows = DelayTimeBase.getRows();
        Hashtable<Integer, Boolean> rowCheckMap = new Hashtable<>();

        for (int index = 0; index < rowCount; index++) {
            if (rows == null) {
                break;
            }
            int rowNumber = index + 1;
            rowCheckMap.put(rowNumber, rowCheckBoxes.get(index).isSelected());
        }

        return rowCheckMap;
    }

    /**
     * Gets first values as hashtable.
     *
     * @return Map of row number to first value.
     */
    public Hashtable<Integer, Double> getFirstValues() {
        RefractionContext[] rows = DelayTimeBase.getRows();
        Hashtable<Integer, Double> valueMap = new Hashtable<>();

        for (int index = 0; index < rowCount; index++) {
            if (rows == null) {
                break;
            }
            int rowNumber = index + 1;
            // Each value goes through getFirstValue, so it gets the same clamping and parsing as a
            // direct call.
            valueMap.put(rowNumber, getFirstValue(rowNumber));
        }

        return valueMap;
    }

    /**
     * Gets second values as hashtable.
     *
     * @return Map of row number to second value.
     */
    public Hashtable<Integer, Double> getSecondValues() {
        RefractionContext[] rows = DelayTimeBase.getRows();
        Hashtable<Integer, Double> valueMap = new Hashtable<>();

        for (int index = 0; index < rowCount; index++) {
            if (rows == null) {
                break;
            }
            int rowNumber = index + 1;
            // Each value goes through getSecondValue, so both tables use identical row numbering.
            valueMap.put(rowNumber, getSecondValue(rowNumber));
        }

        return valueMap;
    }

    /**
     * @return The window value.
     */
    public double getWindow() {
        // Parsed afresh on each call with the numbers 30.0, 5.0 and 1000.0, whether or not
        // startCheck is selected.
        return Tools_Widget.extractDouble(windowField, 30.0, 5.0, 1000.0);
    }

    /**
     * @return The limit value.
     */
    public double getLimit() {
        // Read even while limitField is disabled, so the value comes from the field's current text
        // regardless of which radio is chosen.
        return Tools_Widget.extractDouble(limitField, 20.0, 1.0, 1000.0);
    }

    /**
     * @return The frequency value.
     */
    public double getFrequency() {
        // Parses frequencyField with the numbers 1000.0, 100.0 and 8000.0 on every call.
        return Tools_Widget.extractDouble(frequencyField, 1000.0, 100.0, 8000.0);
    }

    /**
     * @return The percent value.
     */
    public double getPercent() {
        return Tools_Widget.extractDouble(percentField, 30.0, 1.0, 100.0);
    }

    /**
     * @return The velocity value.
     */
    public double getVelocity() {
        return Tools_Widget.extractDouble(velocityField, 1000.0, 1.0, 20000.0);
    }

    /**
     * @return The offset value.
     */
    public double getOffset() {
        // Parses offsetField with the numbers 0.0, 0.0 and 500.0 on every call.
        return Tools_Widget.extractDouble(offsetField, 0.0, 0.0, 500.0);
    }
}
