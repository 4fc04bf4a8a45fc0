/*
 * Three labelled fields on a three-row grid. Each getter parses its field on every call with
 * Tools_Widget.extractDouble, passing the field's default and allowed range.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * The range to extract: start, end and step; an empty or wrong field gives its default (0, 0 and 1).
 */
public class ExtractSettingsPanel extends GridLayoutWidget {

	protected JTextField startField = new JTextField(8);
	protected JTextField endField = new JTextField(8);
	protected JTextField stepField = new JTextField(8);

	public ExtractSettingsPanel() {
		super(3, null);
		addSimple(0, new JLabel("Start"), startField);
		addSimple(1, new JLabel("End"), endField);
		addSimple(2, new JLabel("Step"), stepField);
	}

	public double getStart() {
		// Start and end accept values from -1e20 to 1e20.
		return Tools_Widget.extractDouble(startField, 0, -1.0e20, 1.0e20);
	}

	public double getEnd() {
		return Tools_Widget.extractDouble(endField, 0, -1.0e20, 1.0e20);
	}

	public double getStep() {
		// The lower bound of 1e-20 admits only positive steps.
		return Tools_Widget.extractDouble(stepField, 1, 1.0e-20, 1.0e20);
	}

	// Empties the fields, so that they give their defaults
	public void reset() {
		startField.setText("");
		endField.setText("");
		stepField.setText("");
	}
}
