/*
 * Puts a caption and a text field into one row of the caller's grid. The widget listens to the
 * field's document, so every insert, removal or attribute change recolours the field and
 * broadcasts to the listener. The initial colour is set in the constructor without a broadcast, so
 * an empty field shows red from the start.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A captioned text field in a row of a grid; it is valid when it holds some text, and shows red while it does not.
 * The listener hears (sender: this widget) of every edit.
 */
public class ValidatedTextWidget implements DocumentListener {

	/**
	 * Public, so callers read and set the text directly; changes made through setText still go
	 * through the document listener.
	 */
	public JTextField textField = new JTextField();
	protected GenericObjectListener changeNotifier = new GenericObjectListener();
	protected Color invalidColor = new Color(255, 200, 200);

	public ValidatedTextWidget(GridLayoutWidget grid, int row, String caption, GenericObjectListener.Listener listener) {
		try {
			grid.addSimple(row, new JLabel(caption), textField);
			textField.getDocument().addDocumentListener(this);
			changeNotifier.addListener(listener);
			updateBackground();
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public boolean isInputValid() {
		// Whitespace alone is invalid: "  " trims to an empty string.
		return textField.getText().trim().length() > 0;
	}

	protected void updateBackground() {
		textField.setBackground(isInputValid() ? Color.white : invalidColor);
	}

	protected void changed() {
		try {
			updateBackground();
			// Sent on every document event; setText on a non-empty field removes and then inserts,
			// so it can cause two broadcasts.
			changeNotifier.broadcast(this, null);
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void insertUpdate(DocumentEvent e) { changed(); }
	public void removeUpdate(DocumentEvent e) { changed(); }
	public void changedUpdate(DocumentEvent e) { changed(); }
}
