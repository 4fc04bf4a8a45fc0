package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayValueMode;
import com.BrasaLin.Refraction.DelayTime.DelayValueMode.DelayValueModeOption;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.OptionWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class DelayValueDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {
    protected RefractionContext model;
    protected OptionWidget modeSelector;
    protected JTextField valueField;
    protected JButton okButton;
    protected JButton cancelButton;

    public boolean accepted = false;

    public DelayValueDialog() {
        valueField = new JTextField(labels[2]);
        okButton = new JButton(labels[3]);
        cancelButton = new JButton(labels[4]);

        try {
            model = RefractionContext.getInstance();

            getContentPane().setLayout(new BorderLayout());
            LinearLayoutWidget mainLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

            String option0 = DelayValueModeOption.values()[0].Description;
            String option1 = DelayValueModeOption.values()[1].Description;
            String option2 = DelayValueModeOption.values()[2].Description;

            modeSelector = new OptionWidget(LinearLayoutWidget.Direction.Vertical,
                    labels[6],
                    option0, option1, option2);

            mainLayout.addComponent(modeSelector, 0);

            JLabel label = new JLabel(labels[5]);
            mainLayout.addHorzPair(label, 0, valueField, 11);

            LinearLayoutWidget buttonsLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            buttonsLayout.addComponent(okButton, 0);
            buttonsLayout.addComponent(cancelButton, 0);
            buttonsLayout.addStretch(10);

            okButton.addActionListener(this);
            cancelButton.addActionListener(this);

            getContentPane().add(mainLayout, BorderLayout.CENTER);
            getContentPane().add(buttonsLayout, BorderLayout.SOUTH);
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
            pack();
            setTitle(labels[7]);
            setLocationRelativeTo(null);  // centered on the screen.
        } catch (Exception exc) {
            ExceptionMonitor.add(exc);
        }
    }

    public void loadValues() {
        try {
            accepted = false;

            try {
                double v = model.getDelayValue();
                valueField.setText(Double.toString(v));
            } catch (Exception exc) {
            }

            try {
                DelayValueModeOption m = model.getDelayValueMode();
                int index = DelayValueMode.toIndex(m);
                modeSelector.setSelectedIndex(index);
            } catch (Exception exc) {
            }

            setVisible(true);
            requestFocus();
        } catch (Exception exc) {
            ExceptionMonitor.add(exc);
        }
    }

    @Override
    public void handleGenericObjectListener(Object sender, Object value) {
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        try {
            if (actionEvent.getSource() == okButton) {
                int i = modeSelector.getSelectedIndex();
                DelayValueModeOption m = DelayValueMode.fromIndex(i);
                model.setDelayValueMode(m);

                double v = Tools_Widget.extractDouble(valueField, 5000.0, 100.0, 12000.0);
                model.setDelayValue(v);

                accepted = true;
                dispose();
            }
            if (actionEvent.getSource() == cancelButton) {
                dispose();
            }
        } catch (Exception exc) {
            ExceptionMonitor.add(exc);
        }
    }

    private static final String[] labels;

    static {
        String[] decoded = new String[8];
        int count = 0;

        // Encoded text is read in chunks; each chunk's length precedes it
        String encoded = "";
        int encodedLength = encoded.length();
        char chunkLength = '\u0006';
        int position = -1;

        outer:
        while (true) {
            int seed = 103;
            position++;
            String chunk = encoded.substring(position, Math.min(position + chunkLength, encoded.length()));
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    int mask;
                    switch (i % 7) {
                        case 0:
                            mask = 21;
                            break;
                        case 1:
                            mask = 66;
                            break;
                        case 2:
                            mask = 8;
                            break;
                        case 3:
                            mask = 122;
                            break;
                        case 4:
                            mask = 48;
                            break;
                        case 5:
                            mask = 36;
                            break;
                        default:
                            mask = 85;
                            break;
                    }
                    chars[i] = (char) (chars[i] ^ (seed ^ mask));
                }

                String value = new String(chars).intern();
                switch (stage) {
                    case 0:
                        decoded[count++] = value;
                        if ((position += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(position);
                            break;
                        }
                        labels = decoded;
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((position += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(position);
                            continue outer;
                        }
                        // prepare next encoded block
                        encoded = "";
                        encodedLength = encoded.length();
                        chunkLength = '\u001e';
                        position = -1;
                        break;
                }
                seed = 4;
                position++;
                chunk = encoded.substring(position, Math.min(position + chunkLength, encoded.length()));
                stage = 0;
            }
        }
    }
}
