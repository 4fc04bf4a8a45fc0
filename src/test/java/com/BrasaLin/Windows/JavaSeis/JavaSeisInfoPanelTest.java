/*
 * Writes a small JavaSeis dataset into a temporary folder with JavaSeisWrapperTest's helper. It
 * then points a JavaSeisInfoPanel's file chooser at the dataset and checks the summary table. The
 * panel is made and fed on the event thread. The handler is called directly with the chooser as
 * sender, just as a chooser notification would call it.
 */
package com.BrasaLin.Windows.JavaSeis;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Seismic.JavaSeis.JavaSeisWrapperTest;

import java.nio.file.Path;

import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JavaSeisInfoPanelTest
{
	@TempDir
	Path dir;

	@Test
	void choosingADatasetShowsItsGrid() throws Exception
	{
		JavaSeisWrapperTest.writeDataset(dir);
		JavaSeisInfoPanel[] panel = new JavaSeisInfoPanel[1];
		SwingUtilities.invokeAndWait(() -> {
			panel[0] = new JavaSeisInfoPanel();
			panel[0].fileChooser.setPath(dir.toString());
			panel[0].handleGenericObjectListener(panel[0].fileChooser, null);
		});
		//	(the column names are hidden strings, so the name and value columns may be one)
		TableModel summary = panel[0].summaryTable.getModel();
		// The table can be read straight after invokeAndWait because the handler fills the summary
		// before it returns.
		assertEquals(8, summary.getRowCount());
		assertEquals("5", summary.getValueAt(4, summary.getColumnCount() - 1));
		assertEquals("LITTLE_ENDIAN", summary.getValueAt(5, summary.getColumnCount() - 1));
		//	the axis tables, combos, properties and frame headers follow a format string that is hidden
	}
}
