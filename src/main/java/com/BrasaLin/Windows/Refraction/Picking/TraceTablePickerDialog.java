package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TraceTable.TraceTableExtractor;
import com.BrasaLin.Ensemble.EnsemblePicks;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.ExtractSettingsPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class TraceTablePickerDialog extends JDialog implements ActionListener, ItemListener, ITraceTableScannerMonitor {
    protected ArrayList<PickRow> rows;
    protected JButton startButton;
    protected JButton cancelButton;
    protected JRadioButton secondaryRadio;
    protected JRadioButton primaryRadio;
    protected ButtonGroup radioGroup;
    protected ComboStringListWrapper columnCombo;
    protected ExtractSettingsPanel settingsPanel;
    protected JCheckBox optionCheckBox;
    protected JTextField lowerLimitField;
    protected JTextField upperLimitField;
    public boolean finished;
    protected JProgressBar progressBar;
    protected boolean simpleMode;
    private static final String[] texts;

    // Decodes the obfuscated string table.
    static {
        final String[] decoded = new String[38];
        int count = 0;
        String source = "";
        int sourceLength = "".length();
        char chunkLength = '\u0006';
        int position = -1;
        decode: while (true) {
            int key = 19;
            position++;
            String chunk = source.substring(position, Math.min(position + chunkLength, source.length()));
            int stage = -1;
            while (true) {
                final char[] chars = chunk.toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 72;
                            break;
                        case 1:
                            mask = 88;
                            break;
                        case 2:
                            mask = 83;
                            break;
                        case 3:
                            mask = 84;
                            break;
                        case 4:
                            mask = 54;
                            break;
                        case 5:
                            mask = 55;
                            break;
                        default:
                            mask = 13;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                }
                final String text = new String(chars).intern();
                if (stage == 0) {
                    decoded[count++] = text;
                    if ((position += chunkLength) >= sourceLength) {
                        break decode;
                    }
                    chunkLength = source.charAt(position);
                } else {
                    decoded[count++] = text;
                    if ((position += chunkLength) < sourceLength) {
                        chunkLength = source.charAt(position);
                        continue decode;
                    }
                    source = "";
                    sourceLength = "".length();
                    chunkLength = '\u000e';
                    position = -1;
                }
                key = 102;
                position++;
                chunk = source.substring(position, Math.min(position + chunkLength, source.length()));
                stage = 0;
            }
        }
        texts = decoded;
    }
    
    public TraceTablePickerDialog(final boolean simple) {
        this.rows = new ArrayList<PickRow>();
        this.startButton = new JButton(texts[29]);
        this.cancelButton = new JButton(texts[26]);
        this.secondaryRadio = new JRadioButton(texts[28]);
        final RefractionContext[] contexts = PickControl.getContexts();
        this.primaryRadio = new JRadioButton(texts[7]);
        final RefractionContext[] activeContexts = contexts;
        this.radioGroup = new ButtonGroup();
        this.columnCombo = new ComboStringListWrapper();
        this.settingsPanel = new ExtractSettingsPanel();
        this.optionCheckBox = new JCheckBox(texts[35]);
        this.lowerLimitField = new JTextField("");
        this.upperLimitField = new JTextField(texts[18]);
        this.progressBar = new JProgressBar();
        this.finished = false;
        try {
            this.simpleMode = simple;
            this.getContentPane().setLayout(new BorderLayout());
            final LinearLayoutWidget linearLayoutWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            GridLayoutWidget gridLayoutWidget = linearLayoutWidget.createGridLayoutWidget(3, texts[2], 0);
            gridLayoutWidget.addSimple(0, new JLabel(texts[12]), this.columnCombo);
            this.columnCombo.setPreferredSelected(texts[14]);
            if (!this.simpleMode) {
                final LinearLayoutWidget radioPanel = linearLayoutWidget.createVertical(3, texts[16], 0);
                this.radioGroup.add(this.primaryRadio);
                this.radioGroup.add(this.secondaryRadio);
                this.primaryRadio.addActionListener(this);
                this.secondaryRadio.addActionListener(this);
                radioPanel.addComponent(this.primaryRadio, 0);
                radioPanel.addComponent(this.secondaryRadio, 0);
                this.primaryRadio.setSelected(true);
            }
            if (this.simpleMode) {
                gridLayoutWidget = linearLayoutWidget.createGridLayoutWidget(3, texts[21], 0);
                gridLayoutWidget.addSimple(0, new JLabel(texts[23]), this.lowerLimitField);
                gridLayoutWidget.addSimple(1, new JLabel(texts[36]), this.upperLimitField);
            }
            rowsBlock: {
                if (!this.simpleMode) {
                    final LinearLayoutWidget optionPanel = linearLayoutWidget.createVertical(3, texts[5], 0);
                    optionPanel.addComponent(this.optionCheckBox, 0);
                    linearLayoutWidget.addComponent(this.settingsPanel, 0);
                    gridLayoutWidget = linearLayoutWidget.createGridLayoutWidget(2, texts[33], 0);
                    int row = 0;
                    final JLabel label = new JLabel(texts[15]);
                    label.setForeground(Color.blue);
                    gridLayoutWidget.addComponent(label, row, 0, 1.0, 1.0, 1, 5);
                    ++row;
                    gridLayoutWidget.addComponent(new JLabel(texts[4]), row, 0, 1.0, 1.0);
                    gridLayoutWidget.addComponent(new JLabel(texts[20]), row, 1, 1.0, 1.0);
                    gridLayoutWidget.addComponent(new JLabel(texts[3]), row, 2, 1.0, 21.0);
                    gridLayoutWidget.addComponent(new JLabel(texts[25]), row, 3, 1.0, 1.0);
                    gridLayoutWidget.addComponent(new JLabel(texts[30]), row, 4, 1.0, 1.0);
                    ++row;
                    int i = 0;
                    while (i < 4) {
                        final PickRow pickRow = new PickRow();
                        try {
                            gridLayoutWidget.addComponent(pickRow.enabledCheckBox, row, 0, 1.0, 1.0);
                            gridLayoutWidget.addComponent(pickRow.operationCombo, row, 1, 1.0, 1.0);
                            gridLayoutWidget.addComponent(pickRow.columnCombo, row, 2, 1.0, 21.0);
                            gridLayoutWidget.addComponent(pickRow.minField, row, 3, 1.0, 1.0);
                            gridLayoutWidget.addComponent(pickRow.maxField, row, 4, 1.0, 1.0);
                            pickRow.operationCombo.addItemListener(this);
                            this.rows.add(pickRow);
                            ++row;
                            ++i;
                            if (activeContexts == null) {
                                break rowsBlock;
                            }
                        }
                        catch (Exception ex) {
                            throw wrapException(ex);
                        }
                    }
                }
                this.progressBar.setMaximum(1000);
                linearLayoutWidget.addComponent(this.progressBar, 0);
                linearLayoutWidget.addStretch(10);
            }
            final LinearLayoutWidget buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            buttonLayout.addComponent(this.startButton, 0);
            buttonLayout.addComponent(this.cancelButton, 0);
            this.startButton.addActionListener(this);
            this.cancelButton.addActionListener(this);
            buttonLayout.addStretch(10);
            this.getContentPane().add(linearLayoutWidget, BorderLayout.CENTER);
            this.getContentPane().add(buttonLayout, BorderLayout.SOUTH);
            this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
            this.pack();
            this.setSize(this.getSize().width + 300, this.getSize().height);
            this.setTitle(texts[24]);
            this.setLocationRelativeTo(null);
        }
        catch (Exception ex2) {
            ExceptionMonitor.add(ex2);
        }
    }
    
    @Override
    public void setPercentDone(double n) {
        try {
            n = Math.max(n, 0.0);
            n = Math.min(n, 99.99);
            this.progressBar.setValue((int)(10.0 * n));
            this.progressBar.paintImmediately(0, 0, 500, 30);
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    public void setMessage(final String s) {
    }
    
    protected DatabaseConnection getDatabase() {
        try {
            return RefractionContext.getInstance().getDatabase();
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return null;
        }
    }
    
    protected void refreshRowColumns() {
        final RefractionContext[] contexts = PickControl.getContexts();
        try {
            final ArrayList<String> secondKindColumns = this.getDatabase().getColumnNames(texts[10]);
            final ArrayList<String> firstKindColumns = this.getDatabase().getColumnNames(texts[8]);
            final ArrayList<String> otherColumns = new ArrayList<String>();
            otherColumns.add(texts[19]);
            final Iterator<PickRow> iterator = this.rows.iterator();
            while (true) {
                while (true) {
                    try {
                        if (contexts != null) {
                            if (iterator.hasNext()) {
                                final PickRow pickRow = iterator.next();
                                try {
                                    if (pickRow.operationCombo.getSelectedIndex() == 0) {
                                        pickRow.columnCombo.setStringArray(firstKindColumns);
                                        if (contexts != null) {
                                            continue;
                                        }
                                    }
                                }
                                catch (Exception ex) {
                                    throw wrapException(ex);
                                }
                                try {
                                    if (pickRow.operationCombo.getSelectedIndex() == 1) {
                                        pickRow.columnCombo.setStringArray(secondKindColumns);
                                        if (contexts != null) {
                                            continue;
                                        }
                                    }
                                }
                                catch (Exception ex2) {
                                    throw wrapException(ex2);
                                }
                                try {
                                    pickRow.columnCombo.setStringArray(otherColumns);
                                    continue;
                                }
                                catch (Exception ex3) {
                                    throw wrapException(ex3);
                                }
                            }
                        }
                    }
                    catch (Exception ex4) {
                        throw wrapException(ex4);
                    }
                    break;
                }
                break;
            }
        }
        catch (Exception ex5) {
            ExceptionMonitor.add(ex5);
        }
    }
    
    @Override
    public void itemStateChanged(final ItemEvent itemEvent) {
        try {
            this.refreshRowColumns();
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    protected void loadColumns() {
        try {
            final ITraceTable traceTable = RefractionContext.getInstance().getDataset().traceTable();
            ArrayList<String> columns = null;
            if (this.primaryRadio.isSelected()) {
                columns = traceTable.columns(texts[6]);
            }
            else {
                columns = traceTable.columns();
            }
            this.columnCombo.setStringArray(columns);
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    public void showDialog() {
        try {
            this.finished = false;
            this.loadColumns();
            this.settingsPanel.reset();
            this.refreshRowColumns();
            this.progressBar.setValue(0);
            this.setVisible(true);
            this.requestFocus();
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    protected boolean isAllowed() {
        return true;
    }
    
    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
        final RefractionContext[] contexts = PickControl.getContexts();
        try {
            if (actionEvent.getSource() == this.secondaryRadio || actionEvent.getSource() == this.primaryRadio) {
                this.loadColumns();
            }
            else if (actionEvent.getSource() == this.startButton) {
                final ITraceTable traceTable = RefractionContext.getInstance().getDataset().traceTable();
                final String selectedString = this.columnCombo.getSelectedString();
                boolean reservedColumn = true;
                reservedCheck: {
                    try {
                        if (selectedString.equalsIgnoreCase(texts[0])) {
                            break reservedCheck;
                        }
                        try {
                            if (selectedString.equalsIgnoreCase(texts[11])) {
                                break reservedCheck;
                            }
                            try {
                                if (selectedString.equalsIgnoreCase(texts[22])) {
                                    break reservedCheck;
                                }
                                try {
                                    if (selectedString.equalsIgnoreCase(texts[27])) {
                                        break reservedCheck;
                                    }
                                    try {
                                        if (selectedString.equalsIgnoreCase(texts[1])) {
                                            break reservedCheck;
                                        }
                                        try {
                                            if (selectedString.equalsIgnoreCase(texts[32])) {
                                                break reservedCheck;
                                            }
                                            reservedColumn = false;
                                        }
                                        catch (Exception ex) {
                                            throw wrapException(ex);
                                        }
                                    }
                                    catch (Exception ex2) {
                                        throw wrapException(ex2);
                                    }
                                }
                                catch (Exception ex3) {
                                    throw wrapException(ex3);
                                }
                            }
                            catch (Exception ex4) {
                                throw wrapException(ex4);
                            }
                        }
                        catch (Exception ex5) {
                            throw wrapException(ex5);
                        }
                    }
                    catch (Exception ex6) {
                        throw wrapException(ex6);
                    }
                }
                if (reservedColumn) {
                    JOptionPane.showMessageDialog(null, texts[9], texts[17], JOptionPane.ERROR_MESSAGE);
                    return;
                }
                if (JOptionPane.showConfirmDialog(this, texts[31] + selectedString + "", texts[37], JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null) != JOptionPane.OK_OPTION) {
                    return;
                }
                this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                final TraceTableExtractor traceTableExtractor = new TraceTableExtractor();
                traceTableExtractor.missingValue = EnsemblePicks.NO_PICK;
                traceTableExtractor.columnIndex = traceTable.column_indexOfColumn(selectedString);
                traceTableExtractor.simpleMode = this.simpleMode;
                traceTableExtractor.lowerLimit = Tools_Widget.extractDouble(this.lowerLimitField, 0.0, 0.0, 40000.0);
                traceTableExtractor.upperLimit = Tools_Widget.extractDouble(this.upperLimitField, 20000.0, 0.0, 40000.0);
                traceTableExtractor.primarySetting = this.settingsPanel.getStart();
                traceTableExtractor.secondarySetting = this.settingsPanel.getEnd();
                traceTableExtractor.tertiarySetting = this.settingsPanel.getStep();
                traceTableExtractor.optionEnabled = this.optionCheckBox.isSelected();
                for (final PickRow pickRow : this.rows) {
                    try {
                        if (contexts == null) {
                            return;
                        }
                        if (pickRow.enabledCheckBox.isSelected()) {
                            traceTableExtractor.addCondition(pickRow.getOperation(), pickRow.getColumnName(), pickRow.getMinValue(), pickRow.getMaxValue());
                        }
                    }
                    catch (Exception ex8) {
                        throw wrapException(ex8);
                    }
                }
                traceTableExtractor.extract(traceTable, this);
                this.setCursor(Cursor.getDefaultCursor());
                this.progressBar.setValue(0);
                this.finished = true;
            }
            else {
                if (actionEvent.getSource() != this.cancelButton) {
                    return;
                }
                this.dispose();
            }
        }
        catch (Exception ex9) {
            this.setCursor(Cursor.getDefaultCursor());
            ExceptionMonitor.add(ex9);
        }
    }
    
    private static Exception wrapException(final Exception ex) {
        return ex;
    }
    
    protected class PickRow
    {
        public JCheckBox enabledCheckBox;
        public JComboBox<String> operationCombo;
        public ComboStringListWrapper columnCombo;
        public JTextField minField;
        public JTextField maxField;
        private static final String[] labels;

        // Decodes the obfuscated string table.
        static {
            final String[] decoded = new String[8];
            int count = 0;
            String source = "";
            int sourceLength = "".length();
            char chunkLength = '\u0004';
            int position = -1;
            decode: while (true) {
                int key = 4;
                position++;
                String chunk = source.substring(position, Math.min(position + chunkLength, source.length()));
                int stage = -1;
                while (true) {
                    final char[] chars = chunk.toCharArray();
                    for (int index = 0; index < chars.length; index++) {
                        int mask;
                        switch (index % 7) {
                            case 0:
                                mask = 90;
                                break;
                            case 1:
                                mask = 26;
                                break;
                            case 2:
                                mask = 105;
                                break;
                            case 3:
                                mask = 104;
                                break;
                            case 4:
                                mask = 65;
                                break;
                            case 5:
                                mask = 64;
                                break;
                            default:
                                mask = 63;
                                break;
                        }
                        chars[index] = (char) (chars[index] ^ (key ^ mask));
                    }
                    final String text = new String(chars).intern();
                    if (stage == 0) {
                        decoded[count++] = text;
                        if ((position += chunkLength) >= sourceLength) {
                            break decode;
                        }
                        chunkLength = source.charAt(position);
                    } else {
                        decoded[count++] = text;
                        if ((position += chunkLength) < sourceLength) {
                            chunkLength = source.charAt(position);
                            continue decode;
                        }
                        source = "";
                        sourceLength = "".length();
                        chunkLength = '\u0004';
                        position = -1;
                    }
                    key = 43;
                    position++;
                    chunk = source.substring(position, Math.min(position + chunkLength, source.length()));
                    stage = 0;
                }
            }
            labels = decoded;
        }
        
        public PickRow() {
            this.enabledCheckBox = new JCheckBox(PickRow.labels[1]);
            this.operationCombo = new JComboBox<String>();
            this.columnCombo = new ComboStringListWrapper();
            this.minField = new JTextField("");
            this.maxField = new JTextField(PickRow.labels[6]);
            this.operationCombo.addItem(PickRow.labels[3]);
            this.operationCombo.addItem(PickRow.labels[2]);
            this.operationCombo.addItem(PickRow.labels[7]);
            this.operationCombo.setSelectedIndex(0);
        }
        
        public double getMinValue() {
            return Tools_Widget.extractDouble(this.minField, 0.0, -1.0E30, 1.0E30);
        }
        
        public double getMaxValue() {
            return Tools_Widget.extractDouble(this.maxField, 0.0, -1.0E30, 1.0E30);
        }
        
        public String getColumnName() {
            try {
                return this.columnCombo.getSelectedString();
            }
            catch (Exception ex) {
                ExceptionMonitor.add(ex);
                return null;
            }
        }
        
        public String getOperation() {
            if (this.operationCombo.getSelectedIndex() == 0) {
                return PickRow.labels[0];
            }
            if (this.operationCombo.getSelectedIndex() == 1) {
                return PickRow.labels[4];
            }
            return PickRow.labels[5];
        }
    }
}
