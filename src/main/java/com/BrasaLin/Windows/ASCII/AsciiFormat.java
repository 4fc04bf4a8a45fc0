/*
 * A format is built by addEntry, addDefault, loadPrimary, loadSecondary or load. It is then bound
 * to a table, by defineColumns for a new table or by resolveColumns for an existing one. After
 * that, parseLine fills one row per text line, using each column's tableColumn. modified is set by
 * every edit and cleared only by a save or load that completes.
 */
package com.BrasaLin.Windows.ASCII;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * The layout of an ASCII geometry file: its columns in the order their values stand on a line (separated by
 * blanks, tabs or commas), each with the SEG-Y trace header byte it is written to. Saved one column a line.
 */
public class AsciiFormat
{
	/** One value of a line. */
	public static class Column
	{
		public String label;
		public int headerByte = 1;
		public DataType dataType = DataType.Int;
		/**
		 * Within this class, the primary, secondary and tertiary flags are only saved and loaded.
		 * The two scale flags only choose the table type in defineColumns, and they are not saved.
		 */
		public boolean primary, secondary, tertiary, useInlineScale, useCrosslineScale;
		/** Index of the column in the table the format was resolved against, -1 when it has none. */
		public int tableColumn = -1;

		public Column(String label, int headerByte, DataType dataType)
		{
			this.label = label;
			this.headerByte = headerByte;
			this.dataType = dataType;
		}
	}

	public boolean modified;
	protected String name = "";
	protected ArrayList<Column> columns = new ArrayList<Column>();

	public void setName(String name) { this.name = name; }

	public ArrayList<Column> getColumns() { return columns; }

	/** Whether a column carries the named value. */
	public boolean accepts(String label)
	{
		// The label match ignores case and stops at the first hit.
		for (Column c : columns)
			if (c.label.equalsIgnoreCase(label)) return true;
		return false;
	}

	public void addEntry(String label)
	{
		// A new column goes to header byte 1 as Int, until the user changes it.
		columns.add(new Column(label, 1, DataType.Int));
		modified = true;
	}

	public void addDefault()
	{
		// The label number is the new column count. Example: with two columns the label is "Column
		// 3".
		addEntry("Column " + (columns.size() + 1));
	}

	public void removeLast()
	{
		// On an empty list nothing changes and modified stays as it was.
		if (columns.isEmpty()) return;
		columns.remove(columns.size() - 1);
		modified = true;
	}

	/** The columns of a source file: line, point, x, y and elevation at their SEG-Y rev.1 source bytes. */
	public void loadPrimary()
	{
		// Every earlier column is replaced, so flags and table bindings set before are lost.
		columns.clear();
		columns.add(new Column("Line", 9, DataType.Int));
		columns.add(new Column("Point", 17, DataType.Int));
		columns.add(new Column("X", 73, DataType.Int));
		columns.add(new Column("Y", 77, DataType.Int));
		columns.add(new Column("Elevation", 45, DataType.Int));
		modified = true;
	}

	/** The columns of a receiver file: line, point, x, y and elevation at their SEG-Y rev.1 group bytes. */
	public void loadSecondary()
	{
		columns.clear();
		columns.add(new Column("Line", 13, DataType.Int));
		columns.add(new Column("Point", 25, DataType.Int));
		columns.add(new Column("X", 81, DataType.Int));
		columns.add(new Column("Y", 85, DataType.Int));
		columns.add(new Column("Elevation", 41, DataType.Int));
		modified = true;
	}

	/** Values written as 4-byte integers (the format a new project's value files get by default). */
	public void applyDefaultFormat() { setDataType(DataType.Int); }

	/** Values written as 4-byte floats. */
	public void applyAlternateFormat() { setDataType(DataType.Float); }

	/** Keys written as 4-byte integers (the layout a new project's relation file gets by default). */
	public void applyDefaultLayout() { setDataType(DataType.Int); }

	/** Keys written as 2-byte integers. */
	public void applyAlternateLayout() { setDataType(DataType.Short); }

	/**
	 * Every column gets the same type. applyDefaultFormat and applyDefaultLayout both come here
	 * with Int, so they do the same.
	 */
	protected void setDataType(DataType dataType)
	{
		for (Column c : columns)
			c.dataType = dataType;
		modified = true;
	}

	/** Appends a table column for each column (decimal where values are scaled into integer words); false when there are none. */
	public boolean defineColumns(Table_Abstract table) throws Exception
	{
		for (Column c : columns)
			c.tableColumn = table.column_append(c.label, (c.dataType == DataType.Short || c.dataType == DataType.Int) && !c.useInlineScale && !c.useCrosslineScale ? DataType.Int : DataType.Double);
		// An empty format appends nothing and reports false.
		return !columns.isEmpty();
	}

	/** Finds each column's table column by its label. */
	public void resolveColumns(Table_Abstract table) throws Exception
	{
		// parseLine skips any column whose index here is negative.
		for (Column c : columns)
			c.tableColumn = table.column_indexOfColumn(c.label);
	}

	/** Appends a row holding the line's values, read from its value number first on; missing values stay 0. */
	public void parseLine(Table_Abstract table, String line, int first) throws Exception
	{
		// Runs of blanks, tabs and commas count as one separator. Example: "  10, 20  30" gives
		// [10, 20, 30].
		String[] values = line.trim().split("[\\s,]+");
		// The row is added before any value is read, so a blank line still adds a row.
		int row = table.row_increment();
		// first offsets the values against the columns. Example: with first = 1 and values [a, b,
		// c], column 0 gets b and column 1 gets c. The loop ends at whichever list runs out first.
		for (int i = 0; i < columns.size() && first + i < values.length; i++)
		{
			Column c = columns.get(i);
			if (c.tableColumn < 0) continue;
			// A value that is not a number is skipped, and that cell is left untouched.
			try { table.putDouble(row, c.tableColumn, Double.parseDouble(values[first + i])); }
			catch (NumberFormatException e) { }
		}
	}

	public void save(String path) throws Exception
	{
		// The file is overwritten. It holds the name line, then for each column its label, byte,
		// type description and three flags, tab-separated. Scale flags and table bindings are not
		// written.
		try (PrintWriter out = new PrintWriter(path))
		{
			out.println(name);
			for (Column c : columns)
				out.println(c.label + "\t" + c.headerByte + "\t" + c.dataType.Description + "\t" + c.primary + "\t" + c.secondary + "\t" + c.tertiary);
		}
		modified = false;
	}

	public void load(String path) throws Exception
	{
		try (BufferedReader in = new BufferedReader(new FileReader(path)))
		{
			// The first line is the name, which is null for an empty file.
			name = in.readLine();
			columns.clear();
			for (String line; (line = in.readLine()) != null;)
			{
				String[] w = line.split("\t");
				// A line with fewer than six fields is skipped, and fields past the sixth are
				// ignored. A byte field that is not a number throws, leaving the columns read so
				// far.
				if (w.length < 6) continue;
				Column c = new Column(w[0], Integer.parseInt(w[1]), DataType.typeFromDescription(w[2]));
				c.primary = Boolean.parseBoolean(w[3]);
				c.secondary = Boolean.parseBoolean(w[4]);
				c.tertiary = Boolean.parseBoolean(w[5]);
				columns.add(c);
			}
		}
		// This is reached only when the whole file was read, because an exception skips it.
		modified = false;
	}
}
