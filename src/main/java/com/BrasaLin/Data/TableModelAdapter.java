/*
 * Adapts a table to Swing's AbstractTableModel; with a null table the view has zero rows and
 * columns. Cells are read-only unless a subclass overrides isCellEditable and setValueAt, as
 * HeaderTableModel does.
 */
package com.BrasaLin.Data;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;

import javax.swing.table.AbstractTableModel;

//	Shows a table in a JTable: a column per table column, cells as text.
public class TableModelAdapter extends AbstractTableModel
{
	protected Table_Abstract table;

	public TableModelAdapter(Table_Abstract table)
	{
		this.table = table;
	}

	@Override
	public int getRowCount()
	{
		return (table == null) ? 0 : table.row_count();
	}

	@Override
	public int getColumnCount()
	{
		return (table == null) ? 0 : table.column_count();
	}

	@Override
	public String getColumnName(int column)
	{
		try
		{
			return table.column_name(column);
		}
		catch (Exception e)
		{
			// Errors are logged and an empty text is returned, so the JTable keeps painting
			// instead of failing.
			ExceptionMonitor.add(e);
			return "";
		}
	}

	@Override
	public Object getValueAt(int row, int column)
	{
		try
		{
			return table.getString(row, column);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return "";
		}
	}
}
