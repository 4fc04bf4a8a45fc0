/*
 * Displays fixed help text in a read-only text area inside a scroll pane, so the user cannot
 * change it and the panel scrolls when it is shorter than the text.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/** Short help on the delay-time functions. */
public class HelpPanel extends JPanel
{
	public HelpPanel()
	{
		super(new BorderLayout());
		JTextArea text = new JTextArea(
				"Delay-time statics\n\n"
				+ "Picks / traces: edit the crossover offsets of each shot point, then save to recompute the delay times.\n"
				+ "Layers from another project: copy the delay-time columns of another project.\n"
				+ "Delay mode and value: the uphole and value corrections added to the picks.\n"
				+ "Statics: write delay times from the chosen gather into the shot and receiver tables.\n"
				+ "Model builder: build a delay-time model step by step.\n");
		text.setEditable(false);
		// Wrapping at word boundaries keeps lines inside the panel's width, so only vertical
		// scrolling is ever needed.
		text.setLineWrap(true);
		text.setWrapStyleWord(true);
		add(new JScrollPane(text), BorderLayout.CENTER);
	}
}
