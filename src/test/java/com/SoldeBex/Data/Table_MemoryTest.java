/*
 * Exercises the in-memory table through Table_Abstract. It covers columns of each DataType and the
 * conversions between them, row deletion and growth, mapping ids to rows, appending another table
 * by column name, refilling columns, fixed-width text export, and a binary round trip. Most tests
 * start from shots(), so their expected numbers come from that fixture.
 */
package com.SoldeBex.Data;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Map.HashMap_Integer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Table_MemoryTest
{
	@TempDir
	Path dir;

	/**
	 * Fixture: table "shots" with three rows, id 100, 101, 102 and x 0.0, 0.5, 1.0.
	 */
	static Table_Abstract shots() throws Exception
	{
		Table_Abstract t = new Table_Memory();
		t.setName("shots");
		int id = t.column_append("id", DataType.Int);
		int x = t.column_append("x", DataType.Double);
		for (int i = 0; i < 3; i++)
		{
			int row = t.row_increment();
			t.putInt(row, id, 100 + i);
			t.putDouble(row, x, 0.5 * i);
		}
		return t;
	}

	@Test
	void columnsOfEveryTypeHoldValuesOfTheirType() throws Exception
	{
		Table_Abstract t = new Table_Memory();
		for (DataType type : DataType.values())
			assertEquals(type.ordinal(), t.column_append(type.Description, type));
		assertEquals(DataType.Float, t.column_type(t.column_indexOfColumn("Float")));
		// Appending a name that already exists returns its index and adds nothing, so the count
		// still equals the number of types.
		assertEquals(t.column_indexOfColumn("Int"), t.column_append("Int", DataType.Int));	//	existing name: same column
		assertEquals(DataType.values().length, t.column_count());
		assertEquals(-1, t.column_indexOfColumn("missing"));

		int row = t.row_increment();
		// A double put into the Int column is stored truncated: 3.9 reads back as 3.
		t.putDouble(row, t.column_indexOfColumn("Int"), 3.9);
		t.putDouble(row, t.column_indexOfColumn("Float"), 0.1);
		t.putLong(row, t.column_indexOfColumn("Long"), 5000000000L);
		t.putBool(row, t.column_indexOfColumn("Bool"), true);
		t.putString(row, t.column_indexOfColumn("Text"), "line 7");
		t.putString(row, t.column_indexOfColumn("Double"), "2.5");
		assertEquals(3, t.getInt(row, t.column_indexOfColumn("Int")));
		assertEquals(0.1f, t.getFloat(row, t.column_indexOfColumn("Float")));
		// The Float column holds a float, so getDouble returns 0.1f widened, not the double 0.1.
		assertEquals((double) 0.1f, t.getDouble(row, t.column_indexOfColumn("Float")));
		assertEquals(5000000000L, t.getLong(row, t.column_indexOfColumn("Long")));
		assertTrue(t.getBool(row, t.column_indexOfColumn("Bool")));
		assertEquals("true", t.getString(row, t.column_indexOfColumn("Bool")));
		assertEquals("line", t.getString(row, t.column_indexOfColumn("Text"), 4));
		// Text put into a Double column is parsed, so "2.5" reads back as 2.5.
		assertEquals(2.5, t.getDouble(row, t.column_indexOfColumn("Double")));
		assertTrue(t.canConvertToDouble(row, t.column_indexOfColumn("Double")));
		assertFalse(t.canConvertToDouble(row, t.column_indexOfColumn("Text")));
		// Only row 0 exists and there is no column 99, so both reads throw.
		assertThrows(Exception.class, () -> t.getInt(1, 0));
		assertThrows(Exception.class, () -> t.getInt(0, 99));
	}

	@Test
	void rowsGrowShrinkAndMapById() throws Exception
	{
		Table_Abstract t = shots();
		// Deleting row 0 shifts the rest up, so id 101 is now in row 0.
		t.row_delete(0);
		assertEquals(2, t.row_count());
		assertEquals(101, t.getInt(0, 0));
		// createMapID maps each id value to its row: 102 is now in row 1, and the deleted 100 is
		// not found, so get throws.
		HashMap_Integer rows = t.createMapID();
		assertEquals(1, rows.get(102));
		assertThrows(Exception.class, () -> rows.get(100));
		assertFalse(t.columnHasSingleValue("id"));
		// column_setToValue writes 7 into every row of column 0, so the ids become all the same.
		t.column_setToValue(0, 7);
		assertTrue(t.columnHasSingleValue("id"));
		// Rows 2 to 39 read as zero, while the rows already there keep their values (row 1 still
		// has x 1.0).
		t.row_countset(40);	//	grows past the first allocation, new rows zeroed
		assertEquals(0.0, t.getDouble(39, 1));
		assertEquals(1.0, t.getDouble(1, 1));
		// With true, the columns go too, not just the rows.
		t.row_clear(true);
		assertEquals(0, t.row_count());
		assertEquals(0, t.column_count());
	}

	@Test
	void appendAddsRowsThroughMatchingColumns() throws Exception
	{
		Table_Abstract t = shots();
		Table_Abstract other = new Table_Memory();
		int name = other.column_append("name", DataType.Text);
		int x = other.column_append("x", DataType.Double);
		int row = other.row_increment();
		other.putString(row, name, "extra");
		other.putDouble(row, x, 9.0);

		// Rows are appended by column name: x finds the existing column, name is added as a new
		// column, and id, which the other table lacks, stays 0 in the new row.
		assertEquals(3, t.append(other));
		assertEquals(4, t.row_count());
		assertEquals(9.0, t.getDouble(3, t.column_indexOfColumn("x")));
		assertEquals("extra", t.getString(3, t.column_indexOfColumn("name")));
		assertEquals(0, t.getInt(3, t.column_indexOfColumn("id")));
	}

	@Test
	void refilledColumnsKeepOnlyThoseAppendedAgain() throws Exception
	{
		//	the way a query result refills a table: set the columns aside, append the result's, drop the rest
		Table_Abstract t = shots();
		// Rows are cleared but the columns are kept; moving them aside lets the appends below
		// start again from index 0.
		t.row_clear(false);
		t.moveColumnsToUnusedStorage();
		assertEquals(0, t.column_append("x", DataType.Double));
		assertEquals(1, t.column_append("y", DataType.Double));
		// Only id, which was not appended again, is dropped; x and y remain in the order they were
		// appended.
		t.deleteColumnsInUnusedStorage();
		assertEquals(List.of("x", "y"), t.column_listOfNames());
	}

	@Test
	void exportColumnWritesFixedWidthText() throws Exception
	{
		File file = dir.resolve("shots.txt").toFile();
		shots().exportColumn(file.getPath());
		List<String> lines = Files.readAllLines(file.toPath());
		assertEquals(4, lines.size());
		// A header line and then one line per row, with each value left-justified in 13
		// characters; the last line is id 102 with x 1.0.
		assertEquals(String.format("%-13s%-13s", "id", "x"), lines.get(0));
		assertEquals(String.format("%-13s%-13s", "102", "1.0"), lines.get(3));
	}

	@Test
	void binaryFileReadsBackTheSameTable() throws Exception
	{
		Table_Abstract t = shots();
		int note = t.column_append("note", DataType.Text);
		// A tab inside a text value checks that the binary file keeps it intact.
		t.putString(1, note, "a\tb");
		String file = dir.resolve("shots.bin").toString();
		t.saveBinary(file);

		Table_Abstract back = new Table_Memory();
		back.readBinary(file);
		assertEquals("shots", back.name());
		assertEquals(3, back.row_count());
		assertEquals(DataType.Text, back.column_type(2));
		assertEquals("a\tb", back.getString(1, 2));
		assertEquals(102, back.getInt(2, 0));
		assertEquals(1.0, back.getDouble(2, 1));
		// Nothing has been written to shots.txt in this test's folder, so readBinary must throw.
		assertThrows(Exception.class, () -> back.readBinary(dir.resolve("shots.txt").toString()));
	}
}
