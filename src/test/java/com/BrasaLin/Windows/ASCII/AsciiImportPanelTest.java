/*
 * Tests AsciiImportPanel and AsciiFormat in three ways: reaching the panel through the main
 * window's menus, loading chosen lines of a file into its table, and a format's round trip through
 * save and load. find walks a Swing tree and returns the first component of a type. query chooses
 * a file and presses Query, and it returns the status colour, which the asserts read as red for
 * nothing loaded and blue for loaded. The panel's browser holds the file's lines and the format.
 * Query or loadData fill both panel.table and the visible dataTable from them.
 */
package com.BrasaLin.Windows.ASCII;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Application.Main;
import com.BrasaLin.Windows.ApplicationFrames.MainFrame;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeMenu;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimePanel2;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;

class AsciiImportPanelTest
{
	/**
	 * Depth-first in component order: c itself wins if it matches, then each child's subtree in
	 * turn. A non-container has no children to search, so the result is null when nothing in the
	 * tree matches.
	 */
	static <T> T find(Component c, Class<T> type)
	{
		if (type.isInstance(c)) return type.cast(c);
		for (Component child : c instanceof Container ? ((Container) c).getComponents() : new Component[0])
			if (find(child, type) != null) return find(child, type);
		return null;
	}

	/** Chooses the file, then presses Query; the panel's status colour tells which way it went. */
	static Color query(AsciiImportPanel panel, File file)
	{
		// The path is set before the event is sent, so the chooser's action handler sees the new
		// file when it runs.
		panel.browser.fileChooser.setPath(file.getPath());
		panel.browser.fileChooser.actionPerformed(new ActionEvent(panel.browser.fileChooser, 0, null));
		panel.queryButton.doClick();
		return panel.statusLabel.getForeground();
	}

	/** Opened from the main window's delay-time menu and DelayTimePanel2's show button: columns named in the options tab read the chosen file. */
	@Test
	void columnsAddedInTheOptionsTabLoadTheChosenFile() throws Exception
	{
		File file = File.createTempFile("ascii", ".txt"), empty = File.createTempFile("empty", ".txt");
		Files.write(file.toPath(), Arrays.asList("101 5000.5", "102 5025.0", "103 5050.0"));
		// Everything runs on the event thread because it builds and clicks Swing components.
		// Runnable cannot throw checked exceptions, so they are rethrown wrapped in a
		// RuntimeException.
		SwingUtilities.invokeAndWait(() -> {
			MainFrame frame = Main.createMainWindow();
			try
			{
				// Looks for the menu whose first item has a DelayTimeMenu as its first action
				// listener, then clicks that menu's third item from the end. For example, with 8
				// items it clicks index 5.
				for (int m = 0; m < frame.getJMenuBar().getMenuCount(); m++)
				{
					JMenu menu = frame.getJMenuBar().getMenu(m);
					if (menu.getItem(0) != null && menu.getItem(0).getActionListeners()[0] instanceof DelayTimeMenu)
						menu.getItem(menu.getItemCount() - 3).doClick();
				}
				// showButton is private in DelayTimePanel2, so reflection reads it from the panel
				// found in the content pane.
				Field show = DelayTimePanel2.class.getDeclaredField("showButton");
				show.setAccessible(true);
				((JButton) show.get(find(frame.getContentPane(), DelayTimePanel2.class))).doClick();
				AsciiImportPanel panel = find(frame.getContentPane(), AsciiImportPanel.class);
				// Querying before any column is named fails with red, and panel.table stays null.
				assertEquals(Color.red, query(panel, file));
				assertEquals(null, panel.table);
				// The first JButton and the first JTextField found depth-first in the options tab
				// are used. Each name is typed and then added, so "station" becomes column 0 and
				// "x" column 1.
				JButton add = find(panel.tabs.getComponentAt(0), JButton.class);
				for (String name : new String[] { "station", "x" })
				{
					find(panel.tabs.getComponentAt(0), JTextField.class).setText(name);
					add.doClick();
				}
				// the file chosen before the columns were given is read again
				panel.queryButton.doClick();
				assertEquals(Color.blue, panel.statusLabel.getForeground());
				// The three lines give three rows, and row 2, column 1 holds the last line's
				// second value, 5050.0.
				assertEquals(3, panel.dataTable.getRowCount());
				assertEquals("x", panel.table.column_name(1));
				assertEquals(5050.0, panel.table.getDouble(2, 1));
				// An empty file fails again, and the table shown is emptied to zero rows rather
				// than keeping the earlier three.
				assertEquals(Color.red, query(panel, empty));
				assertEquals(0, panel.dataTable.getRowCount());
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
			finally
			{
				// The dispose is in finally, so a failed assert still closes the window.
				frame.dispose();
			}
		});
	}

	/**
	 * Row index 2 skips the header line, as the asserts show. The blank line yields no row, the
	 * comma works as a separator (5025.0 lands in row 1), and "x" in a number column reads as 0.0.
	 * So 101, 102 and 103 fill rows 0 to 2.
	 */
	@Test
	void importsTheLinesFromTheFirstDataRow() throws Exception
	{
		File file = File.createTempFile("ascii", ".txt");
		Files.write(file.toPath(), Arrays.asList("station x", "101 5000.5", "", "102,5025.0", "103 x"));
		AsciiImportPanel panel = new AsciiImportPanel();
		panel.browser.readLines(file.getPath());
		panel.browser.getFormat().addEntry("station");
		panel.browser.getFormat().addEntry("x");
		panel.browser.setRowIndex(2);
		panel.loadData();
		assertEquals(3, panel.table.row_count());
		assertEquals(101, panel.table.getInt(0, 0));
		assertEquals(5025.0, panel.table.getDouble(1, 1));
		assertEquals(0.0, panel.table.getDouble(2, 1));
		assertEquals(3, panel.dataTable.getRowCount());
	}

	/**
	 * loadSecondary gives a column set that accepts "x" but not "azimuth". Column 2 is changed,
	 * and save clears modified. Loading it back keeps the 5 columns and column 2's header byte,
	 * type and secondary flag. resolveColumns maps column 2 to -1 because the table has no
	 * matching name, and maps column 3 to table column 0, the only column "Y". removeLast drops
	 * one column and sets modified again.
	 */
	@Test
	void geometryFormatsResolveSaveAndLoad() throws Exception
	{
		AsciiFormat format = new AsciiFormat();
		format.loadSecondary();
		assertTrue(format.accepts("x"));
		assertFalse(format.accepts("azimuth"));
		format.getColumns().get(2).secondary = true;
		format.getColumns().get(2).dataType = DataType.FloatIBM;
		File file = File.createTempFile("format", ".txt");
		format.save(file.getPath());
		assertFalse(format.modified);

		AsciiFormat loaded = new AsciiFormat();
		loaded.load(file.getPath());
		assertEquals(5, loaded.getColumns().size());
		assertEquals(81, loaded.getColumns().get(2).headerByte);
		assertEquals(DataType.FloatIBM, loaded.getColumns().get(2).dataType);
		assertTrue(loaded.getColumns().get(2).secondary);

		Table_Memory table = new Table_Memory();
		table.column_append("Y", DataType.Double);
		loaded.resolveColumns(table);
		assertEquals(-1, loaded.getColumns().get(2).tableColumn);
		assertEquals(0, loaded.getColumns().get(3).tableColumn);
		loaded.removeLast();
		assertEquals(4, loaded.getColumns().size());
		assertTrue(loaded.modified);
	}
}
