package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.Worker.Import.ImportTask;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

public class ImportDialog extends JDialog implements ActionListener {
    public boolean accepted;

    protected JButton okButton, cancelButton;
    protected JTextField inputField;
    protected JTextField secondField;
    protected JTextField thirdField;

    public ImportDialog() {
        okButton = new JButton(strings[0]);
        cancelButton = new JButton(strings[4]);
        inputField = new JTextField("");
        secondField = new JTextField(strings[8]);
        thirdField = new JTextField(strings[3]);

        accepted = false;
        try {
            this.getContentPane().setLayout(new BorderLayout());

            final LinearLayoutWidget vertLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

            final GridLayoutWidget gridLayout = vertLayout.createGridLayoutWidget(3, 0);
            gridLayout.addSimple(0, new JLabel(strings[1]), inputField);
            gridLayout.addSimple(1, new JLabel(strings[9]), secondField);
            gridLayout.addSimple(2, new JLabel(strings[6]), thirdField);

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
            this.setTitle(strings[7]);
            setLocationRelativeTo(null);
        } catch (final Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void validateInput() {
        try {
            okButton.setEnabled(false);
            final String datum = thirdField.getText();
        } catch (final Exception e) {
            ExceptionMonitor.add(e);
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

    public void startImport() {
        try {
            final EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Processing);
            final ImportTask task = new ImportTask();
            task.setMode(ImportTask.Mode.Sequential);
            sequence.add(task);
        } catch (final Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void actionPerformed(final ActionEvent e) {
        try {
            if (e.getSource() == okButton) {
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
        String[] decoded = new String[10];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0012';
        int position = -1;
        outer:
        while (true) {
            int key = 32;
            position++;
            String chunk = data.substring(position, Math.min(position + chunkLength, data.length()));
            int pass = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 84;
                            break;
                        case 1:
                            mask = 119;
                            break;
                        case 2:
                            mask = 37;
                            break;
                        case 3:
                            mask = 45;
                            break;
                        case 4:
                            mask = 63;
                            break;
                        case 5:
                            mask = 17;
                            break;
                        default:
                            mask = 7;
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
                        chunkLength = '\u0002';
                        position = -1;
                        break;
                }
                key = 26;
                position++;
                chunk = data.substring(position, Math.min(position + chunkLength, data.length()));
                pass = 0;
            }
        }
        strings = decoded;
    }
}
