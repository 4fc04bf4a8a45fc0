/*
 * Lets the user choose a column, type a number, and write that number into every row of the
 * receiver table, the shot table or both whose coordinate pair falls inside the shared model's
 * current curve, then saves that column to the database. Toggling either check box calls
 * refreshChoices, which refills the column combo and calls validateInput. validateInput enables
 * the apply button only when the choice is usable. The apply button runs applyChanges, which, for
 * each checked table, calls applyCorrection and then updateColumnValues before refreshing the
 * model. Every caption, table name and column name comes from the static labels array.
 */
package com.BrasaLin.Windows.Refraction.Database;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.Paintables.CurvePaintable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Dialog that assigns a value to a chosen column of the receiver and/or shot
 * table for every row whose coordinates lie inside the current curve, then
 * writes that column back to the database.
 */
public class ReceiverShotUpdateDialog extends javax.swing.JDialog implements GenericObjectListener.Listener, ActionListener {

    /**
     * Shared context taken from RefractionContext.getInstance(); it supplies both tables, the
     * curve, and the refresh after saving.
     */
    protected RefractionContext refractionModel;

    protected JButton closeButton = new JButton(labels[2]);
    protected JButton applyButton = new JButton(labels[9]);
    protected JCheckBox shotCheckBox = new JCheckBox(labels[8]);
    protected JCheckBox receiverCheckBox = new JCheckBox(labels[4]);
    protected ComboStringListWrapper tableCombo = new ComboStringListWrapper();
    protected JTextField valueField = new JTextField(labels[21]);
    protected JLabel statusLabel = new JLabel(labels[12]);

    public ReceiverShotUpdateDialog() {
        super();
        try {

            // The model must be set before any handler runs, since applyChanges reads its tables
            // and applyCorrection reads its curve.
            this.refractionModel = RefractionContext.getInstance();
            this.getContentPane().setLayout(new BorderLayout());

            LinearLayoutWidget mainLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

            LinearLayoutWidget groupLayout = mainLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, labels[23], 0);

            groupLayout.addComponent(tableCombo, 0);
            groupLayout.addComponent(statusLabel, 0);

            // The dialog listens to the combo so that each new column choice is checked again by
            // validateInput through handleGenericObjectListener.
            this.tableCombo.listener().addListener(this);
            this.tableCombo.setPreferredSelected(labels[29]);

            groupLayout = mainLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, labels[22], 0);


            GridLayoutWidget valueGrid = groupLayout.createGridLayoutWidget(3, 0);

            valueGrid.addSimple(0, new JLabel(labels[10]), valueField);

            groupLayout = mainLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, labels[0], 0);

            groupLayout.addComponent(this.shotCheckBox, 0);
            groupLayout.addComponent(this.receiverCheckBox, 0);

            // Listeners are attached before setSelected(true), but setSelected fires no
            // ActionEvent, so the combo is filled by the explicit refreshChoices call further
            // down.
            this.shotCheckBox.addActionListener(this);
            this.shotCheckBox.setSelected(true);

            this.receiverCheckBox.addActionListener(this);
            this.receiverCheckBox.setSelected(true);

            LinearLayoutWidget buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);

            buttonLayout.addStretch(10);
            buttonLayout.addComponent(this.applyButton, 0);
            buttonLayout.addComponent(this.closeButton, 0);
            buttonLayout.addStretch(10);

            this.applyButton.addActionListener(this);
            this.closeButton.addActionListener(this);

            this.getContentPane().add(mainLayout, BorderLayout.CENTER);
            this.getContentPane().add(buttonLayout, BorderLayout.SOUTH);

            this.setModalityType(ModalityType.APPLICATION_MODAL);
            this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
            this.pack();

            // Fills the combo for the initial both-checked state and sets the status label and
            // apply button to match.
            refreshChoices();

            this.setTitle(labels[28]);

            this.setLocationRelativeTo(null);
            // The dialog is application-modal, so setVisible blocks here until the dialog is
            // closed.
            this.setVisible(true);

            this.requestFocus();

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Chooses which column names are offered. One checked box lists the columns of that table.
     * Both checked lists only the columns the two tables have in common, so the chosen name exists
     * in each. Neither checked leaves choices null, which disables the combo and keeps its old
     * entries.
     */
    protected void refreshChoices() {
        try {

            boolean receiverSelected = receiverCheckBox.isSelected();
            boolean shotSelected = shotCheckBox.isSelected();

            ArrayList<String> choices = null;

            if (shotSelected && !receiverSelected) {
                choices = getDatabase().getColumnNames(labels[30]);
            }

            if (!shotSelected && receiverSelected) {
                choices = getDatabase().getColumnNames(labels[15]);
            }

            if (shotSelected && receiverSelected) {
                choices = getDatabase().intersectColumns(labels[27], labels[1]);
            }

            tableCombo.setEnabled(choices != null);
            if (choices != null) {
                tableCombo.setStringArray(choices);
            }
            // Runs on every path so the status text and apply button always follow the new check
            // box state.
            validateInput();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Does nothing unless validateInput passes. The receiver table is changed in memory and saved
     * first, then the shot table, and finally the model is refreshed so views show the saved
     * values.
     */
    protected void applyChanges() {
        try {


            if (!validateInput()) {
                return;
            }

            String selected = tableCombo.getSelectedString();

            // If either table step throws, the exception is logged, and the later try block still
            // restores the default cursor.
            setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));

            if (this.receiverCheckBox.isSelected()) {
                applyCorrection(this.refractionModel.receiverTable());
                this.getDatabase().updateColumnValues(this.refractionModel.receiverTable(), selected);
            }


            if (this.shotCheckBox.isSelected()) {
                applyCorrection(this.refractionModel.shotTable());
                this.getDatabase().updateColumnValues(this.refractionModel.shotTable(), selected);
            }


            this.refractionModel.refresh();

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }

        try {
            setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR));
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }

    }

    /**
     * Writes the typed value into the combo's selected column for each row whose coordinate pair
     * lies inside the current curve. Rows outside the curve keep their old value. For example,
     * with 5 typed, a row at a point inside the curve gets 5.0 and a row outside is unchanged.
     */
    protected void applyCorrection(Table_Abstract table) {

        /**
         * Nothing is changed while a project list is present.
         */
        RefractionContext[] projects = ProjectPathDialog.getProjects();
        try {
            CurvePaintable shape = this.refractionModel.getCurve();

            /**
             * Get the column name to evaluate.
             */
            String columnName = this.tableCombo.getSelectedString();
            String tableName = table.name();

            // The value field is read as a double, with 0.0 and the bounds -1.0e30 and 1.0e30
            // passed to the helper.
            double value = Tools_Widget.extractDouble(valueField, 0.0, -1.0e30, 1.0e30);

            /**
             * Get the column index for the field to evaluate.
             */
            int columnIndex = table.column_indexOfColumn(columnName);

            /**
             * Indices of the coordinate columns tested against the curve.
             */
            int xindex = table.column_indexOfColumn(labels[20]);
            // Both coordinate columns are found by fixed names from labels, so a table lacking
            // either one cannot be tested against the curve.
            int yindex = table.column_indexOfColumn(labels[25]);

            for (int row = 0; row < table.row_count(); ++row) {

                double current = table.getDouble(row,  columnIndex);
                double x = table.getDouble(row,  xindex);
                double y = table.getDouble(row, yindex);

                if (projects != null) {
                    return;
                }
                if (shape.contains(x, y)) {
                    table.putDouble(row,  columnIndex, value);
                }

                if (projects != null) {
                    break;
                }
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * The apply button is disabled first and re-enabled only at the single success exit, so every
     * failure, including an exception, leaves it disabled.
     */
    protected boolean validateInput() {
        try {
            boolean ok = this.receiverCheckBox.isSelected() || this.shotCheckBox.isSelected();

            applyButton.setEnabled(false);

            if (!ok) {
                this.statusLabel.setText(labels[19]);
                this.statusLabel.setForeground(Color.red);
                return false;
            }

            // A disabled combo means refreshChoices found no column list for the current check
            // boxes.
            if (!this.tableCombo.isEnabled()) {
                this.statusLabel.setText(labels[13]);
                this.statusLabel.setForeground(Color.red);
                return false;
            }

            String columnName = tableCombo.getSelectedString();

            boolean bad = false;

            // Seven fixed column names are refused, compared without regard to case, so they can
            // never be overwritten from this dialog.
            bad = bad || columnName.equalsIgnoreCase(labels[18]);
            bad = bad || columnName.equalsIgnoreCase(labels[3]);
            bad = bad || columnName.equalsIgnoreCase(labels[11]);
            bad = bad || columnName.equalsIgnoreCase(labels[16]);
            bad = bad || columnName.equalsIgnoreCase(labels[5]);
            bad = bad || columnName.equalsIgnoreCase(labels[7]);
            bad = bad || columnName.equalsIgnoreCase(labels[6]);

            if (bad) {
                this.statusLabel.setText(labels[17]);
                this.statusLabel.setForeground(Color.red);
                return false;
            }

            // Blue marks an accepted choice, while every rejection above uses red.
            this.statusLabel.setText(labels[14]);
            this.statusLabel.setForeground(Color.blue);

            applyButton.setEnabled(true);
            return true;

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
        return false;
    }

    /**
     * Returns null if the context lookup throws. Callers then fail inside their own try blocks,
     * and those failures are logged rather than raised.
     */
    protected DatabaseConnection getDatabase() {
        try {
            return RefractionContext.getInstance().getDatabase();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
        return null;
    }

    @Override
    public void handleGenericObjectListener(Object source, Object data) {
        try {
            validateInput();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void actionPerformed(ActionEvent ae) {

        try {
            if ((ae.getSource() == this.receiverCheckBox) || (ae.getSource() == this.shotCheckBox)) {
                refreshChoices();
                return;
            }

            if (ae.getSource() == this.applyButton) {
                applyChanges();
                return;
            }

            if (ae.getSource() == this.closeButton) {
                this.dispose();
                return;
            }

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
   
	/**
	 * Built once when the class loads, before any instance field reads it by index, and the
	 * constructor and every method depend on fixed positions in it.
	 */
	private static final String[] labels;
	static {
		// Do not modify the strings managed here.
		// Two encoded blocks; each entry is preceded by its length.
		final int nOfStrings = 31;
		
		char pa = 19;
		String ar = "";
		String[] aa = new String[nOfStrings];
		int i = 0;
		int ca = ar.length();
		int j = -1;
		int yb = 25;
		boolean secondBlock = false;
		// Each pass takes one entry of the current block, XORs every character with yb combined
		// with a value chosen by its position modulo 7, interns the result, and reads the next
		// entry's length from the character after it. When the first block runs out, the same
		// steps repeat once on the second block with its own starting length and key.
		while (true) {
			j += 1;
			char[] ab = ar.substring(j, Math.min(j + pa, ar.length())).toCharArray();
			for (int k = 0, nab = ab.length; k < nab; ++k) {
				int wb;
				switch (k % 7) {
					case 0: wb = 120; break;
					case 1: wb = 45; break;
					case 2: wb = 98; break;
					case 3: wb = 31; break;
					case 4: wb = 26; break;
					case 5: wb = 113; break;
					default: wb = 113; break;
				}
				ab[k] = (char) (ab[k] ^ (yb ^ wb));
			}
			aa[i++] = new String(ab).intern();
			j += pa;
			if (j < ca) {
				pa = ar.charAt(j);
				continue;
			}
			if (secondBlock) {
				break;
			}
			secondBlock = true;
			ar = "";
			ca = ar.length();
			pa = '\t';
			j = -1;
			yb = 80;
		}
		labels = aa;
	}
	
}
