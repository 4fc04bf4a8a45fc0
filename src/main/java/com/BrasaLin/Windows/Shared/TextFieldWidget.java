/*
 * Lays out an optional caption and a text field in a horizontal row, and returns the field's raw
 * text.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * A labelled text field.
 */
public class TextFieldWidget extends LinearLayoutWidget {

	protected JTextField field = new JTextField(10);

	public TextFieldWidget(int gap, String label) {
		super(Direction.Horizontal, gap, null);
		// A null label leaves only the field.
		if (label != null) addComponent(new JLabel(label), 0);
		// The weight of 10 against the label's 0 gives all the extra width to the field.
		addComponent(field, 10);
	}

	public String getValue() {
		return field.getText();
	}
}
