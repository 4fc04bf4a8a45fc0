/*
 * Combo box of the project folders under the geometry or the statics root from
 * SharedApplicationData, depending on type. The list is reloaded each time the widget is added to
 * a displayable hierarchy. Each newly selected name is broadcast through the listener, so
 * reloading can broadcast too.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JPanel;

//	Chooses one project folder of a kind (statics or geometry projects) and broadcasts each change of choice.
public class ImportTypeWidget extends JPanel implements ItemListener
{
	public enum ImportType { Statics, Geometry }

	//	Guard state the table dialogs read before they write.
	public static class State
	{
		public static String[] flags()
		{
			return new String[0];
		}
	}

	public ImportType type;
	protected JComboBox<String> combo = new JComboBox<>();
	protected GenericObjectListener listener = new GenericObjectListener();

	public ImportTypeWidget(int gap, ImportType type)
	{
		super(new BorderLayout());
		this.type = type;
		setBorder(BorderFactory.createEmptyBorder(gap, gap, gap, gap));
		add(combo, BorderLayout.CENTER);
		combo.addItemListener(this);
	}

	@Override
	public void addNotify()
	{
		super.addNotify();
		// Reloading here rather than in the constructor lists the folders each time the widget
		// becomes displayable, picking up folders created since.
		reload();
	}

	protected String root()
	{
		return type == ImportType.Geometry ? SharedApplicationData.geometryProjectPath() : SharedApplicationData.staticsProjectPath();
	}

	//	Lists the folders under the root of the kind, keeping the current choice.
	public void reload()
	{
		try
		{
			// The choice is restored by value after the rebuild. If the name is gone, the first
			// folder stays selected, because setSelectedItem ignores items that are not in the
			// list.
			Object selected = combo.getSelectedItem();
			combo.removeAllItems();
			// Only directories are listed, sorted by name; a missing root makes list return null
			// and leaves the combo empty.
			String[] names = new File(root()).list((dir, name) -> new File(dir, name).isDirectory());
			if (names != null)
			{
				Arrays.sort(names);
				for (String name : names)
					combo.addItem(name);
			}
			if (selected != null)
				combo.setSelectedItem(selected);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public GenericObjectListener getListener()
	{
		return listener;
	}

	public boolean isSelectionValid()
	{
		return combo.getSelectedItem() != null;
	}

	//	The name of the chosen project, or null.
	public String getValue()
	{
		return (String) combo.getSelectedItem();
	}

	//	The folder of the chosen project under the root (as GeometryLoader takes it), or null.
	public String getPath()
	{
		return isSelectionValid() ? getValue() : null;
	}

	@Override
	public void itemStateChanged(ItemEvent e)
	{
		// Only SELECTED events broadcast, so a change of choice fires once and not again for the
		// deselected item.
		if (e.getStateChange() == ItemEvent.SELECTED)
			listener.broadcast(this, getValue());
	}
}
