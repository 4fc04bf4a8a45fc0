/*
 * Lets the user pick a model file and strips DelayTimeModel.SUFFIX from its name to get the model
 * name. It then copies the file to the place DelayTimeModel.file gives for that name, replacing
 * any model of the same name. accepted becomes true only after the copy succeeds, and any error
 * goes to ExceptionMonitor.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.swing.JFileChooser;

import com.BrasaLin.Refraction.RefractionContext;
import com.SoldeBex.Shared.ExceptionMonitor;

/** Chooses a delay-time model file and copies it among the project's models under its file name. */
public class ModelImportDialog
{
	protected boolean accepted;
	protected String selectedName;

	public void showDialog()
	{
		accepted = false;
		try
		{
			JFileChooser chooser = new JFileChooser();
			if (chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION)
				return;
			File source = chooser.getSelectedFile();
			// A file whose name lacks the suffix keeps its whole name as the model name.
			selectedName = source.getName().endsWith(DelayTimeModel.SUFFIX)
					? source.getName().substring(0, source.getName().length() - DelayTimeModel.SUFFIX.length()) : source.getName();
			File target = DelayTimeModel.file(selectedName);
			target.getParentFile().mkdirs();
			Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			accepted = true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public boolean isAccepted() { return accepted; }

	public String getSelectedName() { return selectedName; }
}
