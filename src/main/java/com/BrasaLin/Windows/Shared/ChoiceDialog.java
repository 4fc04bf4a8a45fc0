/*
 * Builds the message and one row per Buttons entry, then shows itself modally from the
 * constructor. The constructor therefore returns only after the dialog closes, and buttonTitle can
 * be read straight away.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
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
import javax.swing.SwingConstants;

/**
 * A modal message with a choice of buttons, each with a heading and a description beside it.
 * It shows itself when made; buttonTitle is then the title of the button pressed ("" when the window was closed).
 */
public class ChoiceDialog extends JDialog implements ActionListener {

	// The buttons to offer: a heading and a description shown beside each, and the title of the button
	public static class Buttons {
		/**
		 * Each entry is {heading, description, title} in that order; the constructor reads it by
		 * index.
		 */
		protected ArrayList<String[]> entries = new ArrayList<String[]>();

		public void add(String heading, String description, String title) {
			entries.add(new String[] { heading, description, title });
		}
	}

	public String buttonTitle = "";
	protected ArrayList<JButton> buttons = new ArrayList<JButton>();

	public ChoiceDialog(String title, Frame parent, String message, Buttons choices) {
		super(parent, title, true);
		try {
			LinearLayoutWidget layout = LinearLayoutWidget.vert(6, null);
			layout.createLabel(message, SwingConstants.LEFT, 0);
			GridLayoutWidget grid = layout.createGridLayoutWidget(6, 0);
			int row = 0;
			for (String[] entry : choices.entries) {
				JButton button = new JButton(entry[2]);
				button.addActionListener(this);
				buttons.add(button);
				// A null description shows the heading as plain text; otherwise HTML puts the
				// heading in bold above the description.
				String text = entry[1] == null ? entry[0] : "<html><b>" + entry[0] + "</b><br>" + entry[1] + "</html>";
				grid.addSimple(row++, button, new JLabel(text));
			}
			getContentPane().add(layout, BorderLayout.CENTER);
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			pack();
			setLocationRelativeTo(null);
			// The dialog is modal, so this call blocks until actionPerformed or the close box
			// disposes it.
			setVisible(true);
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void actionPerformed(ActionEvent e) {
		// The result is the button's text, so two buttons with the same title give the same
		// result.
		buttonTitle = ((JButton) e.getSource()).getText();
		dispose();
	}
}
