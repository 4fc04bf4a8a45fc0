package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * A modal dialog that asks for a few values, one a labelled text field.
 * After showDialog(), accepted tells whether the user pressed OK (or Enter in a field); getValue reads a field
 * as a number within its limits: no number gives the default, a number outside them the nearest limit.
 */
public class ParameterDialog extends JDialog implements ActionListener {

	/**
	 * showDialog resets this; it becomes true only when the dialog is closed by OK or by Enter in
	 * a field.
	 */
	public boolean accepted = false;
	protected ArrayList<JLabel> labels = new ArrayList<JLabel>();
	protected ArrayList<JTextField> fields = new ArrayList<JTextField>();
	protected JLabel noteLabel;
	protected JButton okButton;
	protected JButton cancelButton;

	public ParameterDialog(Frame parent, String title, String... labelTexts) {
		super(parent, title, true);
		try {
			LinearLayoutWidget layout = LinearLayoutWidget.vert(3, null);
			GridLayoutWidget grid = layout.createGridLayoutWidget(3, 0);
			for (int i = 0; i < labelTexts.length; i++) {
				JLabel label = new JLabel(labelTexts[i]);
				JTextField field = new JTextField(12);
				field.addActionListener(this);
				labels.add(label);
				fields.add(field);
				grid.addSimple(i, label, field);
			}
			noteLabel = layout.createLabel("", SwingConstants.LEFT, 0);
			LinearLayoutWidget buttons = layout.createHorizontal(3, null, 0);
			buttons.addStretch(1);
			okButton = buttons.createButton("OK", this, 0);
			cancelButton = buttons.createButton("Cancel", this, 0);
			getContentPane().add(layout, BorderLayout.CENTER);
			// Closing the window only hides it, so showDialog returns with accepted still false.
			setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			pack();
			setLocationRelativeTo(null);
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void setLabel(int index, String text) {
		labels.get(index).setText(text);
	}

	public void setNote(String note) {
		noteLabel.setText(note);
		// Repacks so that a longer note is not cut off.
		pack();
	}

	public void showDialog() {
		// Cleared first so that an earlier OK does not carry over. Because the dialog is modal,
		// setVisible blocks until actionPerformed or closing the window hides it.
		accepted = false;
		setVisible(true);
	}

	public double getValue(int index, double defaultValue, double min, double max) {
		// Reads the field even after Cancel; unlike getText it does not check accepted.
		return Tools_Widget.extractDouble(fields.get(index), defaultValue, min, max);
	}

	// The text typed in a field, or null when the dialog was cancelled
	public String getText(int index) {
		return accepted ? fields.get(index).getText() : null;
	}

	public void actionPerformed(ActionEvent e) {
		// Any source other than Cancel accepts, so both OK and Enter in any field do.
		accepted = e.getSource() != cancelButton;
		setVisible(false);
	}
}
