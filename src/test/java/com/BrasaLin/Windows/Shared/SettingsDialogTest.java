/*
 * Tests that the settings dialog stores its limits and that the module editor keeps following the
 * project's sequence after the dialog closes. Both tests open the dialog through withDialog and
 * drive the instance found by await on the event thread. They then read the results from the
 * shared RefractionContext instance.
 */
package com.BrasaLin.Windows.Shared;

import static com.BrasaLin.Windows.Refraction.MoveoutTrendDialogTest.await;
import static com.BrasaLin.Windows.Refraction.MoveoutTrendDialogTest.find;
import static com.BrasaLin.Windows.Refraction.MoveoutTrendDialogTest.withDialog;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.BrasaLin.Ensemble.Worker.Export.SegyExportWorker;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Refraction.Picking.ModuleWidget;

class SettingsDialogTest {

	@Test
	void okStoresTheLimitsTypedWithinTheirRanges() throws Throwable {
		withDialog(SettingsDialog::new, () -> {
			SettingsDialog shown = await(SettingsDialog.class);
			SwingUtilities.invokeAndWait(() -> {
				shown.lockCheckBox.setSelected(true);
				shown.lowerLimitField.setText("1200");
				shown.upperLimitField.setText("500");
				shown.angleMaxField.setText("120");
				shown.okButton.doClick();
			});
		});
		RefractionContext context = RefractionContext.getInstance();
		assertTrue(context.isLimitEnabled());
		assertEquals(1200, context.getLowerLimit());
		// The upper limit typed as 500, below the lower limit of 1200, is expected back as 1300.
		// The 120 degree angle is expected back as pi/2.
		assertEquals(1300, context.getUpperLimit());
		assertEquals(Math.PI / 2, context.getMaxAngle(), 1e-9);
	}

	/** The dialog lists the project's sequence too; once it has closed, the module editor still follows that sequence. */
	@Test
	void theModuleEditorStillFollowsTheSequenceAfterTheDialogCloses() throws Throwable {
		ModuleWidget modules = new ModuleWidget();
		withDialog(SettingsDialog::new, () -> {
			SettingsDialog shown = await(SettingsDialog.class);
			SwingUtilities.invokeAndWait(shown.okButton::doClick);
		});
		RefractionContext.getInstance().getSequenceWorker().add(new SegyExportWorker());
		// An empty invokeAndWait lets any event queued by the add run before the counts are
		// compared.
		SwingUtilities.invokeAndWait(() -> {});
		assertEquals(RefractionContext.getInstance().getSequenceWorker().size(), find(modules, JList.class).getModel().getSize());
	}
}
