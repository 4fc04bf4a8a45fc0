/*
 * Checks the order of steps in the grouping widget: when another grouping header is chosen, the
 * group manager already holds the new groups by the time listeners are called.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;

class GroupingWidgetTest
{
	/** Choosing another grouping header regroups the ensemble by it before listeners hear of the change. */
	@Test
	void newGroupingKeyRegroupsBeforeTheChangeIsBroadcast() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			Ensemble e = new Ensemble();
			int a = e.dictionary().addEntry("G", "A", DataType.Int);
			int b = e.dictionary().addEntry("G", "B", DataType.Int);
			// Header A takes 0, 0, 1, 1, giving two groups. Header B takes 0 to 3, giving four
			// groups.
			for (int i = 0; i < 4; i++)
			{
				EnsembleTrace t = e.addTrace();
				t.header().putInt(a, i / 2);
				t.header().putInt(b, i);
			}
			GroupingWidget widget = new GroupingWidget();
			widget.setEnsemble(e);
			assertEquals(2, widget.getGroupManager().groups.size());
			// Starts at -1, so a listener that was never called fails the assertion with -1.
			int[] heard = { -1 };
			widget.getListener().addListener((sender, data) -> heard[0] = widget.getGroupManager().groups.size());

			((JComboBox<?>)widget.groupSelector.getComponent(0)).setSelectedIndex(1);

			assertEquals(4, heard[0], "groups when the change was broadcast");
		});
	}
}
