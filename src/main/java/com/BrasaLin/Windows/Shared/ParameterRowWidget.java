/*
 * Shows the tree's current value for the key, or the default, in a text field. It writes the field
 * back to the tree when the user presses Enter or leaves the field. Both paths go through
 * actionPerformed. That method compares the text with the stored value, so a value is stored and
 * reported only when it really changed.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * A grid whose first row edits one text parameter of a tree (label and field) and whose second row shows a note;
 * callers add further rows. An entry is stored in the tree and the listener hears of it (sender: this widget, data: the key).
 */
public class ParameterRowWidget extends GridLayoutWidget implements ActionListener {

	protected ParameterTree parameters;
	protected GenericObjectListener.Listener listener;
	protected String key;
	protected JTextField field;

	public ParameterRowWidget(String title, int gap, ParameterTree parameters, GenericObjectListener.Listener listener,
			String key, String label, String defaultValue, String note) {
		super(gap, title);
		this.parameters = parameters;
		this.listener = listener;
		this.key = key;
		field = new JTextField(parameters.string_get(key, defaultValue));
		addSimple(0, new JLabel(label), field);
		// An empty label in the caption column keeps the note under the field.
		addSimple(1, new JLabel(), new JLabel(note));
		field.addActionListener(this);
		field.addFocusListener(new FocusAdapter() {
			// Leaving the field commits its text just as Enter does, so a typed value is not lost
			// when focus moves on.
			@Override public void focusLost(FocusEvent e) { actionPerformed(null); }
		});
	}

	public void actionPerformed(ActionEvent e) {
		try {
			// Enter followed by a loss of focus calls this twice; this comparison makes the second
			// call store and report nothing.
			if (field.getText().equals(parameters.string_get(key, null))) return;
			parameters.string_put(key, field.getText());
			// The listener is optional; with null the value is still stored.
			if (listener != null) listener.handleGenericObjectListener(this, key);
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
}
