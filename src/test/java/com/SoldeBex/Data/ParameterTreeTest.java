/*
 * Round-trips a ParameterTree holding every value type plus a nested tree through a text file. It
 * then checks the getters' fallbacks: defaults for missing or unparsable values, clamping to a
 * range, and filling a text field. The tree is written with save and rebuilt with read on a second
 * instance.
 */
package com.SoldeBex.Data;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ParameterTreeTest
{
	@TempDir
	Path dir;

	@Test
	void savedTreeReadsBackWithAllItsValues()
	{
		ParameterTree tree = new ParameterTree();
		tree.int_put("count", 12);
		tree.double_put("velocity", 1500.25);
		tree.long_put("traces", 7000000000L);
		tree.bool_put("enabled", true);
		// Tab, backslash and newline inside a value check that the escaping survives the
		// line-based text file.
		tree.string_put("path", "a\tb\\c\nd");
		tree.color_put("colour", new Color(10, 20, 30));
		tree.stringList_put("files", new ArrayList<>(List.of("one", "two")));
		// ParameterTree_get creates the child on first use, and the child's values are saved and
		// read along with the parent.
		tree.ParameterTree_get("picking").int_put("window", 40);
		String file = dir.resolve("settings.txt").toString();
		tree.save(file);

		ParameterTree back = new ParameterTree();
		// A key put before read must be gone afterwards: read replaces the tree's contents and
		// does not merge into them.
		back.string_put("stale", "x");
		back.read(file);
		assertFalse(back.string_exists("stale"));
		assertEquals(12, back.int_get("count", 0));
		assertEquals(1500.25, back.double_get("velocity", 0));
		assertEquals(7000000000L, back.long_get("traces"));
		assertTrue(back.bool_get("enabled", false));
		assertEquals("a\tb\\c\nd", back.string_get("path", ""));
		assertEquals(new Color(10, 20, 30), back.color_get("colour", Color.BLACK));
		assertEquals(List.of("one", "two"), back.stringList_get("files"));
		assertEquals(40, back.ParameterTree_get("picking").int_get("window", 0));
		// string_keyList gives the keys of single values in the order they were put; the string
		// list and the child tree are not in it.
		assertEquals(List.of("count", "velocity", "traces", "enabled", "path", "colour"), back.string_keyList());
	}

	@Test
	void absentOrUnreadableValuesGiveTheDefaults()
	{
		ParameterTree tree = new ParameterTree();
		tree.read(dir.resolve("none.txt").toString());	//	no file: empty tree
		tree.string_put("word", "abc");
		// "abc" does not parse as an int, so the default 5 comes back; for the same reason
		// double_exists is false for that key.
		assertEquals(5, tree.int_get("word", 5));
		assertFalse(tree.double_exists("word"));
		assertFalse(tree.double_exists("nothing"));
		assertEquals(2.5, tree.double_get("nothing", 2.5));
		assertEquals("", tree.string_get("nothing"));
		assertFalse(tree.stringList_exists("nothing"));
		assertTrue(tree.stringList_get("nothing").isEmpty());
		tree.double_put("window", 5000);
		// Clamped: 5000 is above the maximum of 2000, so 2000 is returned; an absent key gives the
		// default 500.
		assertEquals(2000, tree.double_get_range("window", 500, 200, 2000));
		assertEquals(500, tree.double_get_range("absent", 500, 200, 2000));

		JTextField field = new JTextField();
		// The field overload also writes the returned value, here the default, into the field.
		assertEquals(300, tree.int_get(field, "absent", 300));
		assertEquals("300", field.getText());
	}
}
