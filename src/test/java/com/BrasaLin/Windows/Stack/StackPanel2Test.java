/*
 * Opens a project with two empty stacks and builds the second stack panel on it. Selecting a stack
 * must set the key on the panel and on its view; after four spike traces are added and the worker
 * runs, the view must show an ensemble of four traces on a single layer.
 */
package com.BrasaLin.Windows.Stack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Stack.StackManager;
import java.nio.file.Files;
import org.junit.jupiter.api.Test;

class StackPanel2Test
{
	@Test
	void choosesAStackAndShowsTheProcessedGather() throws Exception
	{
		RefractionContext context = RefractionContext.getInstance();
		context.openProject(Files.createTempDirectory("project").toString());
		StackManager manager = context.getStackManager();
		manager.prepareStack("Stack 1");
		manager.prepareStack("Stack 2");

		StackPanel2 panel = new StackPanel2();
		assertEquals(2, panel.sourceSelector.getItemCount());
		// Selecting an item sets stackKey on both the panel and its view panel.
		panel.sourceSelector.setSelectedItem("Stack 2");
		assertEquals("Stack 2", panel.stackKey);
		assertEquals("Stack 2", panel.viewPanel.stackKey);

		for (int t = 0; t < 4; t++)
		{
			float[] s = new float[100];
			// Each trace holds one spike, moved down a sample per trace, at 10 + t.
			s[10 + t] = 1f;
			panel.traces.addTrace().data().insertArray(s, s.length);
		}
		// The checks follow at once, so runWorker(true) must have filled the view by the time it
		// returns.
		panel.runWorker(true);
		assertNotNull(panel.viewPanel.ensemble);
		assertEquals(4, panel.viewPanel.ensemble.traceCount());
		assertEquals(1, panel.viewPanel.getCanvas().getLayers().size());
		context.close();
	}
}
