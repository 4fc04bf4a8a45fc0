/*
 * Fills the combo box with every header id from the refraction helper, then listens to itself so
 * that each selection broadcasts the chosen string.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.BrasaLin.Refraction.RefractionHelper;
import com.SoldeBex.Shared.GenericObjectListener;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;

//	Chooses the trace-table column whose picks a picker worker shows; each choice is broadcast.
public class PickSelector extends JComboBox<String> implements ItemListener
{
	protected GenericObjectListener listener = new GenericObjectListener();

	public PickSelector()
	{
		for (String column : RefractionHelper.allHeaderIds())
			addItem(column);
		// The listener is registered after filling, so the selection made while adding items is
		// not broadcast.
		addItemListener(this);
	}

	public GenericObjectListener getListener()
	{
		return listener;
	}

	@Override
	public void itemStateChanged(ItemEvent e)
	{
		// A change fires both DESELECTED and SELECTED events; only SELECTED counts, so each choice
		// broadcasts once.
		if (e.getStateChange() == ItemEvent.SELECTED)
			listener.broadcast(this, getSelectedItem());
	}
}
