/*
 * Wraps a new JTable in this scroll pane; set the model through getTable before calling
 * setColumnWidth.
 */
package com.BrasaLin.Windows.Shared;

import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * A table in a scroll pane; its model decides which cells can be edited.
 */
public class EditableTable extends JScrollPane {

	protected JTable table = new JTable();

	public EditableTable() {
		setViewportView(table);
	}

	public JTable getTable() {
		return table;
	}

	public void setColumnWidth(int column, int width) {
		// The column index must exist in the current column model.
		table.getColumnModel().getColumn(column).setPreferredWidth(width);
	}
}
