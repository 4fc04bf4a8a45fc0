package com.BrasaLin.Windows.ConvertedWave;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Modal dialog that asks for a name and two numeric settings.
 */
public class NameEntryDialog extends JDialog implements GenericObjectListener.Listener, ActionListener, DocumentListener {

    protected RefractionContext sessionHandle;

    protected JButton cancelButton;
    protected JButton okButton;
    protected JTextField nameField;
    protected JLabel statusLabel;
    protected JTextField offsetField;
    protected JTextField scaleField;
    protected String configPath;
    protected ParameterTree parameters;
    public boolean confirmed;

    public double getOffset() {
        return Tools_Widget.extractDouble(this.offsetField, -20000.0, -20000.0, 100000.0);
    }

    public double getScale() {
        return Tools_Widget.extractDouble(this.scaleField, 1000.0, 100.0, 20000.0);
    }

    public String getEnteredName() {
        String name = "";
        try {
            name = stringTable[4] + this.nameField.getText();
        }
        catch(Exception e) {
            ExceptionMonitor.add(e);
        }
        return name;
    }

    public NameEntryDialog() {

        this.cancelButton = new JButton(stringTable[16]);
        this.okButton = new JButton(stringTable[3]);
        this.nameField = new JTextField(stringTable[9]);
        this.statusLabel = new JLabel(" ");
        this.offsetField = new JTextField(stringTable[7]);
        this.scaleField = new JTextField(stringTable[10]);
        this.parameters = new ParameterTree();
        this.confirmed = false;

        try {

            this.sessionHandle = RefractionContext.getInstance();
            this.configPath = this.sessionHandle.projectPath() + stringTable[6];

            this.parameters.read(this.configPath);

            this.getContentPane().setLayout(new BorderLayout());

            LinearLayoutWidget contentLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            GridLayoutWidget layout = contentLayout.createGridLayoutWidget(3, 0);
            int row = 0;

            layout.addSimple(row++, new JLabel(stringTable[11]), this.nameField);
            layout.addSimple(row++, new JLabel(stringTable[21]), this.statusLabel);
            layout.addSimple(row++, new JLabel(stringTable[13]), this.offsetField);
            layout.addSimple(row++, new JLabel(stringTable[19]), this.scaleField);

            this.nameField.setText(this.parameters.string_get(stringTable[14], stringTable[12]));
            this.offsetField.setText(Double.toString(this.parameters.double_get(stringTable[5], 1000.0)));
            this.scaleField.setText(Double.toString(this.parameters.double_get(stringTable[0], 1000.0)));

            this.nameField.getDocument().addDocumentListener(this);

            LinearLayoutWidget bottomLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            bottomLayout.addStretch(10);
            bottomLayout.addComponent(this.okButton, 0);
            bottomLayout.addComponent(this.cancelButton, 0);
            bottomLayout.addStretch(10);

            this.okButton.addActionListener(this);
            this.cancelButton.addActionListener(this);

            this.getContentPane().add(contentLayout, BorderLayout.CENTER);
            this.getContentPane().add(bottomLayout, BorderLayout.SOUTH);

            this.setModalityType(JDialog.ModalityType.APPLICATION_MODAL);
            this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            this.pack();
            this.setSize(this.getSize().width + 200, this.getSize().height);
            this.setTitle(stringTable[18]);
            this.setLocationRelativeTo(null);

            this.validateName();

            this.setVisible(true);
            this.requestFocus();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    protected void validateName() {
        try {

            this.okButton.setEnabled(false);

            String n = this.nameField.getText();

            this.statusLabel.setText("");

            if (n.length() < 3) {
                this.statusLabel.setForeground(Color.red);
                this.statusLabel.setText(stringTable[8]);
                return;
            }

            if (!Tools_Strings.isAlphaNumeric(n, true, false)) {
                this.statusLabel.setForeground(Color.red);
                this.statusLabel.setText(stringTable[15]);
                return;
            }

            if (Tools_Strings.startsWithNumber(n)) {
                this.statusLabel.setForeground(Color.red);
                this.statusLabel.setText(stringTable[2]);
                return;
            }

            String msg = stringTable[1] + n;

            this.okButton.setEnabled(true);
            this.statusLabel.setForeground(Color.blue);
            this.statusLabel.setText(msg);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    @Override
    public void insertUpdate(DocumentEvent documentEvent) {
        try {
            this.validateName();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    @Override
    public void removeUpdate(DocumentEvent documentEvent) {
        try {
            this.validateName();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    @Override
    public void changedUpdate(DocumentEvent documentEvent) {
        try {
            this.validateName();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected DatabaseConnection getConnection() {
        try {
            return RefractionContext.getInstance().getDatabase();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return null;
    }
    public void handleGenericObjectListener(Object sender, Object data) {

    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            if (e.getSource() == this.okButton) {

                this.confirmed = true;
                this.dispose();
                return;
            }
            if (e.getSource() == this.cancelButton) {
                this.dispose();
                return;
            }
        } catch (Exception e1) {
            ExceptionMonitor.add(e1);
        }
    }

    private static final String[] stringTable;

    // Decodes the string table: length-prefixed chunks XOR-ed with a rotating mask.
    static {
        String[] table = new String[22];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '\u0006';
        int pos = -1;
        int key = 107;
        boolean secondPart = false;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, Math.min(pos + chunkLength, data.length())).toCharArray();
            for (int idx = 0; idx < chars.length; idx++) {
                int mask;
                switch (idx % 7) {
                    case 0:
                        mask = 11;
                        break;
                    case 1:
                        mask = 75;
                        break;
                    case 2:
                        mask = 67;
                        break;
                    case 3:
                        mask = 8;
                        break;
                    case 4:
                        mask = 61;
                        break;
                    case 5:
                        mask = 65;
                        break;
                    default:
                        mask = 33;
                        break;
                }
                chars[idx] = (char) (chars[idx] ^ (key ^ mask));
            }
            table[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            data = "";
            dataLength = data.length();
            chunkLength = '\u0005';
            pos = -1;
            key = 116;
            secondPart = true;
        }
        stringTable = table;
    }
}
