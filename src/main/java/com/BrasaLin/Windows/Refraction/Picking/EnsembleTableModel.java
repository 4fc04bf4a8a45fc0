/*
 * Adapts an ensemble to a Swing table by reading the ensemble's traces on demand rather than
 * copying them; the three flag columns write straight into the trace objects. Call setEnsemble
 * before the table renders rows. Anything registered on getListener hears every edit.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.GenericObjectListener;

import javax.swing.table.AbstractTableModel;

//	The traces of an ensemble, a row each: the trace number and its visible, enabled and selected flags, which the
//	user may toggle; each change is broadcast.
public class EnsembleTableModel extends AbstractTableModel
{
	protected static final String[] COLUMNS = { "Trace", "Vis", "On", "Sel" };

	protected Ensemble ensemble;
	protected GenericObjectListener listener = new GenericObjectListener();

	public static EnsembleTableModel create()
	{
		return new EnsembleTableModel();
	}

	public GenericObjectListener getListener()
	{
		return listener;
	}

	public void setEnsemble(Ensemble ensemble)
	{
		this.ensemble = ensemble;
		fireTableDataChanged();
	}

	@Override
	public int getRowCount()
	{
		// A null ensemble gives zero rows, so the table never asks for cell values.
		return ensemble == null ? 0 : ensemble.traceCount();
	}

	@Override
	public int getColumnCount()
	{
		return COLUMNS.length;
	}

	@Override
	public String getColumnName(int column)
	{
		return COLUMNS[column];
	}

	@Override
	public Class<?> getColumnClass(int column)
	{
		// Boolean columns make Swing draw and edit them as checkboxes.
		return column == 0 ? String.class : Boolean.class;
	}

	@Override
	public boolean isCellEditable(int row, int column)
	{
		return column > 0;
	}

	@Override
	public Object getValueAt(int row, int column)
	{
		EnsembleTrace trace = ensemble.trace(row);
		switch (column)
		{
			// The row number is one-based: row 0 shows 1, and it is not read from any header.
			case 0: return Integer.toString(row + 1);
			case 1: return trace.paintInfo.visible;
			case 2: return trace.paintInfo.enabled;
			default: return trace.display.selected;
		}
	}

	@Override
	public void setValueAt(Object value, int row, int column)
	{
		EnsembleTrace trace = ensemble.trace(row);
		// The cast holds because only the Boolean columns are editable.
		boolean on = (Boolean) value;
		if (column == 1) trace.paintInfo.visible = on;
		else if (column == 2) trace.paintInfo.enabled = on;
		else if (column == 3) trace.display.selected = on;
		// The broadcast carries no data, so listeners must read the flags again themselves.
		listener.broadcast(this, null);
	}
}
