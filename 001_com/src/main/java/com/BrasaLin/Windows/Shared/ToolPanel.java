package com.BrasaLin.Windows.Shared;

import com.BrasaLin.Tools.ButtonSpec;
import com.BrasaLin.Tools.IconLibrary;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;

/**
 * Tool tabs: each tool panel is reached by a tab that shows the tool's icon (its text when the icon is missing).
 */
public class ToolPanel extends JTabbedPane {

	public void addTool(ButtonSpec spec, JComponent panel, String toolTip) {
		ImageIcon icon = IconLibrary.createIcon(spec);
		addTab(icon == null ? spec.DefaultText : null, icon, panel, toolTip);
	}
}
