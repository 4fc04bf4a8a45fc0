package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.QC.QcAction;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

public class QcParameterDialog extends JDialog implements ActionListener {

    protected JButton okButton;
    protected JButton cancelButton;
    protected JTextField primaryField;
    protected JTextField secondaryField;
    protected JCheckBox secondaryEnabledBox;
    protected JCheckBox tertiaryEnabledBox;
    protected JTextField tertiaryField;
    public boolean confirmed;
    private static final String[] pickerLabels;

    // Decodes the label table.
    static {
        String[] result = new String[22];
        int index = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = '\u0006';
        int pos = -1;
        outer: while (true) {
            int key = 36;
            pos++;
            String chunk = data.substring(pos, Math.min(pos + chunkLength, data.length()));
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int n = 0; n < chars.length; n++) {
                    int mask;
                    switch (n % 7) {
                        case 0:
                            mask = 77;
                            break;
                        case 1:
                            mask = 75;
                            break;
                        case 2:
                            mask = 72;
                            break;
                        case 3:
                            mask = 111;
                            break;
                        case 4:
                            mask = 2;
                            break;
                        case 5:
                            mask = 3;
                            break;
                        default:
                            mask = 102;
                            break;
                    }
                    chars[n] = (char) (chars[n] ^ (key ^ mask));
                }
                String decoded = new String(chars).intern();
                switch (stage) {
                    case 0:
                        result[index++] = decoded;
                        if ((pos += chunkLength) < dataLength) {
                            chunkLength = data.charAt(pos);
                            break;
                        }
                        pickerLabels = result;
                        break outer;
                    default:
                        result[index++] = decoded;
                        if ((pos += chunkLength) < dataLength) {
                            chunkLength = data.charAt(pos);
                            continue outer;
                        }
                        data = "";
                        dataLength = ""
                                .length();
                        chunkLength = '\u0011';
                        pos = -1;
                        break;
                }
                key = 54;
                pos++;
                chunk = data.substring(pos, Math.min(pos + chunkLength, data.length()));
                stage = 0;
            }
        }
    }

    public QcParameterDialog() {
        okButton = new JButton(pickerLabels[8]);
        cancelButton = new JButton(pickerLabels[2]);
        primaryField = new JTextField(pickerLabels[6]);
        secondaryField = new JTextField("");
        secondaryEnabledBox = new JCheckBox(pickerLabels[20]);
        tertiaryEnabledBox = new JCheckBox(pickerLabels[10]);
        tertiaryField = new JTextField(pickerLabels[7]);
        confirmed = false;
        try {
            getContentPane().setLayout(new BorderLayout());
            LinearLayoutWidget linear = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            linear.createLabel(pickerLabels[21], 0, 0);
            GridLayoutWidget grid = linear.createGridLayoutWidget(3, pickerLabels[18], 0);
            grid.addSimple(0, new JLabel(pickerLabels[9]), primaryField);
            grid.addSimple(1, new JLabel(""), secondaryEnabledBox);
            grid.addSimple(2, new JLabel(pickerLabels[5]), secondaryField);
            secondaryEnabledBox.setSelected(false);
            secondaryEnabledBox.addActionListener(this);
            secondaryField.setEnabled(secondaryEnabledBox.isSelected());
            grid = linear.createGridLayoutWidget(3, pickerLabels[16], 0);
            grid.addSimple(0, new JLabel(""), tertiaryEnabledBox);
            grid.addSimple(1, new JLabel(pickerLabels[17]), tertiaryField);
            tertiaryEnabledBox.addActionListener(this);
            tertiaryField.setEnabled(tertiaryEnabledBox.isSelected());
            linear.addStretch(10);
            LinearLayoutWidget panel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            cancelButton = panel.createButton(pickerLabels[12], this, 0);
            okButton = panel.createButton(pickerLabels[11], this, 0);
            panel.addStretch(10);
            getContentPane().add(linear, BorderLayout.CENTER);
            getContentPane().add(panel, BorderLayout.SOUTH);
            setModalityType(ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
            pack();
            setSize(getSize().width + 100, getSize().height);
            setTitle(pickerLabels[1]);
            setLocationRelativeTo(null);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void showDialog() {
        try {
            confirmed = false;
            setVisible(true);
            requestFocus();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected boolean isAcceptable() {
        return true;
    }

    public void submit() {
        try {
            double tolerance = Tools_Widget.extractDouble(primaryField, 100.0, 20.0, 1000.0);
            double slopeRatio = Tools_Widget.extractDouble(secondaryField, 5.0, 1.0, 50.0);
            QcAction action = new QcAction();
            action.tertiaryEnabled = tertiaryEnabledBox.isSelected();
            action.tertiaryLimit = Tools_Widget.extractDouble(tertiaryField, 150.0, 50.0, 2000.0);
            action.parameters.double_put(pickerLabels[0], tolerance);
            action.parameters.double_put(pickerLabels[3], slopeRatio);
            action.parameters.bool_put(pickerLabels[19], secondaryEnabledBox.isSelected());
            RefractionContext.getInstance().runAction(action);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        RefractionContext[] contexts = PickControl.getContexts();
        try {
            secondaryField.setEnabled(secondaryEnabledBox.isSelected());
            tertiaryField.setEnabled(tertiaryEnabledBox.isSelected());
            if (e.getSource() == secondaryEnabledBox) {
                if (secondaryEnabledBox.isSelected()) {
                    okButton.setText(pickerLabels[15]);
                    if (contexts == null) {
                        okButton.setText(pickerLabels[13]);
                    }
                } else {
                    okButton.setText(pickerLabels[13]);
                }
            }
            if (e.getSource() == okButton) {
                confirmed = true;
                dispose();
            }
            if (e.getSource() == cancelButton) {
                dispose();
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
}
