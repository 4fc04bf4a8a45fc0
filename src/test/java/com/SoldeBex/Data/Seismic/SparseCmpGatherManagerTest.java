/*
 * Writes one shot through SparseCmpGatherManager and then reopens the same folder with a new
 * manager to read back the gather nearest a point. With the source at 0, the receivers at 2000,
 * 2040, 2500 and 6000 give midpoints of 1000, 1020, 1250 and 3000. The assertions expect two
 * gathers: one at 1000 holding the first two traces, and one more, with 1250 dropped.
 */
package com.SoldeBex.Data.Seismic;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SparseCmpGatherManagerTest
{
	@Test
	void keepsTheTracesNearAGridNodeAndReadsTheNearestGatherBack(@TempDir Path folder)
	{
		Ensemble shot = new Ensemble();
		int sx = shot.dictionary().addEntry(Tools_Ensemble.GROUP, Tools_Ensemble.SOURCE_X, DataType.Double);
		shot.dictionary().addEntry(Tools_Ensemble.GROUP, Tools_Ensemble.SOURCE_Y, DataType.Double);
		int rx = shot.dictionary().addEntry(Tools_Ensemble.GROUP, Tools_Ensemble.RECEIVER_X, DataType.Double);
		shot.dictionary().addEntry(Tools_Ensemble.GROUP, Tools_Ensemble.RECEIVER_Y, DataType.Double);
		double[] receivers = { 2000, 2040, 2500, 6000 };
		for (int i = 0; i < receivers.length; i++)
		{
			// Each trace's two samples are i and −i so the read-back trace can be identified:
			// trace 1 comes back as {1, −1}.
			shot.addTrace().data().insertArray(new float[] { i, -i }, 2);
			shot.trace(i).header().putDouble(sx, 0.0);
			shot.trace(i).header().putDouble(rx, receivers[i]);
		}
		SparseCmpGatherManager writer = new SparseCmpGatherManager(folder.toString());
		writer.prepare(1000.0, 0.1);
		writer.append(shot);
		// The written gathers must be on disk before a second manager opens the folder.
		writer.flush(true);

		SparseCmpGatherManager reader = new SparseCmpGatherManager(folder.toString());
		assertEquals(2, reader.size());
		Ensemble gather = new Ensemble();
		// Worked: 900 is nearer the node at 1000 than any other, so cmpX is 1000 and the gather
		// holds the traces at receivers 2000 and 2040.
		reader.selectNearestCMP(900.0, 0.0, gather);
		assertEquals(1000.0, reader.cmpX);
		assertEquals(2, gather.traceCount());
		assertEquals(2040.0, gather.trace(1).header().getDouble(rx));
		float[] samples = new float[2];
		gather.trace(1).data().copyToArray(samples);
		assertArrayEquals(new float[] { 1, -1 }, samples);
	}
}
