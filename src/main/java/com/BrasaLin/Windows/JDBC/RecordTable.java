/*
 * Holds rows of string values and a Swing table model that shows them in reverse order. Row 0 of
 * the model is the last row of the list, so the model's view of the rows runs backwards through
 * the list.
 */
package com.BrasaLin.Windows.JDBC;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * Rows of text values for TableChooserDialog.
 */
public class RecordTable {

	public static class RecordRow {
		public String[] values;

		public RecordRow(String... values) {
			// The array is kept as passed, with no copy.
			this.values = values;
		}
	}

	/** Shows the rows last first, as TableChooserDialog counts its selection back from the end. */
	public static class RecordTableModel extends AbstractTableModel {
		protected String[] columnNames;
		protected ArrayList<RecordRow> rows;

		public RecordTableModel(String[] columnNames, ArrayList<RecordRow> rows) {
			this.columnNames = columnNames;
			this.rows = rows;
		}

		public int getRowCount() {
			return rows.size();
		}

		public int getColumnCount() {
			return columnNames.length;
		}

		public String getColumnName(int column) {
			return columnNames[column];
		}

		public Object getValueAt(int row, int column) {
			// View row r reads list entry size-1-r: with 3 rows, view row 0 is entry 2. Every row
			// needs at least as many values as there are column names.
			return rows.get(rows.size() - 1 - row).values[column];
		}
	}
}
