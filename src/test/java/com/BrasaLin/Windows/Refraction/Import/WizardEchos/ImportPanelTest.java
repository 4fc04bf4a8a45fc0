/*
 * Drives the import wizard's parameter page on the event thread while the modal wizard runs. It
 * checks that Finish stays disabled until the offset parameter holds a number, and that finishing
 * copies that value into both the settings and the defaults. A helper thread waits for the dialog
 * to show, then edits the table and records the button state after each edit. Meanwhile the main
 * thread stays blocked in run until the dialog is disposed.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardEchos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.BrasaLin.Windows.Wizard.WizardDialog;

class ImportPanelTest {

	/** The first component of the type (and, for a button, of the text) in the tree. */
	static <T extends Component> T find(Component c, Class<T> type, String text) {
		// A non-null text is compared as button text, so a text is only meant to be passed
		// together with a button type.
		if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText()))) return type.cast(c);
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				if (find(child, type, text) != null) return find(child, type, text);
		return null;
	}

	@Test
	void finishWaitsForNumericParametersAndAppliesThemToTheSettings() {
		ImportWizard model = new ImportWizard();
		// An empty value starts the page in the state where Finish must be off.
		model.parameters.values.put("offset", "");
		ImportPanel page = new ImportPanel(model);
		WizardDialog wizard = new WizardDialog(new ArrayList<WizardDialog.Step>(Arrays.asList(
				new WizardDialog.Step(page, "Parameters", ""))), "Import", 400, 300);
		boolean[] finishEnabled = new boolean[3];
		// Polls from a separate thread, because run blocks the test thread until the dialog
		// closes.
		new Thread(() -> {
			while (!wizard.isShowing()) {
				try { Thread.sleep(20); } catch (InterruptedException e) { return; }
			}
			SwingUtilities.invokeLater(() -> { try {
				JTable table = find(page.parameterPanel, JTable.class, null);
				JButton finish = find(wizard.getContentPane(), JButton.class, "Finish");
				finishEnabled[0] = finish.isEnabled();
				// Row 0, column 1 is where the test expects the offset's value; "near" is not a
				// number, so Finish must stay off.
				table.getModel().setValueAt("near", 0, 1);
				finishEnabled[1] = finish.isEnabled();
				table.getModel().setValueAt("12.5", 0, 1);
				finishEnabled[2] = finish.isEnabled();
				// Clicking Finish completes and closes the wizard; the finally still disposes it
				// if an edit throws, so run returns and the test cannot hang.
				finish.doClick();
			} finally { if (wizard.isShowing()) wizard.dispose(); } });
		}).start();
		wizard.run();
		assertFalse(finishEnabled[0]);
		assertFalse(finishEnabled[1]);
		assertTrue(finishEnabled[2]);
		assertTrue(wizard.completed);
		assertEquals("12.5", model.parameterSettings.string_get("offset"));
		assertEquals("12.5", model.parameterDefaults.string_get("offset"));
	}
}
