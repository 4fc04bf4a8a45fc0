/*
 * Shows one radio button per option string and puts all of them in a single ButtonGroup, so at
 * most one is selected. Each button reports its clicks to this widget, which broadcasts the
 * selected index. Changing the selection in code through setSelectedIndex sets the button directly
 * and fires no action event, so listeners hear only of clicks.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

/**
 * A group of radio buttons, one an option; the first is selected at the start.
 * Tells its listeners (sender: this widget, data: the index) when the user selects another option.
 */
public class OptionWidget extends LinearLayoutWidget implements ActionListener {

	protected ArrayList<JRadioButton> buttons = new ArrayList<JRadioButton>();
	protected GenericObjectListener listener = new GenericObjectListener();

	public OptionWidget(Direction direction, String title, String... options) {
		super(direction, 3, title);
		ButtonGroup group = new ButtonGroup();
		for (String option : options) {
			JRadioButton button = new JRadioButton(option);
			button.addActionListener(this);
			group.add(button);
			buttons.add(button);
			addComponent(button, 0);
		}
		// The stretch after the buttons keeps them packed at the start.
		addStretch(1);
		// With no options nothing is selected, and getSelectedIndex returns -1.
		if (!buttons.isEmpty()) buttons.get(0).setSelected(true);
	}

	public GenericObjectListener getListener() {
		return listener;
	}

	public int getSelectedIndex() {
		for (int i = 0; i < buttons.size(); i++)
			if (buttons.get(i).isSelected()) return i;
		// -1 when no button is selected, which can only happen with no options.
		return -1;
	}

	public void setSelectedIndex(int index) {
		// An index out of range is ignored, and the current selection stays.
		if (index >= 0 && index < buttons.size()) buttons.get(index).setSelected(true);
	}

	public void actionPerformed(ActionEvent e) {
		try {
			// Runs on every click, including a click on the option that is already selected, so a
			// listener can get the same index twice.
			listener.broadcast(this, getSelectedIndex());
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
}
