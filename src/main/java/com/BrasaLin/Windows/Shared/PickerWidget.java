/*
 * A button that, when pressed, drops down a popup menu of the options added to it. Both the button
 * and every menu item report to actionPerformed, which tells the two apart by the event source.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * A button that opens a menu of options; the listener hears which option the user picks.
 */
public class PickerWidget extends JButton implements ActionListener {

	public interface Listener {
		public void onPickerAction(PickerWidget widget, String option);
	}

	protected JPopupMenu menu = new JPopupMenu();
	protected Listener listener;

	public PickerWidget(Icon icon, String text, Listener listener) {
		super(text, icon);
		this.listener = listener;
		// The widget listens to itself, so pressing the button opens the menu.
		addActionListener(this);
	}

	public void addOption(String option) {
		JMenuItem item = new JMenuItem(option);
		item.addActionListener(this);
		menu.add(item);
	}

	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getSource() == this)
				menu.show(this, 0, getHeight());
			else if (listener != null)
				listener.onPickerAction(this, ((JMenuItem) e.getSource()).getText());
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
}
