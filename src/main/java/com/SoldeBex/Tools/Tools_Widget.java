/*
 * Parses numbers for the UI with a fallback and clamping. The field variants rewrite the field
 * only when its text differs from the result, and setEnabled walks a component tree.
 */
package com.SoldeBex.Tools;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JTextField;

// Reads numbers from text (fields): an unreadable entry gives the default, a value out of range is
// clamped; a field then shows the value used.
public class Tools_Widget {

	public static double extractDouble(String text, double defaultValue, double min, double max)
	{
		double value;
		try { value = Double.parseDouble(text.trim()); }
		catch (NumberFormatException e) { value = defaultValue; }
		// The default is clamped too: text "abc", default 5 and range [0, 3] give 3.
		return Math.max(min, Math.min(max, value));
	}

	public static double extractDouble(JTextField field, double defaultValue, double min, double max)
	{
		double used = extractDouble(field.getText(), defaultValue, min, max);
		// A field whose text already parses to the value used keeps it, so "1.50" stays as typed;
		// "abc" or an out-of-range value is replaced.
		try { if (Double.parseDouble(field.getText()) == used) return used; }
		catch (NumberFormatException e) { }
		field.setText(Double.toString(used));
		return used;
	}

	public static int extractInteger(JTextField field, int defaultValue, int min, int max)
	{
		int value;
		try { value = Integer.parseInt(field.getText().trim()); }
		catch (NumberFormatException e) { value = defaultValue; }
		int used = Math.max(min, Math.min(max, value));
		// Text such as " 7" or "07" is rewritten to "7", though it parsed to the value used.
		if (!field.getText().equals(Integer.toString(used))) field.setText(Integer.toString(used));
		return used;
	}

	// Enables or disables the container and its components (all nested ones when recursive).
	public static void setEnabled(Container container, boolean enabled, boolean recursive)
	{
		container.setEnabled(enabled);
		for (Component c : container.getComponents()) {
			// The recursive call also enables the nested container itself; without recursion, only
			// direct children change.
			if (recursive && c instanceof Container) setEnabled((Container) c, enabled, true);
			else c.setEnabled(enabled);
		}
	}
}
