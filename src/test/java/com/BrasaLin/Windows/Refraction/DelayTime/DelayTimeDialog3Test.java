package com.BrasaLin.Windows.Refraction.DelayTime;

import static org.junit.jupiter.api.Assertions.assertFalse;

import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;

class DelayTimeDialog3Test
{
	/**
	 * With no other project's delay time data to import, the status leaves the run button disabled, as the delay-time
	 * menu's dialog fills its lists before it shows; a click on a mode keeps it so.
	 */
	@Test
	void aClickOnAModeLeavesTheRunButtonDisabledWithoutData() throws Exception
	{
		boolean[] enabled = new boolean[2];
		SwingUtilities.invokeAndWait(() -> {
			DelayTimeDialog3 dialog = new DelayTimeDialog3(false);
			dialog.populateProjects();
			enabled[0] = dialog.runButton.isEnabled();
			dialog.inverseDistanceRadio.doClick();
			enabled[1] = dialog.runButton.isEnabled();
			dialog.dispose();
		});
		assertFalse(enabled[0], "before the click");
		assertFalse(enabled[1], "after the click");
	}
}
