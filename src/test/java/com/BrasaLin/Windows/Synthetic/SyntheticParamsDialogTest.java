/*
 * Builds the synthetic parameters dialog on the event thread, shows it modal and clicks OK. OK
 * must set confirmed, the directory must start empty, the three count fields must be no wider than
 * the rate field, and the total field must show 2000.
 */
package com.BrasaLin.Windows.Synthetic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class SyntheticParamsDialogTest
{
	/** As the picking menu runs it: shown modal, OK confirms; the three count fields show their defaults no wider than the others. */
	@Test
	void countFieldsHoldTheirDefaultsAtTheOthersWidthAndOkConfirms() throws Exception
	{
		SyntheticParamsDialog[] built = new SyntheticParamsDialog[1];
		SwingUtilities.invokeAndWait(() -> built[0] = new SyntheticParamsDialog());
		SyntheticParamsDialog d = built[0];
		try
		{
			// showDialog is queued rather than called, so the test thread stays free while the
			// modal dialog is up; it polls up to 500 times at 20 ms.
			SwingUtilities.invokeLater(d::showDialog);
			for (int i = 0; i < 500 && !d.isShowing(); i++) Thread.sleep(20);
			// This click runs on the event thread inside the modal loop, and invokeAndWait returns
			// once it has run.
			SwingUtilities.invokeAndWait(d.okButton::doClick);
			assertTrue(d.confirmed);
			assertEquals("", d.getDirectory());
			// The width of the rate field is the limit for the three count fields.
			int width = d.minRateField.getPreferredSize().width;
			for (JTextField f : new JTextField[] { d.maxCountField, d.maxTotalField, d.batchSizeField })
				assertTrue(f.getPreferredSize().width <= width, f.getText());
			assertEquals("2000", d.maxTotalField.getText());
		}
		finally
		{
			SwingUtilities.invokeLater(d::dispose);
		}
	}
}
