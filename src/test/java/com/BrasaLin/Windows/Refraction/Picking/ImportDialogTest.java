/*
 * Checks the import dialog's layout: after construction the third field's top edge lies below the
 * second's, and the dialog is then disposed on the event thread.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;

class ImportDialogTest
{
	@Test
	void theThirdFieldLiesBelowTheSecond() throws Exception
	{
		ImportDialog[] dialog = new ImportDialog[1];
		SwingUtilities.invokeAndWait(() -> dialog[0] = new ImportDialog());	// packed, not shown
		try
		{
			assertTrue(dialog[0].thirdField.getY() > dialog[0].secondField.getY());
		}
		finally { SwingUtilities.invokeAndWait(dialog[0]::dispose); }
	}
}
