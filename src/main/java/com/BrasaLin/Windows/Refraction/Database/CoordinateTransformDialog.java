package com.BrasaLin.Windows.Refraction.Database;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.PlaneFit;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class CoordinateTransformDialog extends JDialog implements GenericObjectListener.Listener, ActionListener {
    // Members
    protected RefractionContext project;
    protected JButton cancelButton, okButton;
    protected ComboStringListWrapper columnSelector;
    protected ArrayList<JTextField> xFields, yFields, zFields;

    private static final String[] strings;

    // Decodes the string table from its encoded chunks
    static {
        String[] table = new String[30];
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        char chunkLength = '\u0002';
        int pos = -1;
        outer:
        while (true) {
            int key = 65;
            String chunk = encoded.substring(++pos, Math.min(pos + chunkLength, encoded.length()));
            int mode = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int k = 0; k < chars.length; k++) {
                    int mask;
                    switch (k % 7) {
                        case 0:
                            mask = 34;
                            break;
                        case 1:
                            mask = 55;
                            break;
                        case 2:
                            mask = 72;
                            break;
                        case 3:
                            mask = 31;
                            break;
                        case 4:
                            mask = 29;
                            break;
                        case 5:
                            mask = 5;
                            break;
                        default:
                            mask = 104;
                            break;
                    }
                    chars[k] = (char) (chars[k] ^ (key ^ mask));
                }
                String decoded = new String(chars).intern();
                switch (mode) {
                    case 0:
                        table[count++] = decoded;
                        if ((pos += chunkLength) < length) {
                            chunkLength = encoded.charAt(pos);
                            break;
                        }
                        strings = table;
                        break outer;
                    default:
                        table[count++] = decoded;
                        if ((pos += chunkLength) < length) {
                            chunkLength = encoded.charAt(pos);
                            continue outer;
                        }
                        encoded = "";
                        length = encoded.length();
                        chunkLength = '\u0002';
                        pos = -1;
                        break;
                }
                key = 22;
                chunk = encoded.substring(++pos, Math.min(pos + chunkLength, encoded.length()));
                mode = 0;
            }
        }
    }

    public CoordinateTransformDialog() {
        RefractionContext[] projects = ProjectPathDialog.getProjects();
        cancelButton   = new JButton(strings[13]); 
        okButton       = new JButton(strings[26]); 
        columnSelector = new ComboStringListWrapper();

        xFields = new ArrayList<JTextField>();
        yFields = new ArrayList<JTextField>();
        zFields = new ArrayList<JTextField>();

        try {
            // save project handle
            project = RefractionContext.getInstance();

            // get parameters for the dialog
            ParameterTree parameters = project.getParameters().ParameterTree_get(strings[15]); 

            // build dialog
            getContentPane().setLayout(new BorderLayout());
            LinearLayoutWidget mainLayout = 
                new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,   3, null);
            LinearLayoutWidget columnLayout = mainLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,   3, strings[3], 0);

            columnLayout.addComponent   (columnSelector,    0);
            columnSelector.listener().addListener(this);

            GridLayoutWidget coordTransformLayout = mainLayout.createGridLayoutWidget(3,            0);
            for (int i=0; i<3; i++) {
                String label = strings[29] + String.valueOf(i+1);
                JTextField xField = new JTextField("");
                JTextField yField = new JTextField("");
                JTextField zField = new JTextField("");

                coordTransformLayout.addSimple(i, new JLabel(label ), xField, yField, zField);
                this.xFields.add(xField);
                this.yFields.add(yField);
                this.zFields.add(zField);
                xField.setText (parameters.string_get(strings[10] + String.valueOf(i), ""));
                yField.setText (parameters.string_get(strings[27] + String.valueOf(i), ""));
                zField.setText (parameters.string_get(strings[28] + String.valueOf(i), ""));
            }
 
            LinearLayoutWidget discardApplyLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            discardApplyLayout.addStretch(10);
            discardApplyLayout.addComponent(okButton,     0);
            discardApplyLayout.addComponent(cancelButton, 0);

            discardApplyLayout.addStretch(10);

            okButton      .addActionListener(this);
            cancelButton  .addActionListener(this);

            getContentPane().add(mainLayout,         BorderLayout.CENTER); 
            getContentPane().add(discardApplyLayout, BorderLayout.SOUTH); 
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            pack();

            refreshColumns();

            setTitle(strings[7]);
            
            setLocationRelativeTo(null);
            setVisible(true);
            requestFocus();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected void refreshColumns() {
        RefractionContext[] projects = ProjectPathDialog.getProjects();
        try {
            boolean shots     = true;
            boolean receivers = true;
            ArrayList<String> candidateColumns = null;
            if (!shots    && receivers) candidateColumns = db().getColumnNames(strings[4]); 
            if (shots     && !receivers) candidateColumns = db().getColumnNames(strings[5]); 
            if (shots     && receivers) candidateColumns = db().intersectColumns(strings[8], strings[12]); 
            columnSelector.setEnabled(candidateColumns!=null);
            ArrayList<String> excludeColumns = new ArrayList<String>();
            excludeColumns.add(strings[25]); 
            excludeColumns.add(strings[2]); 
            excludeColumns.add(strings[21]); 
            excludeColumns.add(strings[9]); 
            excludeColumns.add(strings[23]); 
            excludeColumns.add(strings[16]); 
            excludeColumns.add(strings[14]); 
            excludeColumns.add(strings[22]); 
            excludeColumns.add(strings[17]); 
            if (candidateColumns==null)        return;
            for (String excluded : excludeColumns) {
                if (candidateColumns.contains(excluded))
                    candidateColumns.remove(excluded);
            } 
            columnSelector.setStringArray(candidateColumns);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected void saveParameters() {
        RefractionContext[] projects = ProjectPathDialog.getProjects();
        try {
            ParameterTree parameters = project.getParameters().ParameterTree_get(strings[1]); 
            for (int i=0; i<3; i++) {
                parameters.string_put(strings[20] + String.valueOf(i), xFields.get(i).getText());
                parameters.string_put(strings[18] + String.valueOf(i), yFields.get(i).getText());
                parameters.string_put(strings[0] + String.valueOf(i), zFields.get(i).getText());
            }
            project.saveParameters();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected boolean applyTransform() {
        RefractionContext[] projects = ProjectPathDialog.getProjects();
        try {
            PlaneFit planeFit = new PlaneFit();
            for (int i=0; i<3; i++) {
                double srcX = Double.valueOf(xFields.get(i).getText());
                double srcY = Double.valueOf(yFields.get(i).getText());
                double dstZ = Double.valueOf(zFields.get(i).getText());
                planeFit.addPoint(srcX, srcY, dstZ);
            }
            planeFit.solve();
            String columnName = columnSelector.getSelectedString();
            for (int tableIndex=0; tableIndex<=1; tableIndex++) {
                Table_Abstract table = project.shotTable();
                if (tableIndex==1)
                    table = project.receiverTable();
                int xIndex      = table.column_indexOfColumn(strings[24]); 
                int yIndex      = table.column_indexOfColumn(strings[6]); 
                int columnIndex = table.column_indexOfColumn(columnName);
                for (int index=0; index<table.row_count(); index++) {
                    double x      = table.getDouble(index, xIndex);
                    double y      = table.getDouble(index, yIndex);
                    double result = (planeFit.coefX * x) + (planeFit.coefY * y ) + planeFit.intercept;
                    table.putDouble(index, columnIndex, result);
                }
            }
            DatabaseConnection db = project.getDatabase();
            db.updateColumnValues(project.shotTable(),    columnName);
            db.updateColumnValues(project.receiverTable(), columnName);
            project.refresh();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            try {
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            } catch (Exception ex2) {
                ExceptionMonitor.add(ex2);
            }
            return false;
        }
        return true;
    }

    protected DatabaseConnection db() {
        try {
            return RefractionContext.getInstance().getDatabase();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return null;
        }
    }


    public void handleGenericObjectListener(Object sender, final Object context) { 
    }

    public void actionPerformed(ActionEvent event) {
        try {
            if (event.getSource()==okButton) {
                saveParameters();
                if (applyTransform())
                    dispose();
            } else if (event.getSource()==cancelButton) {
                saveParameters();
                dispose();
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
}
