/*
 * Supplies the version list through a lazily made singleton. currentVersion returns the first
 * entry, and getListModel copies every entry, in order, into a new Swing list model on each call.
 */
package com.SoldeBex.Shared;

import javax.swing.DefaultListModel;

// Version history of the program, newest first.
public class ChangeLog_Flatirons implements IChangeLog {

	private static final String[] ENTRIES = { "1.0" };

	private static ChangeLog_Flatirons instance;

	/**
	 * Synchronized so that two threads calling it first cannot make two instances.
	 */
	public static synchronized ChangeLog_Flatirons singleton()
	{
		if (instance == null) instance = new ChangeLog_Flatirons();
		return instance;
	}

	@Override
	public String currentVersion() { return ENTRIES[0]; }

	public DefaultListModel<String> getListModel()
	{
		DefaultListModel<String> model = new DefaultListModel<String>();
		for (String entry : ENTRIES) model.addElement(entry);
		return model;
	}
}
