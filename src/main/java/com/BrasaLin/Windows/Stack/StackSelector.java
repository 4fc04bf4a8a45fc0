/*
 * Fills a combo with the sorted subfolder names of the owner's stack folder, and refills it
 * whenever the StackManager reports a change. The filling flag mutes item events during a refill.
 * onStackChanged compares the choice before and after, and tells the owner only when it differs. A
 * user's choice reaches the owner through itemStateChanged.
 */
package com.BrasaLin.Windows.Stack;

import com.BrasaLin.Stack.StackManager;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.Arrays;

import javax.swing.JComboBox;

/** Chooses one of the stacks of the owner's StackManager; the owner hears of each new choice. */
public class StackSelector extends JComboBox<String> implements ItemListener, StackManager.StackListener
{
	protected StackPanel2 owner;
	/**
	 * True only during fill, when adding and removing items fires item events that no user caused.
	 */
	protected boolean filling;

	public StackSelector(StackPanel2 owner)
	{
		this.owner = owner;
		owner.stackManager.addListener(this);
		fill();
		addItemListener(this);
	}

	/** The chosen stack's name, null when there is none. */
	public String getStackKey()
	{
		return (String) getSelectedItem();
	}

	protected void fill()
	{
		// Saved before the items are removed, so it can be chosen again after the refill.
		String selected = getStackKey();
		filling = true;
		removeAllItems();
		String[] names = new File(owner.stackManager.getFolder()).list((dir, name) -> new File(dir, name).isDirectory());
		if (names != null)
		{
			Arrays.sort(names);
			for (String name : names) addItem(name);
		}
		// If the old name is gone, the combo keeps whatever is selected after the refill, usually
		// the first item, since adding to an empty combo selects it.
		if (selected != null) setSelectedItem(selected);
		filling = false;
	}

	@Override
	public void onStackChanged(String key, StackManager.StackChange change)
	{
		try
		{
			String before = getStackKey();
			fill();
			// Handles null on either side: from "A" to null, or from null to "B", both count as a
			// change. Example: "A" is deleted and the first item becomes "B", so the owner hears
			// "B".
			if (before == null ? getStackKey() != null : !before.equals(getStackKey()))
				owner.handleGenericObjectListener(this, getStackKey());
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	@Override
	public void itemStateChanged(ItemEvent e)
	{
		// An item event also arrives for the item that is deselected; only the newly selected one
		// is reported.
		if (!filling && e.getStateChange() == ItemEvent.SELECTED)
			owner.handleGenericObjectListener(this, getStackKey());
	}
}
