package com.BrasaLin.Windows.Refraction.Database;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.FloatGrid;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.Paintables.CurvePaintable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class InterpolationDialog extends JDialog implements GenericObjectListener.Listener, ActionListener
{
    protected RefractionContext project = null;

    protected JButton closeButton = new JButton(strings[3]);
    protected JButton runButton = new JButton(strings[31]);

    protected JCheckBox shotOutputCheck = new JCheckBox(strings[0]);
    protected JCheckBox receiverOutputCheck = new JCheckBox(strings[46]);
    protected JCheckBox shotInputCheck = new JCheckBox(strings[35]);
    protected JCheckBox receiverInputCheck = new JCheckBox(strings[57]);
    protected JCheckBox overwriteCheck = new JCheckBox(strings[41]);
    protected ComboStringListWrapper attributeCombo = new ComboStringListWrapper();

    protected JRadioButton gridRadio = new JRadioButton(strings[44]);
    protected JRadioButton pointRadio = new JRadioButton(strings[17]);
    protected ButtonGroup modeGroup = new ButtonGroup();
    protected LinearLayoutWidget rangeLayout;
    protected JLabel statusLabel = new JLabel(" ");
    protected JTextField minField = new JTextField(strings[18]);
    protected JTextField maxField = new JTextField(strings[23]);
    protected JLabel messageLabel = new JLabel(strings[53]);

    protected double weightedSum = 0.0;
    protected double weightSum = 0.0;


    public InterpolationDialog() {
        try {
            project = RefractionContext.getInstance();

            project.getCurve();
            getContentPane().setLayout(new BorderLayout());
            
            LinearLayoutWidget mainLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            LinearLayoutWidget box = mainLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, strings[13], 0);
            box.addComponent(shotInputCheck, 0);
            box.addComponent(receiverInputCheck, 0);
            shotInputCheck.addActionListener(this);
            shotInputCheck.setSelected(true);
            receiverInputCheck.addActionListener(this);
            receiverInputCheck.setSelected(true);
            
            LinearLayoutWidget attrBox = mainLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, strings[33], 0);
            attrBox.addComponent(attributeCombo, 0);
            attrBox.addComponent(messageLabel, 0);
            attributeCombo.listener().addListener(this);
            attributeCombo.setPreferredSelected(strings[16]);
            
            LinearLayoutWidget modeBox = mainLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, strings[37], 0);
            modeBox.addComponent(gridRadio, 0);
            modeBox.addComponent(pointRadio, 0);
            pointRadio.addActionListener(this);
            gridRadio.addActionListener(this);
            modeGroup.add(gridRadio);
            modeGroup.add(pointRadio);
            gridRadio.setSelected(true);
            pointRadio.setEnabled(project.getCurve().hasData());
            
            rangeLayout = mainLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, strings[29], 0);
            rangeLayout.addComponent(new JLabel(strings[8]), 0);
            rangeLayout.addComponent(statusLabel, 0);
            
            GridLayoutWidget rangeGrid = rangeLayout.createGridLayoutWidget(3, 0);
            rangeGrid.addSimple(0, new JLabel(strings[21]), minField);
            rangeGrid.addSimple(1, new JLabel(strings[55]), maxField);
            
            box = mainLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, strings[45], 0);
            box.addComponent(shotOutputCheck, 0);
            box.addComponent(receiverOutputCheck, 0);
            shotOutputCheck.addActionListener(this);
            shotOutputCheck.setSelected(true);
            receiverOutputCheck.addActionListener(this);
            receiverOutputCheck.setSelected(true);
            
            mainLayout.addComponent(overwriteCheck, 0);
            
            LinearLayoutWidget buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            buttonLayout.addStretch(10);
            buttonLayout.addComponent(runButton, 0);
            buttonLayout.addComponent(closeButton, 0);
            buttonLayout.addStretch(10);
            runButton.addActionListener(this);
            closeButton.addActionListener(this);
            
            getContentPane().add(mainLayout, BorderLayout.CENTER);
            getContentPane().add(buttonLayout, BorderLayout.SOUTH);
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            pack();

            refreshAttributeList();
            setTitle(strings[50]);
            setLocationRelativeTo(null);
            setVisible(true);
            requestFocus();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }


    protected void refreshAttributeList()
    {
        boolean shotsEnabled = false;
        boolean receiversEnabled = false;

        ArrayList<String> attributes = null;
        try {
            receiversEnabled = receiverInputCheck.isSelected() || receiverOutputCheck.isSelected();
            shotsEnabled = shotInputCheck.isSelected() || shotOutputCheck.isSelected();
            if (shotsEnabled && !receiversEnabled) {
                attributes = getDatabase().getColumnNames(strings[19]);
            }
            if (!shotsEnabled && receiversEnabled) {
                attributes = getDatabase().getColumnNames(strings[36]);
            }
            if (shotsEnabled && receiversEnabled) {
                attributes = getDatabase().intersectColumns(strings[42], strings[26]);
            }
            attributeCombo.setEnabled(attributes != null);
            if (attributes != null) {
                attributeCombo.setStringArray(attributes);
            }
            validateInputs();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    

    protected void runSmoothing()
    {
        try {
            if (!validateInputs())
                return;

            String attribute = attributeCombo.getSelectedString();
            double minValue = Tools_Widget.extractDouble(minField, 0.0, -1.0E30, 1.0E30);
            double maxValue = Tools_Widget.extractDouble(maxField, 0.0, -1.0E30, 1.0E30);
            if (minValue >= maxValue) {
                messageLabel.setText(strings[47]);
                messageLabel.setForeground(Color.red);
                return;
            }
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            FloatGrid grid = project.createGrid();
            grid.clear();
            grid.initialize();
            int count = 0;
            if (receiverInputCheck.isSelected()) {
                count += addInsidePoints(project.receiverTable(), grid);
            }
            if (shotInputCheck.isSelected()) {
                count += addInsidePoints(project.shotTable(), grid);
            }
            if (count < 1) {
                messageLabel.setText(strings[25]);
                messageLabel.setForeground(Color.red);
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                return;
            }
            grid.setPasses(5);
            if (receiverOutputCheck.isSelected()) {
                fillGridValues(project.receiverTable(), grid);
                getDatabase().updateColumnValues(project.receiverTable(), attribute);
            }
            if (shotOutputCheck.isSelected()) {
                fillGridValues(project.shotTable(), grid);
                getDatabase().updateColumnValues(project.shotTable(), attribute);
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
        try
        {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }


    protected void runInterpolation() {
        try {
            if (!validateInputs())
                return;

            String attribute = attributeCombo.getSelectedString();
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            FloatGrid grid = project.createGrid();
            grid.clear();
            grid.initialize();
            int count = 0;
            if (receiverInputCheck.isSelected()) {
                count += addOutsidePoints(project.receiverTable(), grid);
            }
            if (shotInputCheck.isSelected()) {
                count += addOutsidePoints(project.shotTable(), grid);
            }
            if (count < 1) {
                messageLabel.setText(strings[9]);
                messageLabel.setForeground(Color.red);
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                return;
            }
            grid.setPasses(1);
            if (receiverOutputCheck.isSelected()) {
                exportGridTable(project.receiverTable(), grid);
                getDatabase().updateColumnValues(project.receiverTable(), attribute);
            }
            if (shotOutputCheck.isSelected()) {
                exportGridTable(project.shotTable(), grid);
                getDatabase().updateColumnValues(project.shotTable(), attribute);
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
        try
        {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }


    protected void runSelected() {
        try
        {
            if (!validateInputs())
                return;

            if (pointRadio.isSelected()) {
                if (!overwriteCheck.isSelected()) {
                    runInterpolation();
                    return;
                }
                runOnReceivers();
                return;
            }

            if (!gridRadio.isSelected())
                return;

            if (!overwriteCheck.isSelected()) {
                runSmoothing();
                return;
            }
            runOnShots();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }


    protected void fillGridValue(Table_Abstract table) {
        try
        {
            project.getCurve();
            String attribute = attributeCombo.getSelectedString();
            double minValue = Tools_Widget.extractDouble(minField, 0.0, -1.0E30, 1.0E30);
            double maxValue = Tools_Widget.extractDouble(maxField, 0.0, -1.0E30, 1.0E30);
            int cxCol = table.column_indexOfColumn(strings[43]);
            int cyCol = table.column_indexOfColumn(strings[15]);
            int cValCol = table.column_indexOfColumn(attribute);

        for (int r = 0; r < table.row_count(); r++) {
                double pointValue = 0.0D;
                double pointX = 0.0D;
                double pointY = 0.0D;
                pointValue = table.getDouble(r, cValCol);
                pointX = table.getDouble(r, cxCol);
                pointY = table.getDouble(r, cyCol);

                // values outside the range are replaced by a weighted average of in-range values
                if ((pointValue < minValue) || (pointValue > maxValue)) {
                    weightedSum = 0.0;
                    weightSum = 1.0E-40;
                    if (receiverInputCheck.isSelected()) {
                        accumulateWeightsFiltered(project.receiverTable(), pointX, pointY);
                    }
                    if (shotInputCheck.isSelected()) {
                        accumulateWeightsFiltered(project.shotTable(), pointX, pointY);
                    }
                    double value = weightedSum / weightSum;
                    table.putDouble(r, cValCol, value);
                }
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }


    protected void exportGridTableMasked(Table_Abstract table)
    {
        try
        {
            CurvePaintable curve = project.getCurve();
            String attribute = attributeCombo.getSelectedString();
            Tools_Widget.extractDouble(minField, 0.0, -1.0E30, 1.0E30);
            Tools_Widget.extractDouble(maxField, 0.0, -1.0E30, 1.0E30);
            int cxCol = table.column_indexOfColumn(strings[43]);
            int cyCol = table.column_indexOfColumn(strings[15]);
            int cValCol = table.column_indexOfColumn(attribute);

        for (int r = 0; r < table.row_count(); r++) {
                table.getDouble(r, cValCol);
                double x = table.getDouble(r, cxCol);
                double y = table.getDouble(r, cyCol);

                // points inside the curve get a weighted average of the points outside it
                if (curve.contains(x, y)) {
                    weightedSum = 0.0;
                    weightSum = 1.0E-40;
                    if (receiverInputCheck.isSelected()) {
                        accumulateWeights(project.receiverTable(), x, y);
                    }
                    if (shotInputCheck.isSelected()) {
                        accumulateWeights(project.shotTable(), x, y);
                    }
                    double value = weightedSum / weightSum;
                    table.putDouble(r, cValCol, value);
                }
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }


    protected void runOnReceivers() {
        try
        {
            if (!validateInputs())
                return;

            String attribute = attributeCombo.getSelectedString();

            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            if (receiverOutputCheck.isSelected())
            {
                exportGridTableMasked(project.receiverTable());
                getDatabase().updateColumnValues(project.receiverTable(), attribute);
            }
            if (shotOutputCheck.isSelected())
            {
                exportGridTableMasked(project.shotTable());
                getDatabase().updateColumnValues(project.shotTable(), attribute);
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
        try
        {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }


    protected void runOnShots() {
        try
        {
            if (!validateInputs())
                return;

            String attribute = attributeCombo.getSelectedString();
            double minValue = Tools_Widget.extractDouble(minField, 0.0, -1.0E30, 1.0E30);
            double maxValue = Tools_Widget.extractDouble(maxField, 0.0, -1.0E30, 1.0E30);

            if (minValue >= maxValue) {
                messageLabel.setText(strings[39]);
                messageLabel.setForeground(Color.red);
                return;
            }
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            if (receiverOutputCheck.isSelected()) {
                fillGridValue(project.receiverTable());
                getDatabase().updateColumnValues(project.receiverTable(), attribute);
            }
            if (shotOutputCheck.isSelected()) {
                fillGridValue(project.shotTable());
                getDatabase().updateColumnValues(project.shotTable(), attribute);
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
        try
        {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }


    protected void accumulateWeights(Table_Abstract table, double x, double y)
    {
        try
        {
            String attribute = attributeCombo.getSelectedString();
            CurvePaintable curve = project.getCurve();
            int cxCol = table.column_indexOfColumn(strings[43]);
            int cyCol = table.column_indexOfColumn(strings[15]);
            int msCol = table.column_indexOfColumn(strings[52]);
            int cvCol = table.column_indexOfColumn(attribute);

        for (int r = 0; r < table.row_count(); r++) {
                double pointValue = table.getDouble(r, cvCol);
                double pointX = table.getDouble(r, cxCol);
                double pointY = table.getDouble(r, cyCol);

                if (!curve.contains(pointX, pointY) &&
                        (!table.getBool(r, msCol))) {
                    // inverse-distance style weight
                    double dx = x - pointX;
                    double dy = y - pointY;
                    double weight = 10.0D / (10.0D + dx * dx + dy * dy);
                    weightedSum += weight * pointValue;
                    weightSum += weight;
                }
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }


    protected void accumulateWeightsFiltered(Table_Abstract table, double x, double y)
    {
        try
        {
            String attribute = attributeCombo.getSelectedString();
            double minValue = Tools_Widget.extractDouble(minField, 0.0, -1.0E30, 1.0E30);
            double maxValue = Tools_Widget.extractDouble(maxField, 0.0, -1.0E30, 1.0E30);
            int cxCol = table.column_indexOfColumn(strings[43]);
            int cyCol = table.column_indexOfColumn(strings[15]);
            int msCol = table.column_indexOfColumn(strings[52]);
            int cvCol = table.column_indexOfColumn(attribute);
        for (int r = 0; r < table.row_count(); r++) {
                double pointValue = table.getDouble(r, cvCol);

                if ((pointValue >= minValue) && (pointValue <= maxValue) &&
                        (!table.getBool(r, msCol))) {
                    double dx = x - table.getDouble(r, cxCol);
                    double dy = y - table.getDouble(r, cyCol);
                    double weight = 10.0D / (10.0D + dx * dx + dy * dy);
                    weightedSum += weight * pointValue;
                    weightSum += weight;
                }
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }


    protected void fillGridValues(Table_Abstract table, FloatGrid grid)
    {
        try
        {
            String attribute = attributeCombo.getSelectedString();
            double minValue = Tools_Widget.extractDouble(minField, 0.0, -1.0E30, 1.0E30);
            double maxValue = Tools_Widget.extractDouble(maxField, 0.0, -1.0E30, 1.0E30);

            int cxCol = table.column_indexOfColumn(strings[43]);
            int cyCol = table.column_indexOfColumn(strings[15]);
            int cvCol = table.column_indexOfColumn(attribute);

        for (int r = 0; r < table.row_count(); r++) {
                double pointValue = table.getDouble(r, cvCol);

                if ((pointValue < minValue) || (pointValue > maxValue)) {
                    double x = table.getDouble(r, cxCol);
                    double y = table.getDouble(r, cyCol);
                    double value = grid.valueAt(x, y);
                    table.putDouble(r, cvCol, value);
                }
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }


    protected void exportGridTable(Table_Abstract table, FloatGrid grid)
    {
        try
        {
            CurvePaintable curve = project.getCurve();
            String attribute = attributeCombo.getSelectedString();
            String name = table.name();
            Table_Abstract exportTable = new Table_Memory();
            exportTable.setName(name);
            int exportMask = -9999;

            int shotId = exportTable.column_append(strings[10], DataType.Int);
            int recvId = exportTable.column_append(strings[40], DataType.Int);
            int smooth = exportTable.column_append(attribute, DataType.Double);
            int original = exportTable.column_append(attribute + strings[11], DataType.Double);
            int diff = exportTable.column_append(strings[20], DataType.Double);
            int exportX = exportTable.column_append(strings[43], DataType.Double);
            int exportY = exportTable.column_append(strings[15], DataType.Double);

            int mask = -9999;
            if (table.column_exists(strings[30])) {
                mask = table.column_indexOfColumn(strings[32]);
                exportMask = exportTable.column_append(strings[32], DataType.Int);
            }

            int shotCol = table.column_indexOfColumn(strings[10]);
            int recvCol = table.column_indexOfColumn(strings[40]);
            int cxCol = table.column_indexOfColumn(strings[43]);
            int cyCol = table.column_indexOfColumn(strings[15]);
            int cvCol = table.column_indexOfColumn(attribute);

        for (int r = 0; r < table.row_count(); r++) {
                double sourceVal = table.getDouble(r, cvCol);
                double x = table.getDouble(r, cxCol);
                double y = table.getDouble(r, cyCol);

                if (curve.contains(x, y)) {
                    double value = grid.valueAt(x, y);
                    table.putDouble(r, cvCol, value);
                    int sid = table.getInt(r, shotCol);
                    int rid = table.getInt(r, recvCol);
                    int row = exportTable.row_increment();
                    exportTable.putInt(row, shotId, sid);
                    exportTable.putInt(row, recvId, rid);
                    exportTable.putDouble(row, exportX, x);
                    exportTable.putDouble(row, exportY, y);
                    exportTable.putDouble(row, smooth, value);
                    exportTable.putDouble(row, original, sourceVal);
                    exportTable.putDouble(row, diff, value - sourceVal);
                    if (exportMask >= 0) {
                        exportTable.putInt(row, exportMask, table.getInt(r, mask));
                    }
                }
            }
            String exportPath = project.projectPath() + "" + name + strings[48];
            exportTable.exportColumn(exportPath);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }


    protected int addOutsidePoints(Table_Abstract table, FloatGrid grid) {
        try
        {
            int count = 0;
            CurvePaintable curve = project.getCurve();
            String attribute = attributeCombo.getSelectedString();
            int cxCol = table.column_indexOfColumn(strings[43]);
            int cyCol = table.column_indexOfColumn(strings[15]);
            int cValCol = table.column_indexOfColumn(attribute);

        for (int r = 0; r < table.row_count(); r++) {
                double pointValue = 0.0D;
                double pointX = 0.0D;
                double pointY = 0.0D;
                pointX = table.getDouble(r, cxCol);
                pointY = table.getDouble(r, cyCol);
                pointValue = table.getDouble(r, cValCol);

                if (!curve.contains(pointX, pointY)) {
                    grid.addSample(pointX, pointY, (float)pointValue, 1.0F);
                    count++;
                }
            }

            return count;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
		return 0;
	}


	protected int addInsidePoints(Table_Abstract table, FloatGrid grid)
    {
        try
        {
            int count = 0;
            CurvePaintable curve = project.getCurve();
            boolean hasCurve = (pointRadio.isSelected()) && (curve.hasData());
            String attribute = attributeCombo.getSelectedString();
            double minValue = Tools_Widget.extractDouble(minField, 0.0, -1.0E30, 1.0E30);
            double maxValue = Tools_Widget.extractDouble(maxField, 0.0, -1.0E30, 1.0E30);
            int cxCol = table.column_indexOfColumn(strings[43]);
            int cyCol = table.column_indexOfColumn(strings[15]);
            int msCol = table.column_indexOfColumn(strings[34]);
            int cValCol = table.column_indexOfColumn(attribute);

        for (int r = 0; r < table.row_count(); r++) {
                double pointValue = 0.0D;
                double pointX = 0.0D;
                double pointY = 0.0D;
                pointValue = table.getDouble(r, cValCol);

                if (!(pointValue >= minValue) || !(pointValue <= maxValue) ||
                        (table.getBool(r, msCol))) continue;
                pointX = table.getDouble(r, cxCol);
                pointY = table.getDouble(r, cyCol);
                grid.addSample(pointX, pointY, (float)pointValue, 1.0F);
                count++;
            }

            return count;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
		return 0;
	}


	protected boolean validateInputs() {
        try
        {
            boolean inputChecked = receiverInputCheck.isSelected() || shotInputCheck.isSelected();
            boolean outputChecked = receiverOutputCheck.isSelected() || shotOutputCheck.isSelected();
            runButton.setEnabled(false);
            if (!outputChecked) {
                messageLabel.setText(strings[38]);
                messageLabel.setForeground(Color.red);
                return false;
            }
            if (!inputChecked) {
                messageLabel.setText(strings[51]);
                messageLabel.setForeground(Color.red);
                return false;
            }
            if (!attributeCombo.isEnabled()) {
                messageLabel.setText(strings[12]);
                messageLabel.setForeground(Color.red);
                return false;
            }
            String attribute = attributeCombo.getSelectedString();
            boolean isTwtAttr = attribute.equalsIgnoreCase(strings[4]);
            isTwtAttr = (isTwtAttr) || (attribute.equalsIgnoreCase(strings[54]));
            isTwtAttr = (isTwtAttr) || (attribute.equalsIgnoreCase(strings[22]));
            isTwtAttr = (isTwtAttr) || (attribute.equalsIgnoreCase(strings[56]));
            isTwtAttr = (isTwtAttr) || (attribute.equalsIgnoreCase(strings[28]));
            isTwtAttr = (isTwtAttr) || (attribute.equalsIgnoreCase(strings[24]));
            isTwtAttr = (isTwtAttr) || (attribute.equalsIgnoreCase(strings[5]));
            if (isTwtAttr) {
                messageLabel.setText(strings[6]);
                messageLabel.setForeground(Color.red);
                return false;
            }

            messageLabel.setText(strings[27]);
            messageLabel.setForeground(Color.blue);
            runButton.setEnabled(true);
            return true;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
		return false;
	}


	protected DatabaseConnection getDatabase() {
        try {
            return RefractionContext.getInstance().getDatabase();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
		return null;
	}


	public void handleGenericObjectListener(Object eventObject, Object updateObject) {
        try
        {
            validateInputs();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
	}


	@Override
	public void actionPerformed(ActionEvent e)
    {
        try
        {
            minField.setEnabled(gridRadio.isSelected());
            maxField.setEnabled(gridRadio.isSelected());
            if (gridRadio.isSelected()) {
                statusLabel.setText(strings[49]);
            } else {
                statusLabel.setText(strings[7]);
                statusLabel.setForeground(Color.red);
            }
            if (e.getSource() == gridRadio) {
                statusLabel.setText(strings[14]);
                return;
            }

            if ((e.getSource() == receiverInputCheck) || (e.getSource() == receiverOutputCheck) ||
                    (e.getSource() == shotInputCheck) || (e.getSource() == shotOutputCheck)) {
                refreshAttributeList();
                return;
            }

            if (e.getSource() == runButton) {
                runSelected();
                return;
            }
            if (e.getSource() == closeButton)
                dispose();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
	}

    private static final String[] strings;

    // decodes the encoded text: two segments of length-prefixed chunks, each chunk xor-masked
    static {
        String[] decoded = new String[58];
        int count = 0;
        String[] segments = { "", "" };
        char[] firstChunkLengths = { '\u0015', '\u000b' };
        int[] segmentKeys = { 60, 44 };
        int[] cycle = { 60, 27, 104, 25, 104, 91, 86 };
        for (int segment = 0; segment < segments.length; segment++) {
            String data = segments[segment];
            int length = data.length();
            char chunkLength = firstChunkLengths[segment];
            int pos = -1;
            while (true) {
                pos++;
                char[] chars = data.substring(pos, Math.min(pos + chunkLength, data.length())).toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    chars[i] = (char) (chars[i] ^ (segmentKeys[segment] ^ cycle[i % 7]));
                }
                decoded[count++] = new String(chars).intern();
                pos += chunkLength;
                if (pos >= length) {
                    break;
                }
                chunkLength = data.charAt(pos);
            }
        }
        strings = decoded;
    }
}
