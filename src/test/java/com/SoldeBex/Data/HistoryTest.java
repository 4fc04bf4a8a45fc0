/*
 * Writes a history file with one plain entry and one time-stamped entry, reads it back through a
 * fresh History into a list model, and then checks that the in-memory HistoryData counts lines the
 * same way.
 */
package com.SoldeBex.Data;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import javax.swing.DefaultListModel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HistoryTest
{
	@TempDir
	Path dir;

	@Test
	void savedEntriesAreReadBackOneALine()
	{
		String file = dir.resolve("history.txt").toString();
		History history = new History(file);	//	no file yet: empty
		history.add("imported");
		history.addWithElapsedTime("picked");	//	a separator line, then the stamped message
		history.save();

		DefaultListModel<String> model = new DefaultListModel<>();
		new History(file).fillDefaultListModel(model);
		// Three lines: "imported", the separator line, and the stamped "picked", which starts with
		// the elapsed time "0s".
		assertEquals(3, model.size());
		assertEquals("imported", model.get(0));
		assertTrue(model.get(2).startsWith("0s") && model.get(2).endsWith("picked"));

		HistoryData data = new HistoryData();
		data.add("one");
		data.addWithTime("two");
		// addWithTime also adds two lines, so one plain entry and one timed entry give three.
		assertEquals(3, data.getHistoryAsList().size());
	}
}
