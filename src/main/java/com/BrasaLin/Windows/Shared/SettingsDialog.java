/*
 * Modal dialog for editing the global RefractionContext settings: an enable flag, a limit range
 * with its own switch, an angle range with its own switch, and a view of the sequence list. The
 * constructor fills every control from the context's current values, showing angles in degrees
 * although the context holds radians. It then shows the dialog and blocks until the dialog closes.
 * Pressing OK reads the controls back, parses the numbers through Tools_Widget.extractDouble,
 * converts the angles back to radians, writes everything into the context and disposes the dialog.
 * A one-second timer also sends events to actionPerformed.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.Timer;

import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceListView;

/**
 * Settings dialog
 */
public class SettingsDialog extends JDialog
        implements ActionListener {

    protected SequenceListView sequenceListView;
    protected JCheckBox lockCheckBox;
    protected JTextField lowerLimitField;
    protected JTextField upperLimitField;
    protected JCheckBox angleCheckBox;
    protected JTextField angleMinField;
    protected JTextField angleMaxField;
    /**
     * Mirrors RefractionContext.isEnabled when the dialog opens and is written back only on OK.
     */
    protected JCheckBox enabledCheckBox;
    protected JButton okButton;
    /**
     * Ticks every 1000 ms into actionPerformed, where its branch takes no action.
     */
    protected Timer refreshTimer;
    private static final String[] strings;

    //Decode the string table, stored in two parts
    static {
        // Two tables are read into 16 slots: the first with an initial chunk length of 14 and seed
        // 47, the second with 5 and seed 112. In both, the character after each chunk sets the
        // next chunk's length, and each character is XORed with the seed combined with a key
        // cycling every seven positions.
        String[] decoded = new String[16];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int partLength = 14;
        int offset = -1;
        int seed = 47;
        boolean secondPart = false;
        while (true) {
            offset++;
            char[] chars = data.substring(offset, Math.min(offset + partLength, data.length())).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 35;
                        break;
                    case 1:
                        key = 20;
                        break;
                    case 2:
                        key = 91;
                        break;
                    case 3:
                        key = 118;
                        break;
                    case 4:
                        key = 115;
                        break;
                    case 5:
                        key = 94;
                        break;
                    default:
                        key = 43;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ key));
            }
            decoded[count++] = new String(chars).intern();
            if ((offset += partLength) < dataLength) {
                partLength = data.charAt(offset);
                continue;
            }
            if (secondPart) {
                break;
            }
            // Switches to the second table and resets offset, length and seed, while count keeps
            // growing so its strings follow the first table's in the array.
            secondPart = true;
            data = "";
            dataLength = data.length();
            partLength = 5;
            offset = -1;
            seed = 112;
        }
        strings = decoded;
    }

    public SettingsDialog() {
        lockCheckBox = new JCheckBox(strings[1]);
        // These initial texts are overwritten further down with the context's current values
        // before the dialog is shown.
        lowerLimitField = new JTextField("");
        upperLimitField = new JTextField(strings[3]);
        angleCheckBox = new JCheckBox(strings[2]);
        angleMinField = new JTextField(strings[8]);
        angleMaxField = new JTextField(strings[15]);
        enabledCheckBox = new JCheckBox(strings[9]);
        refreshTimer = new Timer(1000, this);
        try {
            RefractionContext refractionContext = RefractionContext.getInstance();
            LinearLayoutWidget linearLayoutWidget = LinearLayoutWidget.vert(
                    5,
                    null);
            getContentPane().setLayout(new BorderLayout());

            //Sequence list
            EnsembleWorker_Sequence sequenceWorker =
                    RefractionContext.getInstance().getSequenceWorker();
            sequenceListView = new SequenceListView(sequenceWorker);
            // Selects the first sequence in the shared worker before the list is displayed.
            sequenceWorker.setSelectedIndex(0);
            enabledCheckBox.setSelected(refractionContext.isEnabled());
            linearLayoutWidget.addComponent(enabledCheckBox, 0);
            // Each group is a three-row grid: row 0 holds the switch beside an empty label, and
            // rows 1 and 2 hold the lower and upper fields.
            GridLayoutWidget gridLayoutWidget = linearLayoutWidget.createGridLayoutWidget(0, strings[11], 0);
            gridLayoutWidget.addSimple(0, new JLabel(""), lockCheckBox);
            gridLayoutWidget.addSimple(1, new JLabel(strings[4]), lowerLimitField);
            gridLayoutWidget.addSimple(2, new JLabel(strings[0]), upperLimitField);
            lockCheckBox.setSelected(refractionContext.isLimitEnabled());
            // The stored limits are shown exactly as Double.toString renders them; a limit of 100
            // appears as 100.0.
            lowerLimitField.setText(Double.toString(refractionContext.getLowerLimit()));
            upperLimitField.setText(Double.toString(refractionContext.getUpperLimit()));

            //Angle constraint
            gridLayoutWidget = linearLayoutWidget.createGridLayoutWidget(0, strings[10], 0);
            gridLayoutWidget.addSimple(0, new JLabel(""), angleCheckBox);
            gridLayoutWidget.addSimple(1, new JLabel(strings[7]), angleMinField);
            gridLayoutWidget.addSimple(2, new JLabel(strings[5]), angleMaxField);
            angleCheckBox.setSelected(refractionContext.isAngleLimitEnabled());
            // The context stores radians and the field shows degrees: a stored value of π/4
            // becomes 180·(π/4)/π, about 45.
            angleMinField.setText(Double.toString(180.0 * refractionContext.getMinAngle() / Math.PI));
            angleMaxField.setText(Double.toString(180.0 * refractionContext.getMaxAngle() / Math.PI));
            linearLayoutWidget.addComponent(sequenceListView, 10);
            sequenceListView.setBorder(BorderFactory.createLineBorder(Color.black));
            getContentPane().add(linearLayoutWidget, BorderLayout.CENTER);

            //Button selections
            LinearLayoutWidget buttonLayout = new LinearLayoutWidget(
                    LinearLayoutWidget.Direction.Horizontal, 3, null);
            buttonLayout.addStretch(10);
            okButton = buttonLayout.createButton(strings[14], this, 0);
            buttonLayout.addStretch(10);
            getContentPane().add(buttonLayout, BorderLayout.SOUTH);

            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            pack();
            // Adds 190 to the width and 500 to the height of the packed size, so a packed 300 by
            // 200 becomes 490 by 700.
            setSize(getSize().width + 190, getSize().height + 500);
            setTitle(strings[13]);
            setLocationRelativeTo(null);
            refreshTimer.start();
            // The dialog is application-modal, so setVisible returns only after it has closed; the
            // listener removal and requestFocus below run after that.
            setVisible(true);
            // Removes the list view from the shared sequence worker's listeners once the dialog
            // has closed.
            sequenceWorker.removeListener(sequenceListView);
            requestFocus();
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Handle events
     *
     * @param e The event
     */
    public void actionPerformed(ActionEvent e) {
        try {
            RefractionContext refractionContext = RefractionContext.getInstance();
            if (e.getSource() == okButton) {
                // update is called after only the enable flag has been written; the limit and
                // angle settings are stored after it.
                refractionContext.setEnabled(enabledCheckBox.isSelected());
                refractionContext.update();
                refractionContext.setLimitEnabled(lockCheckBox.isSelected());
                // The lower limit is read first because the upper limit's arguments depend on it.
                double lowerLimit = Tools_Widget.extractDouble(lowerLimitField, 0,
                        0, 30000);
                // With a lower limit of 200, the upper field is read with 300 as both the second
                // and third argument and 30000 as the last.
                double upperLimit = Tools_Widget.extractDouble(upperLimitField, lowerLimit + 100,
                        lowerLimit + 100, 30000);
                refractionContext.setLowerLimit(lowerLimit);
                refractionContext.setUpperLimit(upperLimit);
                // Degrees are converted to radians: an entry of 90 gives π/2. The minimum field is
                // read with 0, -360 and 360, and the maximum field with 45, 2 and 90.
                double minAngle = Math.PI
                        * Tools_Widget.extractDouble(angleMinField, 0, -360, 360)
                        / 180;
                double maxAngle = Math.PI
                        * Tools_Widget.extractDouble(angleMaxField, 45, 2, 90)
                        / 180;
                // The ranges are stored even when the switch is off, so they are kept for the next
                // time it is enabled.
                refractionContext.setAngleLimitEnabled(angleCheckBox.isSelected());
                refractionContext.setMinAngle(minAngle);
                refractionContext.setMaxAngle(maxAngle);
                // Disposed only on OK. An exception above skips this, so the dialog stays open
                // after the error is reported.
                dispose();
            }
            if (e.getSource() == refreshTimer) {
            }
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
}
