/*
 * Opens NameEntryDialog from the main window's Open menu. It checks that OK follows the name rule
 * as the name is typed, and that out-of-range offset and scale values come back clamped once OK is
 * pressed. await polls from the test thread, because the click is queued and may open a modal
 * dialog.
 */
package com.BrasaLin.Windows.ConvertedWave;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Application.Main;
import com.BrasaLin.Windows.ApplicationFrames.MainFrame;

import java.awt.Window;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class NameEntryDialogTest
{
	/**
	 * Polls up to 500 × 20 ms, 10 s. If no dialog shows in that time it fails with an
	 * AssertionError.
	 */
	static NameEntryDialog await() throws Exception
	{
		for (int i = 0; i < 500; i++, Thread.sleep(20))
			for (Window w : Window.getWindows())
				if (w instanceof NameEntryDialog && w.isShowing()) return (NameEntryDialog) w;
		throw new AssertionError("the dialog did not show");
	}

	/** Opened from the start's Open menu: OK only for a name of three or more letters, digits or '_' not starting with a digit. */
	@Test
	void okOnlyForAValidNameAndTheSettingsKeptInTheirLimits() throws Exception
	{
		MainFrame frame = Main.createMainWindow();
		JMenu open = frame.getJMenuBar().getMenu(0);
		JMenuItem item = null;
		for (int i = 0; i < open.getItemCount(); i++)
			if (NameEntryDialog.class.getSimpleName().equals(open.getItem(i).getText())) item = open.getItem(i);
		try
		{
			SwingUtilities.invokeLater(item::doClick);
			NameEntryDialog d = await();
			boolean[] enabled = new boolean[4];
			SwingUtilities.invokeAndWait(() -> {
				// "ab" is too short, "1abc" starts with a digit, "ab c" has a space, and only
				// "Line_2" passes, giving false, false, false, true.
				String[] names = { "ab", "1abc", "ab c", "Line_2" };
				for (int i = 0; i < names.length; i++)
				{
					d.nameField.setText(names[i]);
					enabled[i] = d.okButton.isEnabled();
				}
				// -50000 reads back as -20000 and 50 as 100, so the asserts show both values
				// clamped to those limits.
				d.offsetField.setText("-50000");
				d.scaleField.setText("50");
				d.okButton.doClick();
			});
			assertArrayEquals(new boolean[] { false, false, false, true }, enabled);
			assertTrue(d.confirmed);
			assertEquals(-20000.0, d.getOffset());
			assertEquals(100.0, d.getScale());
		}
		finally
		{
			// Disposal is queued on the event thread so it also runs when an assert failed.
			for (Window w : Window.getWindows())
				if (w instanceof NameEntryDialog) SwingUtilities.invokeLater(w::dispose);
			SwingUtilities.invokeLater(frame::dispose);
		}
	}
}
