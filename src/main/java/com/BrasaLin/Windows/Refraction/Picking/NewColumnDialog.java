package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.EnsemblePicks;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class NewColumnDialog extends JDialog implements ActionListener, DocumentListener {
    public boolean accepted;

    protected JButton okButton, cancelButton;
    protected JTextField nameField;
    protected JLabel messageLabel;

    public NewColumnDialog() {
        okButton = new JButton(strings[4]);
        cancelButton = new JButton(strings[7]);
        nameField = new JTextField("");
        messageLabel = new JLabel("");

        accepted = false;
        try {
            this.getContentPane().setLayout(new BorderLayout());

            final LinearLayoutWidget vertLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

            final GridLayoutWidget gridLayout = vertLayout.createGridLayoutWidget(3, 0);
            gridLayout.addSimple(0, new JLabel(strings[11]), nameField);
            gridLayout.addSimple(1, new JLabel(" "), messageLabel);
            nameField.getDocument().addDocumentListener(this);

            vertLayout.addStretch(10);
            final LinearLayoutWidget horizLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            horizLayout.addComponent(okButton, 0);
            horizLayout.addComponent(cancelButton, 0);
            okButton.addActionListener(this);
            cancelButton.addActionListener(this);
            horizLayout.addStretch(10);

            this.getContentPane().add(vertLayout, BorderLayout.CENTER);
            this.getContentPane().add(horizLayout, BorderLayout.SOUTH);

            this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            this.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
            this.pack();
            this.setSize(getSize().width + 100, getSize().height);
            this.setTitle(strings[10]);
            setLocationRelativeTo(null);
        } catch (final Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void validateInput() {
        try {
            okButton.setEnabled(false);
            final String name = nameField.getText();
            messageLabel.setText("");

            if (name.length() < 3) {
                messageLabel.setForeground(Color.red);
                messageLabel.setText(strings[5]);
                return;
            }

            if (!Tools_Strings.isAlphaNumeric(name, true, false)) {
                messageLabel.setForeground(Color.red);
                messageLabel.setText(strings[12]);
                return;
            }

            if (Tools_Strings.startsWithNumber(name)) {
                messageLabel.setForeground(Color.red);
                messageLabel.setText(strings[1]);
                return;
            }

            final String columnToCreate = strings[13] + name;
            final ITraceTable traceTable = RefractionContext.getInstance().getDataset().traceTable();
            if (traceTable.column_exists(columnToCreate)) {
                messageLabel.setForeground(Color.red);
                messageLabel.setText(strings[2]);
                return;
            }

            okButton.setEnabled(true);
            messageLabel.setForeground(Color.blue);
            messageLabel.setText(strings[6] + columnToCreate);
        } catch (final Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void insertUpdate(final DocumentEvent e) {
        try {
            validateInput();
        } catch (final Exception e1) {
            ExceptionMonitor.add(e1);
        }
    }

    public void removeUpdate(final DocumentEvent e) {
        try {
            validateInput();
        } catch (final Exception e1) {
            ExceptionMonitor.add(e1);
        }
    }

    public void changedUpdate(final DocumentEvent e) {
        try {
            validateInput();
        } catch (final Exception e1) {
            ExceptionMonitor.add(e1);
        }
    }

    public void openDialog() {
        try {
            accepted = false;
            validateInput();
            setVisible(true);
            requestFocus();
        } catch (final Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected boolean allowsEdit() {
        return true;
    }

    public void actionPerformed(final ActionEvent e) {
        try {
            if (e.getSource() == okButton) {
                final String name = nameField.getText();
                final String columnToCreate = strings[8] + name;
                final RefractionContext context = RefractionContext.getInstance();
                if (context.getDataset().traceTable().needToExpandTableMemory(DataType.Float)) {
                    final int returnStatus = JOptionPane.showConfirmDialog(null, strings[3], "", JOptionPane.YES_NO_OPTION);
                    if (returnStatus != JOptionPane.YES_OPTION)
                        return;
                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    try {
                        context.expandTableMemory();
                    } catch (Exception e2) {
                    }
                    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }

                final ITraceTable traceTable = context.getDataset().traceTable();
                final int newColumnIndex = traceTable.column_append(columnToCreate, DataType.Float);
                traceTable.setColumnValue(newColumnIndex, EnsemblePicks.NO_PICK);
                accepted = true;
                dispose();
            }
            if (e.getSource() == cancelButton)
                dispose();
        } catch (final Exception e2) {
            ExceptionMonitor.add(e2);
        }
    }

    private static final String[] strings;

    // Decodes the XOR-encoded string table.
    static {
        String[] decoded = new String[14];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0006';
        int position = -1;
        outer:
        while (true) {
            int key = 82;
            position++;
            String chunk = data.substring(position, Math.min(position + chunkLength, data.length()));
            int pass = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 94;
                            break;
                        case 1:
                            mask = 10;
                            break;
                        case 2:
                            mask = 113;
                            break;
                        case 3:
                            mask = 117;
                            break;
                        case 4:
                            mask = 56;
                            break;
                        case 5:
                            mask = 115;
                            break;
                        default:
                            mask = 26;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                }
                String value = new String(chars).intern();
                switch (pass) {
                    case 0:
                        decoded[count++] = value;
                        if ((position += chunkLength) < dataLength) {
                            chunkLength = data.charAt(position);
                            break;
                        }
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((position += chunkLength) < dataLength) {
                            chunkLength = data.charAt(position);
                            continue outer;
                        }
                        data = "";
                        dataLength = "".length();
                        chunkLength = ')';
                        position = -1;
                        break;
                }
                key = 31;
                position++;
                chunk = data.substring(position, Math.min(position + chunkLength, data.length()));
                pass = 0;
            }
        }
        strings = decoded;
    }
}
