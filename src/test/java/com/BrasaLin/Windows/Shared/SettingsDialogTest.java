/*
 * Opens the settings dialog, whose constructor does not return while it is shown, and has a helper
 * thread type limits and click OK. The shared context must then hold the limits kept within their
 * ranges.
 */
package com.BrasaLin.Windows.Shared;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.BrasaLin.Refraction.RefractionContext;

class SettingsDialogTest {

	@Test
	void okStoresTheLimitsTypedWithinTheirRanges() {
		new Thread(() -> {
			SettingsDialog dialog = null;
			while (dialog == null) {
				try { Thread.sleep(20); } catch (InterruptedException e) { return; }
				for (Window w : Window.getWindows())
					if (w instanceof SettingsDialog && w.isShowing()) dialog = (SettingsDialog) w;
			}
			SettingsDialog shown = dialog;
			SwingUtilities.invokeLater(() -> {
				shown.lockCheckBox.setSelected(true);
				shown.lowerLimitField.setText("1200");
				// The upper limit 500 is below the lower 1200 and the angle 120 is over 90
				// degrees; the assertions expect the upper limit to be 1300 and the angle π/2.
				shown.upperLimitField.setText("500");
				shown.angleMaxField.setText("120");
				shown.okButton.doClick();
			});
		}).start();
		new SettingsDialog();
		// The limits are read from the singleton context, so they are whatever OK stored there.
		RefractionContext context = RefractionContext.getInstance();
		assertTrue(context.isLimitEnabled());
		assertEquals(1200, context.getLowerLimit());
		assertEquals(1300, context.getUpperLimit());
		assertEquals(Math.PI / 2, context.getMaxAngle(), 1e-9);
	}
}
