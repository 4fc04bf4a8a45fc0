/*
 * Builds a modal Swing dialog that collects numeric settings and an output directory, then writes
 * the values into a ParameterTree that callers read back. The constructor takes all button text,
 * captions and keys from a decoded static table, prefills each text field with a default,
 * registers the fields with the tree, and lays out a path strip, a labeled grid and an OK/Cancel
 * row. A caller runs showDialog, which blocks while the dialog is modal; OK calls applyValues,
 * sets confirmed and disposes, after which getDirectory and getParameters return the results.
 * Exceptions at every entry point go to ExceptionMonitor instead of propagating.
 */
package com.BrasaLin.Windows.Synthetic;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Serves as its own ActionListener for the three buttons and as a GenericObjectListener, so
 * outside notifications can push field contents into the parameter tree.
 */
public class SyntheticParamsDialog extends JDialog
        implements ActionListener, GenericObjectListener.Listener {

    /**
     * browseButton is first built in the constructor and then replaced by the button the path
     * panel creates, so the source comparison in actionPerformed matches the button actually
     * shown.
     */
    protected JButton okButton, cancelButton, browseButton;
    /**
     * Captions for the grid rows, one per text field in order; spacerLabel fills the blank
     * separator rows.
     */
    protected JLabel
            firstLabel, secondLabel, thirdLabel, fourthLabel,
            fifthLabel, sixthLabel, seventhLabel, eighthLabel,
            ninthLabel, tenthLabel, eleventhLabel, twelfthLabel,
            thirteenthLabel, fourteenthLabel, fifteenthLabel,
            sixteenthLabel, spacerLabel;
    /**
     * Each field starts with text equal to the number applyValues passes as that field's default,
     * so an untouched dialog yields the defaults.
     */
    protected JTextField maxCountField;
    protected JTextField maxTotalField;
    protected JTextField batchSizeField;
    protected JTextField minRateField, maxRateField;
    protected JTextField minDelayField, maxDelayField;
    protected JTextField minBudgetField, maxBudgetField;
    protected JTextField valueOneField, valueTwoField, valueThreeField;
    protected JTextField minLimitField, midLimitField, highLimitField, topLimitField;
    protected JTextField ratioField;
    protected JLabel pathLabel;
    /**
     * Starts empty and is replaced by whatever Tools_Chooser returns on Browse; the path label
     * only shows it if that path exists.
     */
    protected String directory;
    protected ParameterTree parameters;

    /**
     * Set true only on the OK path and cleared by showDialog, so callers read it after showDialog
     * returns to tell OK apart from Cancel or closing the window.
     */
    public boolean confirmed;
    /**
     * Decoded once at class load; fixed indexes into it pick both on-screen text and ParameterTree
     * keys, so reordering the table shifts every lookup.
     */
    private static final String[] dialogLabels = decodeLabels();

    public SyntheticParamsDialog() {
        final String[] dialogLabels;
        final LinearLayoutWidget pathPanel, buttonPanel;
        final GridLayoutWidget parameterSheet;
        int row;

        dialogLabels = SyntheticParamsDialog.dialogLabels;
        // Indexes here are not sequential; each must match the position of its entry in the
        // decoded table.
        okButton = new JButton(dialogLabels[6]);
        cancelButton = new JButton(dialogLabels[4]);
        browseButton = new JButton(dialogLabels[7]);
        firstLabel = new JLabel(dialogLabels[25]);
        secondLabel = new JLabel(dialogLabels[8]);
        thirdLabel = new JLabel(dialogLabels[30]);
        fourthLabel = new JLabel(dialogLabels[31]);
        fifthLabel = new JLabel(dialogLabels[21]);
        sixthLabel = new JLabel(dialogLabels[37]);
        seventhLabel = new JLabel(dialogLabels[3]);
        eighthLabel = new JLabel(dialogLabels[10]);
        ninthLabel = new JLabel(dialogLabels[27]);
        tenthLabel = new JLabel(dialogLabels[56]);
        eleventhLabel = new JLabel(dialogLabels[28]);
        twelfthLabel = new JLabel(dialogLabels[57]);
        thirteenthLabel = new JLabel(dialogLabels[29]);
        fourteenthLabel = new JLabel(dialogLabels[46]);
        fifteenthLabel = new JLabel(dialogLabels[1]);
        sixteenthLabel = new JLabel(dialogLabels[53]);
        spacerLabel = new JLabel(" ");

        // The ratio default 2000 is an int widened to double, so its field text reads 2000.0 like
        // the other double fields.
        maxCountField = new JTextField(Integer.toString(1000));
        maxTotalField = new JTextField(Integer.toString(2000));
        batchSizeField = new JTextField(Integer.toString(500));
        minRateField = new JTextField(Double.toString(100.0));
        maxRateField = new JTextField(Double.toString(800.0));
        minDelayField = new JTextField(Double.toString(100.0));
        maxDelayField = new JTextField(Double.toString(800.0));
        minBudgetField = new JTextField(Double.toString(100000.0));
        maxBudgetField = new JTextField(Double.toString(100000.0));
        valueOneField = new JTextField(Double.toString(300.0));
        valueTwoField = new JTextField(Double.toString(300.0));
        valueThreeField = new JTextField(Double.toString(300.0));
        minLimitField = new JTextField(Double.toString(3000.0));
        midLimitField = new JTextField(Double.toString(5000.0));
        highLimitField = new JTextField(Double.toString(7000.0));
        topLimitField = new JTextField(Double.toString(9000.0));
        ratioField = new JTextField(Double.toString(2000));

        pathLabel = new JLabel("");

        directory = "";
        parameters = new ParameterTree();
        confirmed = false;
        // All layout sits in one try, so a failure in any widget helper is logged and the dialog
        // is left partly built rather than throwing to the caller.
        try {
            getContentPane().setLayout(new BorderLayout());

            pathPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            pathPanel.addComponent(pathLabel, 30);
            pathLabel.setBorder(BorderFactory.createRaisedBevelBorder());
            pathLabel.setText(directory);
            // The panel's button replaces the one created earlier and receives this dialog as its
            // listener argument.
            browseButton = pathPanel.createButton(dialogLabels[50], this, 0);

            // Each field is registered with the tree under a key, with the same default as its
            // initial text, before any values are applied.
            parameters.int_get(maxCountField, dialogLabels[15], 1000);
            parameters.int_get(maxTotalField, dialogLabels[17], 2000);
            parameters.int_get(batchSizeField, dialogLabels[47], 500);
            parameters.double_get(minRateField, dialogLabels[14], 100.0);
            parameters.double_get(maxRateField, dialogLabels[19], 800.0);
            parameters.double_get(minDelayField, dialogLabels[23], 100.0);
            parameters.double_get(maxDelayField, dialogLabels[51], 800.0);
            parameters.double_get(minBudgetField, dialogLabels[26], 100000.0);
            parameters.double_get(maxBudgetField, dialogLabels[24], 100000.0);
            parameters.double_get(valueOneField, dialogLabels[2], 300.0);
            parameters.double_get(valueTwoField, dialogLabels[42], 300.0);
            parameters.double_get(valueThreeField, dialogLabels[44], 300.0);
            parameters.double_get(minLimitField, dialogLabels[52], 3000.0);
            parameters.double_get(midLimitField, dialogLabels[45], 5000.0);
            parameters.double_get(highLimitField, dialogLabels[40], 7000.0);
            parameters.double_get(topLimitField, dialogLabels[32], 9000.0);

            // row counts up through 19 rows, three of them blank spacer rows that split rates and
            // delays, budgets, the three values and the four limits into groups.
            row = 0;
            parameterSheet = new GridLayoutWidget(3, null);
            parameterSheet.addSimple(row++, firstLabel, maxCountField);
            parameterSheet.addSimple(row++, secondLabel, maxTotalField);
            parameterSheet.addSimple(row++, thirdLabel, batchSizeField);
            parameterSheet.addSimple(row++, fourthLabel, minRateField);
            parameterSheet.addSimple(row++, fifthLabel, maxRateField);
            parameterSheet.addSimple(row++, sixthLabel, minDelayField);
            parameterSheet.addSimple(row++, seventhLabel, maxDelayField);
            parameterSheet.addSimple(row++, spacerLabel, spacerLabel);
            parameterSheet.addSimple(row++, eighthLabel, minBudgetField);
            parameterSheet.addSimple(row++, ninthLabel, maxBudgetField);
            parameterSheet.addSimple(row++, spacerLabel, spacerLabel);
            parameterSheet.addSimple(row++, tenthLabel, valueOneField);
            parameterSheet.addSimple(row++, eleventhLabel, valueTwoField);
            parameterSheet.addSimple(row++, twelfthLabel, valueThreeField);
            parameterSheet.addSimple(row++, spacerLabel, spacerLabel);
            parameterSheet.addSimple(row++, thirteenthLabel, minLimitField);
            parameterSheet.addSimple(row++, fourteenthLabel, midLimitField);
            parameterSheet.addSimple(row++, fifteenthLabel, highLimitField);
            parameterSheet.addSimple(row++, sixteenthLabel, topLimitField);

            // Unlike the browse button, OK and Cancel are added as plain components, so their
            // listeners are attached explicitly afterward.
            buttonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            buttonPanel.addComponent(okButton, 0);
            buttonPanel.addComponent(cancelButton, 0);
            buttonPanel.addStretch(10);

            okButton.addActionListener(this);
            cancelButton.addActionListener(this);

            getContentPane().add(pathPanel, BorderLayout.NORTH);
            getContentPane().add(parameterSheet, BorderLayout.CENTER);
            getContentPane().add(buttonPanel, BorderLayout.SOUTH);
            // Application modality makes setVisible in showDialog block until OK or Cancel
            // disposes the dialog or the close box hides it; hiding leaves confirmed as showDialog
            // set it.
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(HIDE_ON_CLOSE);
            pack();
            // pack runs first, then the fixed 350 by 600 size overrides the packed size; centering
            // comes last so it uses the final size.
            setSize(new Dimension(350, 600));
            setTitle(dialogLabels[20]);
            setLocationRelativeTo(null);
        } // try
        catch (Exception exception) {
            ExceptionMonitor.add(exception);
        } // catch
    } // synthetic parameters dialog

    public void showDialog() {
        try {
            // Cleared before showing so an OK from an earlier run cannot carry over into this one.
            confirmed = false;
            setVisible(true);
            requestFocus();
        } // try
        catch (Exception exception) {
            ExceptionMonitor.add(exception);
        } // catch
    } // show dialog

    /**
     * Reads every field through Tools_Widget, passing the field's default followed by a lower and
     * upper limit, then writes the results into the tree under keys from the table.
     */
    public void applyValues() {
        final String[] dialogLabels;
        int maxCount, maxTotal, batchSize;
        double minRate, maxRate;
        double minDelay, maxDelay;
        double minBudget, maxBudget, budgetRatio;
        double valueOne, valueTwo, valueThree;
        double minLimit, midLimit, highLimit, topLimit;

        try {
            maxCount = Tools_Widget.extractInteger(maxCountField, 1000, 1, 1000000);
            maxTotal = Tools_Widget.extractInteger(maxTotalField, 2000, 1, 3000000);
            batchSize = Tools_Widget.extractInteger(batchSizeField, 500, 1, 10000000);
            minRate = Tools_Widget.extractDouble(minRateField, 100.0, 1.0, 1000.0);
            maxRate = Tools_Widget.extractDouble(maxRateField, 800.0, 1.0, 10000.0);
            minDelay = Tools_Widget.extractDouble(minDelayField, 100.0, 1.0, 1000.0);
            maxDelay = Tools_Widget.extractDouble(maxDelayField, 800.0, 1.0, 10000.0);
            // Budgets accept zero and are capped only at Double.MAX_VALUE.
            minBudget = Tools_Widget.extractDouble(minBudgetField, 100000.0, 0.0, Double.MAX_VALUE);
            maxBudget = Tools_Widget.extractDouble(maxBudgetField, 100000.0, 0.0, Double.MAX_VALUE);
            valueOne = Tools_Widget.extractDouble(valueOneField, 300.0, 1.0, 100000000.0);
            valueTwo = Tools_Widget.extractDouble(valueTwoField, 300.0, 1.0, 100000000.0);
            valueThree = Tools_Widget.extractDouble(valueThreeField, 300.0, 1.0, 100000000.0);
            minLimit = Tools_Widget.extractDouble(minLimitField, 3000.0, 50.0, 1000000.0);
            // The limits must be read in this order because each lower limit is the previous
            // result plus one: with minLimit 3000, midLimit's lower limit is 3001, and with
            // midLimit 5000, highLimit's is 5001.
            midLimit = Tools_Widget.extractDouble(midLimitField, 5000.0, minLimit + 1.0, 1000000.0);
            highLimit = Tools_Widget.extractDouble(highLimitField, 7000.0, midLimit + 1.0, 1000000.0);
            topLimit = Tools_Widget.extractDouble(topLimitField, 9000.0, highLimit + 1.0, 1000000.0);

            // Writes begin only after all reads finish, so if any read throws, the catch skips
            // every put and the tree keeps its previous values.
            dialogLabels = SyntheticParamsDialog.dialogLabels;
            parameters.int_put(dialogLabels[38], maxCount);
            parameters.int_put(dialogLabels[0], maxTotal);
            parameters.int_put(dialogLabels[9], batchSize);
            parameters.double_put(dialogLabels[55], minRate);
            parameters.double_put(dialogLabels[39], maxRate);
            parameters.double_put(dialogLabels[43], minDelay);
            parameters.double_put(dialogLabels[13], maxDelay);
            parameters.double_put(dialogLabels[33], minBudget);
            parameters.double_put(dialogLabels[11], maxBudget);
            parameters.double_put(dialogLabels[16], valueOne);
            parameters.double_put(dialogLabels[49], valueTwo);
            parameters.double_put(dialogLabels[36], valueThree);
            parameters.double_put(dialogLabels[18], minLimit);
            parameters.double_put(dialogLabels[54], midLimit);
            parameters.double_put(dialogLabels[41], highLimit);
            parameters.double_put(dialogLabels[35], topLimit);
            // The ratio is read last, with default 2000 and range 0 to 20000, and stored under its
            // own key.
            budgetRatio = Tools_Widget.extractDouble(ratioField, 2000.0, 0.0, 20000.0);
            parameters.double_put(dialogLabels[22], budgetRatio);
        } // try
        catch (Exception exception) {
            ExceptionMonitor.add(exception);
        } // catch
    } // apply values

    @Override
    public void actionPerformed(ActionEvent event) {
        final String[] dialogLabels;

        try {
            // OK stores the values first, then closes and marks confirmed only when directory is
            // not null; otherwise the dialog stays open with confirmed false.
            if (event.getSource() == okButton) {
                applyValues();
                if (directory != null) {
                    confirmed = true;
                    dispose();
                } // if
                else
                    confirmed = false;
            } // ok
            else if (event.getSource() == cancelButton) {
                // Cancel closes without writing to the tree or setting confirmed, which stays
                // false from showDialog.
                dispose();
            } // cancel
            else if (event.getSource() == browseButton) {
                dialogLabels = SyntheticParamsDialog.dialogLabels;
                // directory takes the chooser's result even when the label is not updated, so
                // getDirectory reports the last choice.
                directory = Tools_Chooser.getDirectory(dialogLabels[12]);
                if (Tools_FileSystem.exists_path(directory))
                    pathLabel.setText(directory);
            } // browse
        } // try
        catch (Exception exception) {
            ExceptionMonitor.add(exception);
        } // catch
    } // actioPerformed

    /**
     * Lets another component trigger applyValues, so the tree can be refreshed from the fields
     * without pressing OK.
     */
    public void handleGenericObjectListener(Object sender, Object data) {
        try {
            applyValues();
        } // try
        catch (Exception exception) {
            ExceptionMonitor.add(exception);
        } // catch
    } // handle generic object listener

    public String getDirectory() {
        return (directory);
    } // get directory

    /**
     * Returns the dialog's own tree field, so later applyValues calls change what any holder of
     * this reference sees.
     */
    public ParameterTree getParameters() {
        return (parameters);
    }

    // labels are stored as length-prefixed, XOR-masked chunks in two encoded parts
    private static String[] decodeLabels() {
        final String[] array;
        int count;
        // Fills a 58-entry table from two encoded parts; decodePart returns the next free index,
        // so the second part continues where the first stopped, each part with its own first chunk
        // length and seed.
        array = new String[58];
        count = decodePart(array, 0, "", '\r', 103);
        decodePart(array, count, "", '\u0014', 28);
        return (array);
    }

    /**
     * Walks encoded in chunks: the first chunk's length is the chunkLength argument, and each
     * later length is the single char read right after the previous chunk. Every char is XORed
     * with seed ^ mask, where mask cycles through seven constants by position within the chunk and
     * restarts with each chunk. With seed 103 a chunk's first char is XORed with 103 ^ 10 = 109
     * and its second with 103 ^ 113 = 22. Each chunk becomes one interned entry at array[count].
     */
    private static int decodePart(String[] array, int count, String encoded, char chunkLength, int seed) {
        char[] encodedChars;
        int position, len, i, mask;
        position = 0;
        while (true) {
            // Math.min clips the last chunk when its stated length runs past the end of encoded.
            encodedChars = encoded.substring(position, Math.min(position + chunkLength, encoded.length()))
                    .toCharArray();
            len = encodedChars.length;
            for (i = 0; i < len; i++) {
                switch (i % 7) {
                    case 0:
                        mask = 10;
                        break;
                    case 1:
                        mask = 113;
                        break;
                    case 2:
                        mask = 94;
                        break;
                    case 3:
                        mask = 13;
                        break;
                    case 4:
                        mask = 56;
                        break;
                    case 5:
                        mask = 126;
                        break;
                    default:
                        mask = 127;
                        break;
                }
                encodedChars[i] = (char) (encodedChars[i] ^ (seed ^ mask));
            }
            array[count++] = new String(encodedChars).intern();
            position += chunkLength;
            // Decoding stops once position reaches or passes the end; otherwise the next char is
            // taken as a length and position moves past it before the next substring.
            if (position >= encoded.length())
                return (count);
            chunkLength = encoded.charAt(position++);
        }
    }

} // Synthetic Parameters Dialog
