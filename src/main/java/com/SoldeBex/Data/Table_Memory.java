/*
 * Keeps a table's columns as growable arrays, doubles for numeric types and strings for Text, all
 * sharing one capacity and one row count. Typed put methods funnel into store, which rounds the
 * value to the column's type, and getters read through number, which also parses Text cells. Rows
 * grow by doubling the capacity of both active and set-aside columns, and set-aside columns can be
 * reattached by name and type. saveBinary and readBinary handle a compact binary form, and
 * readTable loads the XML form from the table path.
 */
package com.SoldeBex.Data;

import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Table held in memory: named, typed columns of equal row count. Numeric types are kept as
 * double (rounded to the column type on put), Text as String.
 */
public class Table_Memory extends Table_Abstract
{
	/**
	 * Exactly one of numbers and texts is allocated, chosen by type, and its length is the table's
	 * capacity.
	 */
	protected static class Column
	{
		String name;
		DataType type;
		double[] numbers;
		String[] texts;

		Column(String name, DataType type, int capacity)
		{
			this.name = name;
			this.type = type;
			if (type == DataType.Text) texts = new String[capacity];
			else numbers = new double[capacity];
		}

		void resize(int capacity)
		{
			if (texts != null) texts = Arrays.copyOf(texts, capacity);
			else numbers = Arrays.copyOf(numbers, capacity);
		}
	}

	private static final int BINARY_MAGIC = 7310021;

	protected String tableName = defaultName;
	protected ArrayList<Column> columns = new ArrayList<Column>();
	protected ArrayList<Column> unusedColumns = new ArrayList<Column>();
	protected int rowCount = 0;
	/**
	 * Every column array, active or set aside, has this length. Only rows below rowCount hold
	 * data.
	 */
	protected int capacity = 16;
	/**
	 * Maps a trace header entry to a column index for traceHeader_getIndex and
	 * traceHeader_setIndex.
	 */
	protected HashMap<Integer, Integer> headerIndexes = new HashMap<Integer, Integer>();

	public Table_Memory()
	{
	}

	/** Reads the table that saveToPath(path) wrote for a table of this name; null if there is none. */
	public static Table_Abstract readTable(String path, String name)
	{
		// Loads through importXML. Callers get null rather than an empty table when the file is
		// missing.
		String file = tablePath(path, name);
		if (!Tools_FileSystem.exists_file(file)) return null;
		Table_Memory table = new Table_Memory();
		table.importXML(file);
		return table;
	}

	protected Column column(int iColumn) throws Exception
	{
		if (iColumn < 0 || iColumn >= columns.size()) throw new Exception("column index out of range: " + iColumn);
		return columns.get(iColumn);
	}

	protected void checkRow(int iRow) throws Exception
	{
		if (iRow < 0 || iRow >= rowCount) throw new Exception("row index out of range: " + iRow);
	}

	/**
	 * The column is checked before the row, so a bad index fails with a message. A blank Text cell
	 * reads as 0.0; any other non-numeric text makes Double.parseDouble throw.
	 */
	protected double number(int iRow, int iColumn) throws Exception
	{
		Column c = column(iColumn);
		checkRow(iRow);
		if (c.texts == null) return c.numbers[iRow];
		String s = c.texts[iRow];
		return (s == null || s.trim().isEmpty()) ? 0.0 : Double.parseDouble(s.trim());
	}

	protected void store(int iRow, int iColumn, double value) throws Exception
	{
		Column c = column(iColumn);
		checkRow(iRow);
		DataType t = c.type;
		// Values are rounded to the column type. An Int column given 2.7 keeps 2.0, a Float column
		// keeps single precision, and a Bool column keeps 1.0 for any non-zero value. A Text
		// column stores the number's text form.
		if (t == DataType.Text) c.texts[iRow] = getStringOf(t, value);
		else c.numbers[iRow] = (t == DataType.Int || t == DataType.Short) ? (int) value
			: (t == DataType.Long) ? (long) value
			: (t == DataType.Float || t == DataType.FloatIBM) ? (float) value
			: (t == DataType.Bool) ? (value != 0.0 ? 1.0 : 0.0) : value;
		modified = true;
	}

	/**
	 * The text form follows the type: Bool as true or false, integer types without decimals, Float
	 * in single precision, and the rest through Double.toString.
	 */
	protected static String getStringOf(DataType t, double value)
	{
		if (t == DataType.Bool) return Boolean.toString(value != 0.0);
		if (t == DataType.Int || t == DataType.Short || t == DataType.Long) return Long.toString((long) value);
		if (t == DataType.Float || t == DataType.FloatIBM) return Float.toString((float) value);
		return Double.toString(value);
	}

	//------- data management ------------------------------------------------

	public void putBool(int iRow, int iColumn, boolean value) throws Exception { store(iRow, iColumn, value ? 1.0 : 0.0); }
	public boolean getBool(int iRow, int iColumn) throws Exception
	{
		Column c = column(iColumn);
		// A Text cell is true only when it reads true, ignoring case. A null cell becomes the text
		// null and so reads as false.
		if (c.texts != null) { checkRow(iRow); return Boolean.parseBoolean(String.valueOf(c.texts[iRow]).trim()); }
		return number(iRow, iColumn) != 0.0;
	}

	public void putInt(int iRow, int iColumn, int value) throws Exception { store(iRow, iColumn, value); }
	public int getInt(int iRow, int iColumn) throws Exception { return (int) number(iRow, iColumn); }

	public void putLong(int iRow, int iColumn, long value) throws Exception { store(iRow, iColumn, value); }
	public long getLong(int iRow, int iColumn) throws Exception { return (long) number(iRow, iColumn); }

	public void putFloat(int iRow, int iColumn, float value) throws Exception { store(iRow, iColumn, value); }
	public float getFloat(int iRow, int iColumn) throws Exception { return (float) number(iRow, iColumn); }

	public void putDouble(int iRow, int iColumn, double value) throws Exception { store(iRow, iColumn, value); }
	public double getDouble(int iRow, int iColumn) throws Exception { return number(iRow, iColumn); }

	public void column_copy_double(String source, String target) throws Exception
	{
		int from = column_indexOfColumn(source);
		int to = column_indexOfColumn(target);
		// An unknown name gives -1, which column() then rejects with an exception.
		for (int row = 0; row < rowCount; row++) putDouble(row, to, getDouble(row, from));
	}

	public void putString(int iRow, int iColumn, String value) throws Exception
	{
		Column c = column(iColumn);
		checkRow(iRow);
		if (c.texts != null) { c.texts[iRow] = value; modified = true; }
		else if (c.type == DataType.Bool) putBool(iRow, iColumn, value.trim().equalsIgnoreCase("true") || (!value.trim().isEmpty() && !value.trim().equalsIgnoreCase("false") && Double.parseDouble(value.trim()) != 0.0));
		else store(iRow, iColumn, value.trim().isEmpty() ? 0.0 : Double.parseDouble(value.trim()));
	}

	public String getString(int iRow, int iColumn) throws Exception
	{
		Column c = column(iColumn);
		checkRow(iRow);
		// Null Text cells read as the empty string.
		if (c.texts != null) return c.texts[iRow] == null ? "" : c.texts[iRow];
		return getStringOf(c.type, c.numbers[iRow]);
	}

	public String getString(int iRow, int iColumn, int iLengthLimit) throws Exception
	{
		String s = getString(iRow, iColumn);
		// Cuts to the first iLengthLimit characters; shorter strings come back whole.
		return s.length() > iLengthLimit ? s.substring(0, iLengthLimit) : s;
	}

	//------- columns ------------------------------------------------

	public int column_count() { return columns.size(); }

	public boolean column_exists(String sColumn) throws Exception { return column_indexOfColumn(sColumn) >= 0; }

	/** Appends a column, or returns the index of the column of that name if there is one. */
	public int column_append(String strColumn, DataType eColumnType) throws Exception
	{
		// Names are never duplicated: the existing index is returned even when the requested type
		// differs.
		int index = column_indexOfColumn(strColumn);
		if (index >= 0) return index;
		Column c = null;
		// A set-aside column with the same name and type is reattached with its old values. When
		// several match, the last one wins.
		for (Column u : unusedColumns)
			if (equalNames(u.name, strColumn) && u.type == eColumnType) c = u;
		if (c != null) unusedColumns.remove(c);
		else c = new Column(strColumn, eColumnType, capacity);
		columns.add(c);
		modified = true;
		return columns.size() - 1;
	}

	protected static boolean equalNames(String a, String b)
	{
		// Names compare exactly and case-sensitively, and two null names count as equal.
		return a == null ? b == null : a.equals(b);
	}

	public ArrayList<String> column_listOfNames() throws Exception
	{
		ArrayList<String> names = new ArrayList<String>();
		for (Column c : columns) names.add(c.name);
		return names;
	}

	public String column_name(int iColumn) throws Exception { return column(iColumn).name; }

	public DataType column_type(int iColumn) throws Exception { return column(iColumn).type; }

	/** Index of the column of this name, -1 if absent. */
	public int column_indexOfColumn(String column_name) throws Exception
	{
		for (int i = 0; i < columns.size(); i++)
			if (equalNames(columns.get(i).name, column_name)) return i;
		return -1;
	}

	public void column_setToValue(int uCol, double dValue) throws Exception
	{
		for (int row = 0; row < rowCount; row++) putDouble(row, uCol, dValue);
	}

	public void column_removeAll() throws Exception
	{
		columns.clear();
		unusedColumns.clear();
		modified = true;
	}

	public void column_range(String sColumn, Range_Double range) throws Exception
	{
		int column = column_indexOfColumn(sColumn);
		// Each row's value widens the range. With no rows the range is left as it was.
		for (int row = 0; row < rowCount; row++) range.expandRange(getDouble(row, column));
	}

	/** Sets the columns aside: column_append takes them back by name and type, deleteColumnsInUnusedStorage drops the rest. */
	public void moveColumnsToUnusedStorage()
	{
		// The arrays keep their data while set aside, and grow resizes them too, so reattached
		// columns still fit the row count.
		unusedColumns.addAll(columns);
		columns.clear();
	}

	public void deleteColumnsInUnusedStorage()
	{
		unusedColumns.clear();
	}

	//------- rows ------------------------------------------------

	public void row_countset(int count) throws Exception
	{
		// Grows before clearing, so the new rows exist in every array. Rows from the old count up
		// are cleared, so values left behind by row_delete or row_clear never resurface.
		if (count > capacity) grow(count);
		for (int row = rowCount; row < count; row++) clearRow(row);
		rowCount = count;
		modified = true;
	}

	public int row_count() { return rowCount; }

	public void row_delete(int row) throws Exception
	{
		checkRow(row);
		for (Column c : columns)
		{
			// Rows after the deleted one shift down by one. The last slot keeps its old value, but
			// it lies past rowCount until row_countset clears it.
			if (c.texts != null) System.arraycopy(c.texts, row + 1, c.texts, row, rowCount - row - 1);
			else System.arraycopy(c.numbers, row + 1, c.numbers, row, rowCount - row - 1);
		}
		rowCount--;
		modified = true;
	}

	public void row_clearRowValues(int index) throws Exception
	{
		checkRow(index);
		clearRow(index);
	}

	protected void clearRow(int row)
	{
		for (Column c : columns)
		{
			// Cleared Text cells are empty strings, not null.
			if (c.texts != null) c.texts[row] = "";
			else c.numbers[row] = 0.0;
		}
	}

	public int row_increment() throws Exception
	{
		// Returns the index of the new, cleared row: with 3 rows it returns 3.
		row_countset(rowCount + 1);
		return rowCount - 1;
	}

	public void row_clear(boolean clear_columns) throws Exception
	{
		// Column arrays keep their length and old values; only the count is reset.
		rowCount = 0;
		if (clear_columns) column_removeAll();
		modified = true;
	}

	protected void grow(int minimum)
	{
		// The capacity at least doubles: from 16, asking for 20 rows gives 32, while asking for
		// 100 gives 100.
		capacity = Math.max(minimum, 2 * capacity);
		for (Column c : columns) c.resize(capacity);
		for (Column c : unusedColumns) c.resize(capacity);
	}

	//------- misc ------------------------------------------------

	public String name() throws Exception { return tableName; }

	public void setName(String name) { tableName = name; }

	/** Map of the ID (first column) value to its row. */
	public HashMap_Integer createMapID() throws Exception
	{
		HashMap_Integer map = new HashMap_Integer();
		// Keys are the first column's values read as int, whatever that column is called.
		for (int row = 0; row < rowCount; row++) map.put(getInt(row, 0), row);
		return map;
	}

	public HashMap_Integer createMapTwoColumn(String sColIntID, String sColDoubleValue) throws Exception
	{
		int id = column_indexOfColumn(sColIntID);
		int value = column_indexOfColumn(sColDoubleValue);
		HashMap_Integer map = new HashMap_Integer();
		// Both columns are read with getInt, so a value of 2.9 becomes 2.
		for (int row = 0; row < rowCount; row++) map.put(getInt(row, id), getInt(row, value));
		return map;
	}

	public int traceHeader_getIndex(int entry) throws Exception
	{
		Integer index = headerIndexes.get(entry);
		// Entries never set report -1.
		return index == null ? -1 : index;
	}

	public void traceHeader_setIndex(int entry, int index) throws Exception
	{
		headerIndexes.put(entry, index);
	}

	public void saveBinary(String sFile) throws Exception
	{
		try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(sFile))))
		{
			// Layout: magic, table name, column count and row count, then each column's name, its
			// DataType ordinal and its rowCount values, as doubles or flagged strings.
			out.writeInt(BINARY_MAGIC);
			writeText(out, tableName);
			out.writeInt(columns.size());
			out.writeInt(rowCount);
			for (Column c : columns)
			{
				writeText(out, c.name);
				// The type is stored by enum ordinal, so readBinary maps it back only while
				// DataType keeps the same order.
				out.writeInt(c.type.ordinal());
				for (int row = 0; row < rowCount; row++)
				{
					if (c.texts != null) writeText(out, c.texts[row]);
					else out.writeDouble(c.numbers[row]);
				}
			}
		}
		// The modified flag is cleared only after the stream has closed without error.
		modified = false;
	}

	public void readBinary(String sFile) throws Exception
	{
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(sFile))))
		{
			// The magic is checked before anything is cleared, so a foreign file leaves the table
			// as it was.
			if (in.readInt() != BINARY_MAGIC) throw new Exception("not a binary table file: " + sFile);
			row_clear(true);
			tableName = readText(in);
			int columnCount = in.readInt();
			// The row count is set before any column exists, so only the capacity grows here, and
			// the columns below are created at that capacity.
			row_countset(in.readInt());
			for (int i = 0; i < columnCount; i++)
			{
				String name = readText(in);
				Column c = new Column(name, DataType.values()[in.readInt()], capacity);
				columns.add(c);
				for (int row = 0; row < rowCount; row++)
				{
					if (c.texts != null) c.texts[row] = readText(in);
					else c.numbers[row] = in.readDouble();
				}
			}
		}
		modified = false;
	}

	private static void writeText(DataOutputStream out, String s) throws Exception
	{
		out.writeBoolean(s != null);
		// Only present strings carry a UTF field, so readText reads one only when the flag is
		// true.
		if (s != null) out.writeUTF(s);
	}

	private static String readText(DataInputStream in) throws Exception
	{
		return in.readBoolean() ? in.readUTF() : null;
	}
}
