/*
 * A read-only JTable view of a trace table, with each cell shown as the table's text.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;

import javax.swing.table.AbstractTableModel;

//	Shows the trace table in a JTable.
public class TraceTableModel extends AbstractTableModel
{
	protected ITraceTable table;

	public TraceTableModel(ITraceTable table)
	{
		this.table = table;
	}

	@Override
	public int getRowCount()
	{
		// JTable counts rows as int, so a larger table shows only its first Integer.MAX_VALUE
		// rows.
		return (table == null) ? 0 : (int)Math.min(table.rowCount(), Integer.MAX_VALUE);
	}

	@Override
	public int getColumnCount()
	{
		return (table == null) ? 0 : table.column_count();
	}

	@Override
	public String getColumnName(int column)
	{
		return table.column_name(column);
	}

	@Override
	public Object getValueAt(int row, int column)
	{
		return table.getString(row, column);
	}
}
