/*
 * Shows a map of parameter names to text values as a two-column table and writes every edit back
 * into that same map, which the caller passed in and keeps sharing. After each table change the
 * panel fires a "parameters" property change that carries the map. setParameters then copies the
 * current values into two ParameterTree objects. Parameters itself only checks the values:
 * isComplete wants every value non-blank, and isReady wants every value to parse as a double.
 */
package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

/** A table of named parameters and their values; each edited value is told as a property change of the panel. */
public class ParameterPanel extends LinearLayoutWidget implements TableModelListener
{
	/** Parameter values by name, as text: complete when each is filled in, ready when each reads as a number. */
	public static class Parameters
	{
		/**
		 * A LinkedHashMap keeps insertion order, so the table rows come out in the order the names
		 * were first put.
		 */
		public LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();

		public boolean isComplete()
		{
			for (String value : values.values())
				if (value == null || value.trim().isEmpty()) return false;
			return true;
		}

		public boolean isReady()
		{
			try
			{
				// A null value throws inside the loop and ends in false, like any unparsable one,
				// so an empty map is ready and "1, 2" is not.
				for (String value : values.values()) Double.parseDouble(value.trim());
				return true;
			}
			catch (Exception e) { return false; }
		}
	}

	protected Parameters parameters;
	protected DefaultTableModel model;

	public ParameterPanel(Parameters parameters, final boolean editable, String title)
	{
		super(Direction.Vertical, 3, title);
		this.parameters = parameters;
		// Only the Value column can be edited, and only when editable is true; the Parameter names
		// stay fixed, so they stay valid keys.
		model = new DefaultTableModel(new Object[] { "Parameter", "Value" }, 0)
		{
			@Override
			public boolean isCellEditable(int row, int column) { return editable && column == 1; }
		};
		for (Map.Entry<String, String> entry : parameters.values.entrySet()) model.addRow(new Object[] { entry.getKey(), entry.getValue() });
		// The listener is added only after the rows are filled, so building the table fires no
		// property change.
		model.addTableModelListener(this);
		addComponent(new JScrollPane(new JTable(model)), 10);
	}

	@Override
	public void tableChanged(TableModelEvent e)
	{
		// Every row is copied back on any change, not just the edited cell; put replaces each
		// value under its existing key.
		for (int row = 0; row < model.getRowCount(); row++)
			parameters.values.put((String) model.getValueAt(row, 0), (String) model.getValueAt(row, 1));
		// With null as the old value and the map as the new one, the two always differ, so
		// listeners are notified after every edit.
		firePropertyChange("parameters", null, parameters);
	}

	/** Applies the parameters: each value goes into the settings, and into the defaults the next import starts from. */
	public void setParameters(ParameterTree settings, ParameterTree defaults)
	{
		for (Map.Entry<String, String> entry : parameters.values.entrySet())
		{
			settings.string_put(entry.getKey(), entry.getValue());
			defaults.string_put(entry.getKey(), entry.getValue());
		}
	}
}
