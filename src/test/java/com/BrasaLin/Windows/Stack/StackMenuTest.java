/*
 * Opens a project and the main window, finds the menu whose first item is handled by a StackMenu,
 * and clicks its items at positions 4, 5 and 6. The content pane must then hold a volume window, a
 * semblance panel and a synthesis panel. The window is disposed and the context closed even when a
 * check fails.
 */
package com.BrasaLin.Windows.Stack;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.BrasaLin.Application.Main;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ApplicationFrames.MainFrame;
import com.BrasaLin.Windows.LWRS.SemblancePanel;
import com.BrasaLin.Windows.Synthetic.SynthesisPanel;
import com.BrasaLin.Windows.Volume.VolumeWindow;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;

import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class StackMenuTest
{
	/**
	 * Returns the first component of the given type found depth first, or null.
	 */
	static Component find(Component c, Class<?> type)
	{
		if (type.isInstance(c)) return c;
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				if (find(child, type) != null) return find(child, type);
		return null;
	}

	/** The items the menu declared and handled but never created open the volume, semblance and synthesis windows in the main window. */
	@Test
	void itemsOpenTheVolumeSemblanceAndSynthesisWindows() throws Exception
	{
		RefractionContext context = RefractionContext.getInstance();
		context.openProject(Files.createTempDirectory("project").toString());
		MainFrame[] frame = new MainFrame[1];
		try
		{
			SwingUtilities.invokeAndWait(() -> {
				frame[0] = Main.createMainWindow();
				JMenuBar bar = frame[0].getJMenuBar();
				// The menu is found by the type of its first item's first listener; items 4 to 6
				// are fixed positions, so a change in the menu's order changes what is clicked.
				for (int m = 0; m < bar.getMenuCount(); m++)
					if (bar.getMenu(m).getItemCount() > 0 && bar.getMenu(m).getItem(0) != null
						&& bar.getMenu(m).getItem(0).getActionListeners()[0] instanceof StackMenu)
						for (int i : new int[] { 4, 5, 6 }) bar.getMenu(m).getItem(i).doClick();
			});
			// The search runs after invokeAndWait has returned, when the clicks are done.
			for (Class<?> type : new Class<?>[] { VolumeWindow.class, SemblancePanel.class, SynthesisPanel.class })
				assertNotNull(find(frame[0].getContentPane(), type), type.getSimpleName());
		}
		finally
		{
			SwingUtilities.invokeLater(frame[0]::dispose);
			context.close();
		}
	}
}
