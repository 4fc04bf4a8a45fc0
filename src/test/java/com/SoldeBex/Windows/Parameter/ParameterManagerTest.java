/*
 * Checks that getGridDouble finds a value by grid key and row key, and that each grid keeps its
 * own rows. The third argument is expected as the fallback both when the row is missing and when
 * its text is not a number. The result is expected to be held within the last two arguments.
 */
package com.SoldeBex.Windows.Parameter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ParameterManagerTest {

	@Test
	void gridValuesAreReadByGridAndRowKey() {
		ParameterManager manager = new ParameterManager(null);
		manager.create_Parameter_Grid("layer1", "Layer 1").addRow("depth", "Depth", "120");
		Parameter_Grid second = manager.create_Parameter_Grid("layer2", "Layer 2");
		second.addRow("depth", "Depth", "340");
		second.addRow("vp", "Vp", "fast");
		assertEquals(340, manager.getGridDouble("layer2", "depth", 0, 0, 20000));
		assertEquals(120, manager.getGridDouble("layer1", "depth", 0, 0, 20000));
		assertEquals(2000, manager.getGridDouble("layer2", "vp", 2000, 500, 5000));
		assertEquals(2000, manager.getGridDouble("layer1", "vp", 2000, 500, 5000));
		// 120 lies above the upper bound 50, so it is expected to come back clamped to 50.
		assertEquals(50, manager.getGridDouble("layer1", "depth", 0, 0, 50));
	}
}
