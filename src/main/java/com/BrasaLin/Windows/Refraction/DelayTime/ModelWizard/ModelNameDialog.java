/*
 * Shows a modal input box at construction and stores the typed text in name, or null when the box
 * is cancelled.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import java.awt.Component;

import javax.swing.JOptionPane;

/** Asks the name of a delay-time model; the answer is in name (null when cancelled). */
public class ModelNameDialog
{
	public String name;

	public ModelNameDialog(Component parent, String title)
	{
		name = JOptionPane.showInputDialog(parent, "Model name", title, JOptionPane.QUESTION_MESSAGE);
	}
}
