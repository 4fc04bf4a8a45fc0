package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Shared.AppType;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SqlEditDialog extends JDialog implements ActionListener, ListSelectionListener, ItemListener,
        DocumentListener, SyntheticEnsembleWorker.TextReceiver
{
    protected LinearLayoutWidget toolbar = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
    protected JButton closeButton = new JButton(messages[33]);
    protected JList presetList = new JList();
    protected ArrayList<String> presetNames = new ArrayList<String>();
    protected JList sqlList = new JList();
    protected ArrayList<String> sqlNames = new ArrayList<String>();
    protected JTextField sqlText = new JTextField("");
    protected JTextField deleteStatement = new JTextField("");
    protected JTextField truncateStatement = new JTextField("");
    protected JTextField dropStatement = new JTextField("");
    protected JButton deleteButton = new JButton(messages[37]);
    protected JButton truncateButton = new JButton(messages[32]);
    protected JCheckBox confirmCheckBox = new JCheckBox(messages[15]);
    protected JButton acceptButton = new JButton(messages[19]);
    protected JLabel statusLabel = new JLabel(" ", SwingConstants.CENTER);
    protected GridLayoutWidget buttonGrid = new GridLayoutWidget(3, null);
    protected LinearLayoutWidget mainLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
    protected DatabaseConnection sqlExecutor;
    protected String appMode;
    protected boolean refractionMode = false;
    protected JButton saveButton;
    protected boolean insertMode = false;
    protected boolean updateMode = false;
    protected boolean updatingSelection = false;
    public boolean accepted = false;
    public String result = "";

    public SqlEditDialog(String mode, Frame parent, String title, DatabaseConnection sqlExecutor)
    {
        super(parent, title, true);

        try {
            if (AppType.isRefraction()) {
                RefractionContext refractionWrapper = RefractionContext.getInstance();

                if (sqlExecutor == refractionWrapper.getDatabase()) {
                    insertMode = mode.equalsIgnoreCase(messages[26]);
                    updateMode = mode.equalsIgnoreCase(messages[38]);

                    refractionMode = insertMode || updateMode;
                }
            }

            if (AppType.isVelocity()) {
                insertMode = mode.equalsIgnoreCase(messages[34]);
                updateMode = mode.equalsIgnoreCase(messages[35]);

                refractionMode = insertMode || updateMode;
            }

            this.sqlExecutor = sqlExecutor;
            appMode = mode;
            getContentPane().setLayout(new BorderLayout());
            getContentPane().add(mainLayout, BorderLayout.CENTER);

            // Fill and configure the Preset SQL panel.
            presetNames.add(messages[6]);
            presetNames.add(messages[29]);
            presetNames.add(messages[21]);
            presetNames.add(messages[22]);
            mainLayout.createLabel(messages[20], 2, 0);
            mainLayout.addComponent(new JScrollPane(presetList), 10);
            presetList.setListData(presetNames.toArray());
            presetList.addListSelectionListener(this);
            presetList.setSelectionMode(0);

            // Initialize SQL list display and configure its panel.
            mainLayout.createLabel(messages[0], 2, 0);
            mainLayout.addComponent(new JScrollPane(sqlList), 20);
            sqlList.setListData(sqlNames.toArray());
            sqlList.addListSelectionListener(this);
            sqlList.setSelectionMode(0);

            // Start the SQL Text container.
            mainLayout.createLabel(messages[17], 2, 0);
            mainLayout.addComponent(sqlText, 0);
            sqlText.getDocument().addDocumentListener(this);

            // Add the statement fields and their buttons.
            mainLayout.addComponent(buttonGrid, 0);
            if (refractionMode) {
                buttonGrid.addComponent(deleteStatement, 0, 0, 1.0, 10.0);
                buttonGrid.addComponent(deleteButton, 0, 1, 1.0, 0.0);
                buttonGrid.addComponent(truncateStatement, 1, 0, 1.0, 10.0);
                buttonGrid.addComponent(truncateButton, 1, 1, 1.0, 0.0);
                buttonGrid.addComponent(confirmCheckBox, 2, 1, 1.0, 0.0);
                confirmCheckBox.setSelected(true);
                buttonGrid.addComponent(statusLabel, 2, 0, 1.0, 10.0);
                deleteButton.addActionListener(this);
                truncateButton.addActionListener(this);
                deleteStatement.setEditable(false);
                truncateStatement.setEditable(false);
            }

            if (!refractionMode) {
                buttonGrid.addComponent(dropStatement, 0, 0, 1.0, 10.0);
                buttonGrid.addComponent(acceptButton, 0, 1, 1.0, 0.0);
                buttonGrid.addComponent(statusLabel, 1, 0, 1.0, 10.0);
                acceptButton.addActionListener(this);
                dropStatement.setEditable(false);
            }

            // Configure and display the Tool Bar.
            toolbar.addComponent(closeButton, 0);
            toolbar.addStretch(12);
            saveButton = toolbar.createButton(messages[16], this, 0);
            closeButton.addActionListener(this);

            // Get a list of defined SQL statements.
            refreshSqlList();

            // Assemble the final dialog panel.
            getContentPane().add(toolbar, BorderLayout.NORTH);
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            setSize(950, 780);
            setLocationRelativeTo(null);
            setVisible(true);
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void refreshSqlList()
    {
        try {
            sqlNames = SharedApplicationData.singleton().getListSQL(messages[24]);
            sqlList.setListData(sqlNames.toArray());
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e)
    {
    }

    @Override
    public void valueChanged(ListSelectionEvent event)
    {
        int index;

        try {
            if (updatingSelection) {
                return;
            }
            updatingSelection = true;

            if (event.getSource() == presetList) {
                index = presetList.getSelectedIndex();
                try {
                    if (index >= 0) {
                        sqlText.setText(presetNames.get(index));
                    }
                }
                catch (Exception e) {
                    throw e;
                }
                sqlList.clearSelection();
            }

            if (event.getSource() == sqlList) {
                index = sqlList.getSelectedIndex();
                try {
                    if (index >= 0) {
                        sqlText.setText(sqlNames.get(index));
                    }
                }
                catch (Exception e) {
                    throw e;
                }
                presetList.clearSelection();
            }
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }

        updatingSelection = false;
    }

    protected void runDelete()
    {
        String statement, message = "";
        int result;

        try {
            // If confirmation is required and refused, then do nothing and return.
            if (confirmCheckBox.isSelected()) {
                result = JOptionPane.showConfirmDialog(this, messages[12], messages[28],
                        JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null);
                if (result != JOptionPane.OK_OPTION) {
                    return;
                }
            }

            // Run the SQL statement.
            statement = deleteStatement.getText();
            try {
                sqlExecutor.executeUpdate(statement);
                if (AppType.isRefraction()) {
                    RefractionContext.getInstance().refresh();
                }
            }
            catch (Exception e) {
                throw e;
            }
        }
        catch (Exception e) {
            message = e.getMessage();
            ExceptionMonitor.add(e);
            try {
                JOptionPane.showMessageDialog(null, messages[30], messages[7], JOptionPane.ERROR_MESSAGE);
            }
            catch (Exception e2) {
                ExceptionMonitor.add(e2);
            }
        }
    }

    protected void runTruncate()
    {
        String statement, message = "";
        int result;

        try {
            if (confirmCheckBox.isSelected()) {
                result = JOptionPane.showConfirmDialog(this, messages[4], messages[18],
                        JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null);
                if (result != JOptionPane.OK_OPTION) {
                    return;
                }
            }

            statement = truncateStatement.getText();
            try {
                sqlExecutor.executeUpdate(statement);
                if (AppType.isRefraction()) {
                    RefractionContext.getInstance().refresh();
                }
            }
            catch (Exception e) {
                throw e;
            }
        }
        catch (Exception e) {
            message = e.getMessage();
            ExceptionMonitor.add(e);
            try {
                JOptionPane.showMessageDialog(null, messages[11], messages[2], JOptionPane.ERROR_MESSAGE);
            }
            catch (Exception e2) {
                ExceptionMonitor.add(e2);
            }
        }
    }

    protected void runDrop()
    {
        String statement, message = "";

        try {
            statement = dropStatement.getText();
            sqlExecutor.executeUpdate(statement);
        }
        catch (Exception e) {
            message = e.getMessage();
            ExceptionMonitor.add(e);
            try {
                JOptionPane.showMessageDialog(null, messages[30], messages[9], JOptionPane.ERROR_MESSAGE);
            }
            catch (Exception e2) {
                ExceptionMonitor.add(e2);
            }
        }
    }

    @Override
    public void setText(SyntheticEnsembleWorker worker, String text)
    {
        try {
            sqlText.setText(text);
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void accept()
    {
        try {
            accepted = true;
            result = sqlText.getText();
            dispose();
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        String text;

        try {
            if (e.getSource() == deleteButton) {
                runDelete();
            }
            else if (e.getSource() == truncateButton) {
                runTruncate();
            }
            else if (e.getSource() == acceptButton) {
                if (appMode.equalsIgnoreCase(messages[23])) {
                    accept();
                }
                else {
                    runDrop();
                }
            }
            else if (e.getSource() == saveButton) {
                text = sqlText.getText();
                if (text == null) {
                    return;
                }
                if (text.length() < 1) {
                    return;
                }
                SharedApplicationData.singleton().appendSQL(messages[8], text);
                refreshSqlList();
            }
            else if (e.getSource() == closeButton) {
                dispose();
            }
        }
        catch (Exception e2) {
            ExceptionMonitor.add(e2);
        }
    }

    protected void updateButtonStates()
    {
        String text;
        boolean forbidden;

        try {
            text = sqlText.getText();
            deleteStatement.setText(messages[3] + text);
            truncateStatement.setText(messages[10] + text);
            forbidden = Tools_Strings.startsWithIgnoreCase(text, messages[13])
                    || Tools_Strings.startsWithIgnoreCase(text, messages[1]);
            truncateButton.setEnabled(!forbidden);
            deleteButton.setEnabled(!forbidden);
            if (forbidden) {
                statusLabel.setText(messages[36]);
                statusLabel.setForeground(Color.red);
            }
            else {
                statusLabel.setText(messages[14]);
                statusLabel.setForeground(Color.blue);
            }
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void refreshDropStatement()
    {
        try {
            String sql = sqlText.getText();
            dropStatement.setText(messages[25] + appMode + messages[5] + sql);
            acceptButton.setEnabled(true);
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void insertUpdate(DocumentEvent e)
    {
        try {
            if (refractionMode) {
                updateButtonStates();
            }
            else {
                refreshDropStatement();
            }
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void removeUpdate(DocumentEvent e)
    {
        try {
            if (refractionMode) {
                updateButtonStates();
            }
            else {
                refreshDropStatement();
            }
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void changedUpdate(DocumentEvent e)
    {
        try {
            if (refractionMode) {
                updateButtonStates();
            }
            else {
                refreshDropStatement();
            }
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    private static final String[] messages;

    // Decodes the message table from its two encoded parts when the class is loaded.
    static {
        String[] decoded = new String[39];
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        char chunkLength = '4';
        int key = 94;
        boolean secondPart = false;
        int position = -1;

        while (true) {
            position++;
            char[] chars = encoded.substring(position, Math.min(position + chunkLength, encoded.length())).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 43;
                        break;
                    case 1:
                        mask = 85;
                        break;
                    case 2:
                        mask = 124;
                        break;
                    case 3:
                        mask = 97;
                        break;
                    case 4:
                        mask = 29;
                        break;
                    case 5:
                        mask = 73;
                        break;
                    default:
                        mask = 72;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();

            position += chunkLength;
            if (position < length) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            encoded = "";
            length = encoded.length();
            chunkLength = '\u000b';
            position = -1;
            key = 98;
            secondPart = true;
        }
        messages = decoded;
    }
}
