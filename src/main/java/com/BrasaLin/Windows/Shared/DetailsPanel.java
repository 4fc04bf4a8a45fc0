/*
 * Adds one row per listed system property, then a row with the processor count the Java runtime
 * reports.
 */
package com.BrasaLin.Windows.Shared;

import javax.swing.JLabel;

/**
 * Details of the system the program runs on.
 */
public class DetailsPanel extends InfoPanel {

	public DetailsPanel() {
		String[] keys = { "java.version", "java.vendor", "java.home", "os.name", "os.version", "os.arch", "user.name", "user.home", "user.dir" };
		for (String key : keys)
			addRow(key, new JLabel(System.getProperty(key)));
		addRow("processors", new JLabel(Integer.toString(Runtime.getRuntime().availableProcessors())));
	}
}
