/*
 * Wraps a JComboBox so that reloading its entries does not count as a user choice: the loading
 * flag silences actionPerformed while setStringArray rebuilds the list. A user's pick becomes the
 * preferred entry and is broadcast to the listeners. On each reload the preferred entry is
 * selected again if it is still there.
 */
package com.SoldeBex.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JComboBox;

/**
 * A combo box of strings that keeps the preferred entry selected when its list is replaced,
 * and tells its listeners (sender: this combo) when the user picks another entry.
 */
public class ComboStringListWrapper extends JComboBox<String> implements ActionListener {

	protected GenericObjectListener listener = new GenericObjectListener();
	protected String preferredSelected;
	/**
	 * Raised by setStringArray for the whole rebuild, since removing, adding and selecting items
	 * fire action events of their own.
	 */
	protected boolean loading = false;

	public ComboStringListWrapper() {
		this(null);
	}
	public ComboStringListWrapper(String temp_Preferred) {
		this.preferredSelected = temp_Preferred;
		addActionListener(this);
	}
	public GenericObjectListener listener() {
		return this.listener;
	}
	public void setPreferredSelected(String temp_Name) {
		this.preferredSelected = temp_Name;
		// If the name is in the list, selecting it runs actionPerformed, which broadcasts it; if
		// not, it stays preferred for the next setStringArray.
		if (temp_Name != null) setSelectedItem(temp_Name);
	}
	public String getSelectedString() {
		return (String) getSelectedItem();
	}
	// Replaces the entries; the preferred one stays selected if it is still there, else the first
	public void setStringArray(ArrayList<String> temp_Strings) {
		try {
			this.loading = true;
			removeAllItems();
			if (temp_Strings != null) for (String s : temp_Strings) addItem(s);
			// Example: with B preferred, new entries A and C select A, and B stays preferred, so
			// it comes back when a later list holds it; a null list leaves the combo empty.
			if (this.preferredSelected != null && temp_Strings != null && temp_Strings.contains(this.preferredSelected))
				setSelectedItem(this.preferredSelected);
			else if (getItemCount() > 0)
				setSelectedIndex(0);
		} catch (Exception temp_Ex) { ExceptionMonitor.add(temp_Ex); }
		finally { this.loading = false; }
	}
	public void actionPerformed(ActionEvent e) {
		try {
			// An empty list has no selected item, so nothing is broadcast.
			if (this.loading || getSelectedItem() == null) return;
			this.preferredSelected = getSelectedString();
			this.listener.broadcast(this, this.preferredSelected);
		} catch (Exception temp_Ex) { ExceptionMonitor.add(temp_Ex); }
	}
}
