/*
 * Keeps a combo box and a parallel list of {group, name} pairs in step, so a selected index maps
 * straight to its pair. setDictionary rebuilds both lists and then restores the previous pair.
 * setHeader and setPickPlane select a pair, appending it when it is absent. The updating flag
 * silences the item listener during these programmatic changes, so only choices made in the combo
 * itself reach the notifier's listeners.
 */
package com.BrasaLin.Windows.Ensemble;

import com.BrasaLin.Windows.Shared.SettingsStore;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JPanel;

//	Chooses a trace header (group and name) from an ensemble's header dictionary; an option given for a pick plane
//	is chosen when that plane is set. Each choice the user makes is broadcast.
public class SyntheticEnsembleWorker extends JPanel implements SettingsStore.Selector, ItemListener
{
	protected JComboBox<String> combo = new JComboBox<>();
	/**
	 * Entry n holds the group and name shown as combo item n; every add to one list is paired with
	 * an add to the other, which keeps the indices aligned.
	 */
	protected ArrayList<String[]> headers = new ArrayList<>();
	/**
	 * A second addOption for the same plane replaces the first; planes without an option leave the
	 * selection unchanged in setPickPlane.
	 */
	protected HashMap<PickPlaneEnum, String[]> options = new HashMap<>();
	protected GenericObjectListener notifier = new GenericObjectListener();
	/**
	 * True while code changes the combo, so itemStateChanged does not broadcast these changes.
	 */
	protected boolean updating;

	public SyntheticEnsembleWorker(int gap, String title)
	{
		super(new BorderLayout());
		setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(gap, gap, gap, gap), title));
		add(combo, BorderLayout.CENTER);
		combo.addItemListener(this);
	}

	public GenericObjectListener getNotifier()
	{
		return notifier;
	}

	public void addOption(PickPlaneEnum plane, String group, String name)
	{
		options.put(plane, new String[] { group, name });
	}

	public void setPickPlane(PickPlaneEnum plane)
	{
		String[] option = options.get(plane);
		if (option != null)
			setHeader(option[0], option[1]);
	}

	public void setDictionary(EnsembleHeaderDictionary dictionary)
	{
		// Captured before clearing, because removeAllItems drops the selection. A null key
		// (nothing selected) skips the restore, and a pair missing from the new dictionary is
		// appended again by setHeader.
		String key = getSelectedKey(), text = getSelectedText();
		updating = true;
		headers.clear();
		combo.removeAllItems();
		for (int i = 0; dictionary != null && i < dictionary.size(); i++)
		{
			EnsembleHeaderDictionary.Entry entry = dictionary.getEntry(i);
			headers.add(new String[] { entry.group, entry.name });
			combo.addItem(entry.group + " " + entry.name);
		}
		updating = false;
		if (key != null)
			setHeader(key, text);
	}

	@Override
	public String getSelectedKey()
	{
		int n = combo.getSelectedIndex();
		// Index -1 means nothing is selected, for example after an empty dictionary, and gives
		// null.
		return n < 0 ? null : headers.get(n)[0];
	}

	@Override
	public String getSelectedText()
	{
		int n = combo.getSelectedIndex();
		return n < 0 ? null : headers.get(n)[1];
	}

	//	Chooses the header, adding it to the list if the dictionary lacks it.
	@Override
	public void setHeader(String key, String text)
	{
		updating = true;
		int n = 0;
		// Exact, case-sensitive match on both parts. When nothing matches, n ends at
		// headers.size(), which is the very index the appended item takes.
		while (n < headers.size() && !(headers.get(n)[0].equals(key) && headers.get(n)[1].equals(text)))
			n++;
		if (n == headers.size())
		{
			headers.add(new String[] { key, text });
			combo.addItem(key + " " + text);
		}
		combo.setSelectedIndex(n);
		updating = false;
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		combo.setEnabled(enabled);
	}

	@Override
	public void itemStateChanged(ItemEvent e)
	{
		// Only SELECTED events count, so a user change fires one broadcast rather than also one
		// for the deselected item.
		if (!updating && e.getStateChange() == ItemEvent.SELECTED)
			notifier.broadcast(this, null);
	}
}
