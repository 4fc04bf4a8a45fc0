/*
 * Owns the parameter grids and their shared editor panel. create_Parameter_Grid builds a grid with
 * this manager as its action listener and adds it to the editor, and getGridDouble later finds a
 * field by grid key and row key. Pressing Enter in any field reaches actionPerformed, which
 * forwards the field to the listener.
 */
package com.SoldeBex.Windows.Parameter;

import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * Holds grids of parameters, shows them in one editor and reads their values by grid and row key.
 * The listener, if any, hears of a value the user enters.
 */
public class ParameterManager implements ActionListener {

	protected IParameterWidgetListener listener;
	protected ArrayList<Parameter_Grid> grids = new ArrayList<Parameter_Grid>();
	protected LinearLayoutWidget editor = LinearLayoutWidget.vert(3, null);

	public ParameterManager(IParameterWidgetListener temp_Listener) {
		this.listener = temp_Listener;
	}
	public Parameter_Grid create_Parameter_Grid(String temp_Key, String temp_Title) {
		Parameter_Grid grid = new Parameter_Grid(temp_Key, temp_Title, this);
		this.grids.add(grid);
		this.editor.addComponent(grid, 0);
		return grid;
	}
	public JComponent editor() {
		return this.editor;
	}
	// The value of a row as a number within [min, max]; the default when the row is missing or holds no such number
	public double getGridDouble(String temp_GridKey, String temp_RowKey, double temp_Default, double temp_Min, double temp_Max) {
		for (Parameter_Grid grid : this.grids) {
			// Grids sharing a key are searched in creation order; the first one holding the row
			// wins, and a grid without the row does not stop the search.
			if (!Objects.equals(grid.getKey(), temp_GridKey)) continue;
			JTextField field = grid.getField(temp_RowKey);
			// The field is rewritten when its text is not the value used: "abc" with default 10
			// then shows 10.0.
			if (field != null) return Tools_Widget.extractDouble(field, temp_Default, temp_Min, temp_Max);
		}
		return temp_Default;
	}
	public void actionPerformed(ActionEvent e) {
		// With no listener the event is dropped.
		if (this.listener != null) this.listener.handleParameterWidgetChanged(e.getSource());
	}
}
