/*
 * Checks that edits in the delay-time panel's table are written back into the DelayTimeData points
 * when commitEdits runs.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.BrasaLin.Refraction.DelayTime.DelayTimeData;
import org.junit.jupiter.api.Test;

class DelayTimePanelTest
{
	@Test
	void editedCellsGoBackIntoTheData()
	{
		DelayTimeData data = new DelayTimeData();
		data.points.add(new DelayTimeData.ShotPoint(10, 100.0, 400.0));
		data.points.add(new DelayTimeData.ShotPoint(20, 110.0));
		DelayTimePanel panel = new DelayTimePanel(data, DelayTimeData.DataType.Picks);
		// One shot-id column plus two value columns, because the longest point holds two values.
		assertEquals(3, panel.table.getColumnCount());
		// Putting 420 into row 1 gives it a second value. The empty string in row 0 removes that
		// row's second value, leaving one.
		panel.table.setValueAt("420", 1, 2);
		panel.table.setValueAt("", 0, 2);
		panel.commitEdits();
		assertArrayEquals(new double[] { 100.0 }, data.points.get(0).crossovers);
		assertArrayEquals(new double[] { 110.0, 420.0 }, data.points.get(1).crossovers);
		assertEquals(20, data.points.get(1).shotId);
	}
}
