package com.BrasaLin.Windows.Refraction.Picking;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;

class PickingWidget3Test
{
	/** The shot plane's third mouse mode stays selected when the plane is set again, and later mode changes are heard. */
	@Test
	void settingThePlaneAgainKeepsTheThirdMode() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			PickingWidget3 widget = new PickingWidget3(null);
			widget.setPickPlane(PickPlaneEnum.Shot);
			widget.modeCombo.setSelectedIndex(2);

			widget.setPickPlane(PickPlaneEnum.Shot);

			assertEquals(2, widget.modeCombo.getSelectedIndex());
			assertFalse(widget.updating);
		});
	}
}
