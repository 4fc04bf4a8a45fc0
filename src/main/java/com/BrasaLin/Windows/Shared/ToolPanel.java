/*
 * Adds each tool as a tab, with the title taken from the spec's DefaultText and the icon built
 * from the same spec.
 */
package com.BrasaLin.Windows.Shared;

import com.BrasaLin.Tools.ButtonSpec;
import com.BrasaLin.Tools.IconLibrary;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

/**
 * Tool tabs: each tool panel is reached by a tab with the tool's icon and text.
 */
public class ToolPanel extends JTabbedPane {

	public void addTool(ButtonSpec spec, JComponent panel, String toolTip) {
		addTab(spec.DefaultText, IconLibrary.createIcon(spec), panel, toolTip);
	}
}
