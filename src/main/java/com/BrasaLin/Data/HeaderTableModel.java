/*
 * Exposes a memory table to a header settings JTable and writes edits back as text. A cell is
 * editable only when setColumnEditable has opened its column and setRowEditable has not locked its
 * row. The two sets are independent, so the order of those calls does not matter.
 */
package com.BrasaLin.Data;

import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.HashSet;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.table.DefaultTableCellRenderer;

//	A table model of header settings whose cells can be edited by column, except in locked rows.
public class HeaderTableModel extends TableModelAdapter
{
	/**
	 * Empty by default, so no cell is editable until a column is opened.
	 */
	protected HashSet<Integer> editableColumns	= new HashSet<Integer>();
	protected HashSet<Integer> lockedRows		= new HashSet<Integer>();

	//	edits a cell by choosing from a list
	public static class HeaderCellEditor extends DefaultCellEditor
	{
		public HeaderCellEditor(List<String> items)
		{
			// The items are copied into an array, so later changes to the list do not reach the
			// combo box.
			super(new JComboBox<String>(items.toArray(new String[0])));
		}
	}

	public static class HeaderCellRenderer extends DefaultTableCellRenderer
	{
	}

	public HeaderTableModel(Table_Memory table)
	{
		super(table);
	}

	public Table_Abstract getTable()
	{
		return table;
	}

	public HeaderCellEditor createCellEditor(List<String> items)
	{
		return new HeaderCellEditor(items);
	}

	public HeaderCellRenderer createCellRenderer()
	{
		return new HeaderCellRenderer();
	}

	public void setColumnEditable(int column, boolean editable)
	{
		if (editable) editableColumns.add(column);
		else editableColumns.remove(column);
	}

	public void setRowEditable(int row, boolean editable)
	{
		if (editable) lockedRows.remove(row);
		else lockedRows.add(row);
	}

	@Override
	public boolean isCellEditable(int row, int column)
	{
		return editableColumns.contains(column) && !lockedRows.contains(row);
	}

	@Override
	public void setValueAt(Object value, int row, int column)
	{
		try
		{
			table.putString(row, column, String.valueOf(value));
			fireTableCellUpdated(row, column);
		}
		catch (Exception e)
		{
			// On failure no update event is fired, so the view keeps showing the old value.
			ExceptionMonitor.add(e);
		}
	}
}
