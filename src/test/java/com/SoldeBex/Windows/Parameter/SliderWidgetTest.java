/*
 * Checks SliderWidget's typed entry. While the range is locked a typed value is clamped to the
 * upper bound; once it is unlocked the range widens to take the value, and the slider moves to its
 * maximum.
 */
package com.SoldeBex.Windows.Parameter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

class SliderWidgetTest {

	@Test
	void typedValueIsClampedWhileLockedAndWidensTheRangeOtherwise() {
		ArrayList<Object> heard = new ArrayList<Object>();
		// The test treats 1000 and 22000 as the value bounds: typing 30000 while locked gives
		// 22000, and slider position 0 gives 1000.
		SliderWidget slider = new SliderWidget(heard::add, null, "Velocity", 0, 3000, 1000, 22000);
		slider.valueField.setText("30000");
		slider.valueField.postActionEvent();
		assertEquals(22000, slider.getDoubleValue());
		slider.setRangeLocked(false);
		slider.valueField.setText("30000");
		slider.valueField.postActionEvent();
		assertEquals(30000, slider.getDoubleValue());
		assertEquals(slider.slider.getMaximum(), slider.slider.getValue());
		slider.slider.setValue(0);
		assertEquals(1000, slider.getDoubleValue());
		// One notification per change: the clamped entry, the widened entry and the slider move.
		assertEquals(3, heard.size());
	}
}
