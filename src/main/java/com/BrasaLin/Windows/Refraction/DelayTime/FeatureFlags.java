/*
 * Each check box starts from its flag's value when the panel is built and writes its new state
 * into the static field on every click. Nothing copies the flags back into the boxes, so a flag
 * changed elsewhere later is not shown until a new panel is built.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import com.SoldeBex.Shared.SharedApplicationData;

/** The program-wide switches of SharedApplicationData, each a check box that sets it. */
public class FeatureFlags extends JPanel
{
	public FeatureFlags()
	{
		super(new GridLayout(0, 1));
		add(box("Debug mode", SharedApplicationData.debugMode, v -> SharedApplicationData.debugMode = v));
		add(box("Test mode", SharedApplicationData.testMode, v -> SharedApplicationData.testMode = v));
		add(box("Verbose", SharedApplicationData.verbose, v -> SharedApplicationData.verbose = v));
		add(box("Strict checks", SharedApplicationData.strictChecks, v -> SharedApplicationData.strictChecks = v));
		add(box("Logging", SharedApplicationData.loggingEnabled, v -> SharedApplicationData.loggingEnabled = v));
		add(box("Trace", SharedApplicationData.traceEnabled, v -> SharedApplicationData.traceEnabled = v));
	}

	protected JCheckBox box(String title, boolean value, java.util.function.Consumer<Boolean> setter)
	{
		JCheckBox box = new JCheckBox(title, value);
		// isSelected is read after the click has toggled the box, so it gives the new state.
		box.addActionListener(e -> setter.accept(box.isSelected()));
		return box;
	}
}
