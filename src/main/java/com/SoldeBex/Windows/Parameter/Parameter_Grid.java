/*
 * Builds a grid widget that keeps two parallel lists, row keys and text fields, in the order rows
 * were added. addRow appends to both and places the label and field in the grid, and getField
 * looks a field up by key.
 */
package com.SoldeBex.Windows.Parameter;

import com.SoldeBex.Windows.Shared.GridLayoutWidget;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Objects;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * A titled grid of named parameters, one a row: its label and a text field that starts with the given text;
 * the listener hears of a value entered in a field.
 */
public class Parameter_Grid extends GridLayoutWidget {

	protected String key;
	protected ActionListener listener;
	protected ArrayList<String> rowKeys = new ArrayList<String>();
	protected ArrayList<JTextField> fields = new ArrayList<JTextField>();

	public Parameter_Grid(String temp_Key, String temp_Title, ActionListener temp_Listener) {
		super(3, temp_Title);
		this.key = temp_Key;
		this.listener = temp_Listener;
	}
	public String getKey() {
		return this.key;
	}
	public JTextField addRow(String temp_Key, String temp_Label, String temp_Text) {
		JTextField field = new JTextField(temp_Text, 8);
		// Without a listener, Enter in the field notifies nobody.
		if (this.listener != null) field.addActionListener(this.listener);
		// The current row count, 0 for the first row, is passed before the lists grow, which keeps
		// a key and its field at the same index.
		addSimple(this.rowKeys.size(), new JLabel(temp_Label), field);
		this.rowKeys.add(temp_Key);
		this.fields.add(field);
		return field;
	}
	public JTextField getField(String temp_Key) {
		int index = -1;
		// The search stops at the first match, so with duplicate keys the earliest row wins; an
		// unknown key gives null.
		for (int i = 0; i < this.rowKeys.size() && index < 0; i++)
			if (Objects.equals(this.rowKeys.get(i), temp_Key)) index = i;
		return index < 0 ? null : this.fields.get(index);
	}
}
