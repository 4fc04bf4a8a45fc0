package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.WindowConstants;

public class SelectionDialog extends JDialog implements ActionListener {

    protected JButton closeButton;
    public JCheckBox optionOneBox;
    public JCheckBox optionTwoBox;
    public JCheckBox optionThreeBox;
    public JRadioButton firstRadio;
    public JRadioButton secondRadio;
    protected ButtonGroup radioGroup;
    public boolean confirmed;
    private static final String[] pickerLabels;

    // Decodes the label table.
    static {
        String[] result = new String[14];
        int index = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = '\u0005';
        int pos = -1;
        outer: while (true) {
            int key = 55;
            pos++;
            String chunk = data.substring(pos, Math.min(pos + chunkLength, data.length()));
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int n = 0; n < chars.length; n++) {
                    int mask;
                    switch (n % 7) {
                        case 0:
                            mask = 69;
                            break;
                        case 1:
                            mask = 3;
                            break;
                        case 2:
                            mask = 100;
                            break;
                        case 3:
                            mask = 38;
                            break;
                        case 4:
                            mask = 107;
                            break;
                        case 5:
                            mask = 52;
                            break;
                        default:
                            mask = 89;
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
                        chunkLength = '\u0005';
                        pos = -1;
                        break;
                }
                key = 24;
                pos++;
                chunk = data.substring(pos, Math.min(pos + chunkLength, data.length()));
                stage = 0;
            }
        }
    }

    public SelectionDialog(boolean panOption) {
        super();
        closeButton = new JButton(pickerLabels[9]);
        optionOneBox = new JCheckBox(pickerLabels[1]);
        optionTwoBox = new JCheckBox(pickerLabels[5]);
        optionThreeBox = new JCheckBox(pickerLabels[13]);
        firstRadio = new JRadioButton(pickerLabels[3]);
        secondRadio = new JRadioButton(pickerLabels[8]);
        radioGroup = new ButtonGroup();
        confirmed = false;
        try {
            getContentPane().setLayout(new BorderLayout());
            if (panOption) {
                LinearLayoutWidget panel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
                panel.addComponent(firstRadio, 0);
                panel.addComponent(secondRadio, 0);
                panel.addComponent(new JLabel(" "), 0);
                radioGroup.add(firstRadio);
                radioGroup.add(secondRadio);
                firstRadio.setSelected(true);
                optionOneBox = new JCheckBox(pickerLabels[2]);
                optionTwoBox = new JCheckBox(pickerLabels[7]);
                optionThreeBox = new JCheckBox(pickerLabels[6]);
                getContentPane().add(panel, BorderLayout.NORTH);
            }
            LinearLayoutWidget linear = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            linear.addComponent(optionOneBox, 0);
            linear.addComponent(optionTwoBox, 0);
            linear.addComponent(optionThreeBox, 0);
            LinearLayoutWidget panel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            closeButton = panel.createButton(pickerLabels[11], this, 0);
            panel.addStretch(10);
            getContentPane().add(linear, BorderLayout.CENTER);
            getContentPane().add(panel, BorderLayout.SOUTH);
            setModalityType(ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
            pack();
            setTitle(pickerLabels[10]);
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

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            if (e.getSource() == closeButton) {
                confirmed = true;
                dispose();
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
}
