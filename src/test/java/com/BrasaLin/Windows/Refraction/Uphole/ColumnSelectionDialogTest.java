/*
 * Checks the uphole column selection dialog over a project with Depth, Time and Velocity columns.
 * The dialog is built on the event thread, must place its optional check box inside the content
 * pane, and must keep the first row's third combo disabled until that box is clicked.
 */
package com.BrasaLin.Windows.Refraction.Uphole;

import static com.BrasaLin.Refraction.RefractionContextTest.openProject;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Refraction.RefractionContext;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import java.io.File;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ColumnSelectionDialogTest
{
	@TempDir
	File dir;

	/** The optional third column's check box is in the dialog, and ticking it enables the third combo. */
	@Test
	void optionalCheckBoxIsShownAndEnablesTheThirdColumn() throws Exception
	{
		Table_Memory rows = new Table_Memory();
		for (String name : new String[] { "Depth", "Time", "Velocity" })
			rows.column_append(name, DataType.Double);
		RefractionContext context = openProject(new File(dir, "p"), rows);
		try
		{
			SwingUtilities.invokeAndWait(() -> {
				// The dialog is built and checked within one invokeAndWait, so every Swing call
				// runs on the event thread. The finally blocks dispose the dialog and close the
				// project even when an assertion fails.
				ColumnSelectionDialog dialog = new ColumnSelectionDialog();
				try
				{
					assertTrue(SwingUtilities.isDescendingFrom(dialog.optionalCheckBox, dialog.getContentPane()));
					assertFalse(dialog.rows.get(0).thirdCombo.isEnabled());
					dialog.optionalCheckBox.doClick();
					assertTrue(dialog.rows.get(0).thirdCombo.isEnabled());
				}
				finally
				{
					dialog.dispose();
				}
			});
		}
		finally
		{
			context.close();
		}
	}
}
