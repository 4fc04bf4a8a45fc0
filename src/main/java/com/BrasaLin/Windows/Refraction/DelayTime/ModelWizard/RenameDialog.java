/*
 * Asks for a new name, prefilled with the model's current one; isAccepted is false when the dialog
 * is cancelled or the name is blank.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import javax.swing.JOptionPane;

/** Asks a new name for a delay-time model. */
public class RenameDialog
{
	protected final String oldName;
	protected String newName;

	public RenameDialog(DelayTimeModel model)
	{
		oldName = model.getName();
	}

	public void showDialog()
	{
		newName = JOptionPane.showInputDialog(null, "New model name", oldName);
	}

	public boolean isAccepted() { return newName != null && !newName.trim().isEmpty(); }

	public String getOldName() { return oldName; }

	/**
	 * Call only after isAccepted returned true, since a cancelled dialog leaves newName null.
	 */
	public String getNewName() { return newName.trim(); }
}
