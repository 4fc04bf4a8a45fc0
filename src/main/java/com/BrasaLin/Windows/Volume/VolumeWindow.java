/*
 * Puts StackTabsWidget on the left and FirstBreakPickingWidget on the right of a horizontal split
 * pane.
 */
package com.BrasaLin.Windows.Volume;

import com.BrasaLin.Windows.Volume.Stack.FirstBreakPickingWidget;
import com.BrasaLin.Windows.Volume.Stack.StackTabsWidget;

import javax.swing.JSplitPane;

/** The current volume's window: its stacks and trace table beside the first-break prediction. */
public class VolumeWindow extends JSplitPane
{
	public VolumeWindow()
	{
		super(HORIZONTAL_SPLIT, new StackTabsWidget(), new FirstBreakPickingWidget());
	}
}
