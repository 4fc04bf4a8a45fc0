/*
 * A TextFieldWidget with no caption.
 */
package com.BrasaLin.Windows.Shared;

/**
 * A text field for a value, without a label.
 */
public class ValueWidget extends TextFieldWidget {

	public ValueWidget(int gap) {
		super(gap, null);
	}
}
