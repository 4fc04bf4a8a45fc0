/*
 * Opens a project with one stack, builds a stack panel with a listener that records the data it
 * gets, and checks that the list follows the manager. A stack added later must appear, selecting
 * it must reach the listener, and a stack with no line files gives no seismic line.
 */
package com.BrasaLin.Windows.Stack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Stack.StackManager;
import java.nio.file.Files;
import java.util.ArrayList;
import org.junit.jupiter.api.Test;

class StackPanelTest
{
	@Test
	void listsTheProjectsLinesAndFollowsTheStackManager() throws Exception
	{
		RefractionContext context = RefractionContext.getInstance();
		context.openProject(Files.createTempDirectory("project").toString());
		StackManager manager = context.getStackManager();
		manager.prepareStack("Stack 1");
		ArrayList<Object> heard = new ArrayList<Object>();
		// The listener keeps only the data argument, so heard holds what each notification
		// carried.
		StackPanel panel = new StackPanel(false, (sender, data) -> heard.add(data), 0);
		assertEquals(1, panel.list.getModel().getSize());
		// The single stack is listed and selected from the start.
		assertEquals("Stack 1", panel.list.getSelectedValue());

		manager.prepareStack("Stack 2");
		// The stack added to the manager appears without the panel being rebuilt.
		assertEquals(2, panel.list.getModel().getSize());
		panel.list.setSelectedIndex(1);
		// Selecting index 1 must notify with the stack's name as data.
		assertEquals("Stack 2", heard.get(heard.size() - 1));
		// a stack folder without a line's files is no line
		assertNull(panel.getSeismicLine());
		context.close();
	}
}
