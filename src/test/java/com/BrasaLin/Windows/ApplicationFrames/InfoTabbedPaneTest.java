/*
 * Checks that InfoTabbedPane holds an InfoPanel, a StatusPanel and a DetailsPanel in that order.
 * It also checks that the status tab shows the maximum heap in whole MiB and the details tab shows
 * the Java version.
 */
package com.BrasaLin.Windows.ApplicationFrames;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

import com.BrasaLin.Windows.Shared.DetailsPanel;
import com.BrasaLin.Windows.Shared.InfoPanel;
import com.BrasaLin.Windows.Shared.StatusPanel;

class InfoTabbedPaneTest {

	@Test
	void showsInfoStatusAndDetailsTabs() {
		InfoTabbedPane pane = new InfoTabbedPane();
		assertInstanceOf(InfoPanel.class, pane.getComponentAt(0));
		assertInstanceOf(StatusPanel.class, pane.getComponentAt(1));
		assertInstanceOf(DetailsPanel.class, pane.getComponentAt(2));
		assertTrue(shows((Container) pane.getComponentAt(2), System.getProperty("java.version")));
		// Integer division drops the remainder: a maxMemory of 268435456 bytes gives "256".
		assertTrue(shows((Container) pane.getComponentAt(1), Long.toString(Runtime.getRuntime().maxMemory() / (1024 * 1024))));
	}

	/**
	 * Only direct children that are JLabels are compared, by exact text; labels nested deeper are
	 * not found.
	 */
	static boolean shows(Container container, String text) {
		for (Component c : container.getComponents())
			if (c instanceof JLabel && text.equals(((JLabel) c).getText())) return true;
		return false;
	}
}
