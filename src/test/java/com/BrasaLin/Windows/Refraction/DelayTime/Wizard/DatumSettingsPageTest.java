package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;
import com.BrasaLin.Refraction.RefractionContext;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;

class DatumSettingsPageTest
{
	/** With no columns to choose from, applyValues still stores the elevation and depth fields' values. */
	@Test
	void applyValuesStoresTheFieldsWithoutColumns() throws Exception
	{
		RefractionContext.getInstance().close();	//	no project: no columns to choose from
		DelayTimeSettings settings = new DelayTimeSettings();
		SwingUtilities.invokeAndWait(() -> {
			DatumSettingsPage page = new DatumSettingsPage(settings);
			page.elevationField.setText("350");
			page.fixedDepthField.setText("12.5");
			page.depthOffsetField.setText("3");
			page.fixedElevationField.setText("120");
			page.applyValues();
		});
		assertEquals(350.0, settings.elevation);
		assertEquals(12.5, settings.fixedDepth);
		assertEquals(3.0, settings.depthOffset);
		assertEquals(120.0, settings.fixedElevation);
	}
}
