/*
 * Shows the plugin manager's folder as a heading and its plugin list below it, both read once at
 * construction.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Plugins.PluginManager;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

//	Lists the plugins found in the plugin folder.
public class PluginWidget extends JPanel
{
	public PluginWidget()
	{
		super(new BorderLayout());
		try
		{
			PluginManager manager = PluginManager.singleton();
			add(new JLabel(manager.getPluginsDir()), BorderLayout.NORTH);
			// List items show by their toString. A failure is reported, leaving whatever was
			// already added in place.
			add(new JScrollPane(new JList<Object>(manager.getPluginList().toArray())), BorderLayout.CENTER);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
