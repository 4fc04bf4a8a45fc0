/*
 * Stores a trace table on disk as a definition file plus numbered section files, and serves cell
 * reads and writes through one section buffer in memory. Each section holds rowsPerSection rows
 * laid out column by column with fixed cell widths, so position turns a row and column into a byte
 * offset, saving a modified section before loading another. Rows move to and from ensembles
 * through a row-number header entry, and to and from in-memory tables. Appending must end with
 * finishedAppending so the last section and the row count reach disk.
 */
package com.SoldeBex.Data.TraceTable.Huge;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Logger;

//	The trace table on disk: a definition file (name, section size, row count, columns) and
//	section files of rowsPerSection rows, each column after the other. One section is held in
//	memory; a modified section is written when another one is needed or by saveCurrentSection().
public class TraceTable_Huge implements ITraceTable
{
	protected static final String	DEFINITION	= "tracetable.def";
	protected static final String	SECTION		= "tracetable_";
	public static final String	ROW_GROUP	= "TRACE_TABLE";
	public static final String	ROW_NAME	= "TRACE_ROW";
	/**
	 * Fixed byte width of a Text cell; longer UTF-8 text is cut.
	 */
	protected static final int		TEXT_BYTES	= 32;

	protected String				directory;
	protected String				name;
	protected int					rowsPerSection;
	protected long					rowCount		= 0;
	/**
	 * The next row that appendEnsemble and appendTable write to; createAppender and seekToEnd set
	 * it.
	 */
	protected long					appendRow		= 0;
	protected ArrayList<String>		groups			= new ArrayList<String>();
	protected ArrayList<String>		names			= new ArrayList<String>();
	protected ArrayList<DataType>	types			= new ArrayList<DataType>();
	/**
	 * offsets[c] is the byte start of column c within a section, and the last entry is the section
	 * size.
	 */
	protected int[]					offsets			= new int[0];
	protected ByteBuffer			section			= ByteBuffer.allocate(0);
	/**
	 * -1 means no section is loaded.
	 */
	protected int					sectionIndex	= -1;
	protected boolean				sectionModified	= false;

	//	a new table with the columns of the template table; sections of 1024 << sizeCode rows
	public TraceTable_Huge(String dir, String tableName, Table_Abstract template, int sizeCode) throws Exception
	{
		prepare(dir, tableName, sizeCode);
		for (int c = 0; c < template.column_count(); c++)
			addColumn(tableName, template.column_name(c), template.column_type(c));
		writeDefinition();
	}

	//	a new table with a column for each header entry of the template ensemble
	public TraceTable_Huge(String dir, String tableName, Ensemble template, int sizeCode) throws Exception
	{
		prepare(dir, tableName, sizeCode);
		EnsembleHeaderDictionary d = template.dictionary();
		for (int i = 0; i < d.size(); i++)
			if (column_indexOfColumn(d.getEntry(i).name) < 0) addColumn(d.getEntry(i).group, d.getEntry(i).name, d.getEntry(i).type);
		writeDefinition();
	}

	//	opens the table in dir
	public TraceTable_Huge(String dir, String tableName) throws Exception
	{
		directory = dir;
		DataInputStream in = new DataInputStream(new FileInputStream(new File(dir, DEFINITION)));
		try
		{
			name = in.readUTF();
			rowsPerSection = in.readInt();
			rowCount = in.readLong();
			int count = in.readInt();
			for (int c = 0; c < count; c++)
				addColumn(in.readUTF(), in.readUTF(), typeOf(in.readInt()));
		}
		finally
		{
			in.close();
		}
		// A non-empty tableName replaces the stored name. The row count is the one last saved by
		// writeDefinition.
		if ((tableName != null) && !tableName.isEmpty()) name = tableName;
	}

	protected void prepare(String dir, String tableName, int sizeCode)
	{
		directory = dir;
		name = tableName;
		// sizeCode is clamped to 0..16: 0 gives 1024 rows per section, 3 gives 8192, and 16 gives
		// 67108864.
		rowsPerSection = 1024 << Math.max(0, Math.min(sizeCode, 16));
		new File(dir).mkdirs();
		File[] old = new File(dir).listFiles();
		// Old section files are deleted so a new table starts with every cell at zero.
		for (File f : old)
			if (f.getName().startsWith(SECTION)) f.delete();
	}

	protected static DataType[] typeList()
	{
		// A type's position in this list is the code that writeDefinition stores and typeOf reads,
		// so the order is part of the file format.
		return new DataType[] { DataType.Bool, DataType.Short, DataType.Int, DataType.Long, DataType.Float, DataType.FloatIBM, DataType.Double, DataType.Text };
	}

	protected static DataType typeOf(int code)
	{
		return typeList()[code];
	}

	protected static int width(DataType type)
	{
		if (type == DataType.Bool) return 1;
		if (type == DataType.Short) return 2;
		if ((type == DataType.Long) || (type == DataType.Double)) return 8;
		if (type == DataType.Text) return TEXT_BYTES;
		// Int falls through to here with 4 bytes, as do Float and FloatIBM.
		return 4;
	}

	protected void addColumn(String group, String column, DataType type)
	{
		groups.add(group == null ? "" : group);
		names.add(column);
		types.add(type);
		// Offsets are rebuilt from scratch after every column. With 1024 rows, columns Int, Double
		// and Text give 0, 4096, 12288 and 45056.
		offsets = new int[types.size() + 1];
		for (int c = 0; c < types.size(); c++)
			offsets[c + 1] = offsets[c] + rowsPerSection * width(types.get(c));
	}

	protected void writeDefinition() throws Exception
	{
		// Layout: name, rowsPerSection, rowCount and column count, then group, name and type code
		// for each column, in the order the opening constructor reads them.
		DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(directory, DEFINITION)));
		out.writeUTF(name == null ? "" : name);
		out.writeInt(rowsPerSection);
		out.writeLong(rowCount);
		out.writeInt(names.size());
		for (int c = 0; c < names.size(); c++)
		{
			out.writeUTF(groups.get(c));
			out.writeUTF(names.get(c));
			out.writeInt(Arrays.asList(typeList()).indexOf(types.get(c)));
		}
		out.close();
	}

	protected File sectionFile(int index)
	{
		return new File(directory, SECTION + index);
	}

	//	byte position of a cell in the section buffer, loading its section
	protected int position(long row, int column) throws Exception
	{
		// With 1024 rows per section, row 2500 lies in section 2 at local row 452. In a Double
		// column starting at 4096, that is byte 4096 + 452 * 8 = 7712.
		int index = (int)(row / rowsPerSection);
		if (index != sectionIndex)
		{
			// The old section is saved before the buffer is reused; otherwise its changes would be
			// lost.
			saveCurrentSection();
			int size = offsets[types.size()];
			// A buffer of the right size is zeroed rather than reallocated, so cells a file lacks
			// read as zero.
			if (section.capacity() != size) section = ByteBuffer.allocate(size);
			else Arrays.fill(section.array(), (byte)0);
			File f = sectionFile(index);
			if (f.exists())
			{
				RandomAccessFile raf = new RandomAccessFile(f, "r");
				// Reads at most the file's length; the rest of the buffer stays zero.
				raf.readFully(section.array(), 0, (int)Math.min(size, raf.length()));
				raf.close();
			}
			sectionIndex = index;
		}
		return offsets[column] + (int)(row % rowsPerSection) * width(types.get(column));
	}

	protected double read(long row, int column) throws Exception
	{
		int p = position(row, column);
		DataType type = types.get(column);
		// Every number uses ByteBuffer's default big-endian order, in memory and in the files.
		if (type == DataType.Bool) return section.get(p);
		if (type == DataType.Short) return section.getShort(p);
		if (type == DataType.Long) return section.getLong(p);
		if ((type == DataType.Float) || (type == DataType.FloatIBM)) return section.getFloat(p);
		if (type == DataType.Double) return section.getDouble(p);
		// A Text cell is parsed as a number. Non-numeric text throws, and the public getters turn
		// that into 0.
		if (type == DataType.Text) return Double.parseDouble(getString(row, column));
		return section.getInt(p);
	}

	protected void write(long row, int column, double value) throws Exception
	{
		int p = position(row, column);
		DataType type = types.get(column);
		if (type == DataType.Bool) section.put(p, (byte)(value != 0 ? 1 : 0));
		else if (type == DataType.Short) section.putShort(p, (short)value);
		else if (type == DataType.Long) section.putLong(p, (long)value);
		else if ((type == DataType.Float) || (type == DataType.FloatIBM)) section.putFloat(p, (float)value);
		else if (type == DataType.Double) section.putDouble(p, value);
		else if (type == DataType.Text) writeText(row, column, Double.toString(value));
		else section.putInt(p, (int)value);
		sectionModified = true;
		// Writing past the end extends rowCount, and skipped rows read as zero.
		rowCount = Math.max(rowCount, row + 1);
	}

	protected void writeLong(long row, int column, long value) throws Exception
	{
		// Long values bypass the double path of write, which cannot hold every value beyond 2^53
		// exactly.
		if (types.get(column) != DataType.Long) { write(row, column, value); return; }
		int p = position(row, column);
		section.putLong(p, value);
		sectionModified = true;
		rowCount = Math.max(rowCount, row + 1);
	}

	protected void writeText(long row, int column, String value) throws Exception
	{
		// Non-Text columns parse the string as a number, so a null or non-numeric value throws.
		if (types.get(column) != DataType.Text) { write(row, column, Double.parseDouble(value)); return; }
		int p = position(row, column);
		byte[] bytes = (value == null ? "" : value).getBytes(StandardCharsets.UTF_8);
		// The cell is zeroed first so a shorter value does not keep the tail of an older one. The
		// zero byte also marks where getString stops.
		Arrays.fill(section.array(), p, p + TEXT_BYTES, (byte)0);
		System.arraycopy(bytes, 0, section.array(), p, Math.min(bytes.length, TEXT_BYTES));
		sectionModified = true;
		rowCount = Math.max(rowCount, row + 1);
	}

	public long rowCount()
	{
		return rowCount;
	}

	public int column_count()
	{
		return names.size();
	}

	public boolean column_exists(String column)
	{
		return names.contains(column);
	}

	public int column_indexOfColumn(String column)
	{
		return names.indexOf(column);
	}

	public String column_name(int column)
	{
		return names.get(column);
	}

	public DataType column_type(int column)
	{
		return types.get(column);
	}

	//	adds a zero-filled column to every section
	public int column_append(String column, DataType type)
	{
		try
		{
			saveCurrentSection();
			// Forgetting the loaded section forces the next access to reload it with the new
			// offsets.
			sectionIndex = -1;
			for (int index = 0; sectionFile(index).exists(); index++)
			{
				RandomAccessFile raf = new RandomAccessFile(sectionFile(index), "rw");
				// Each existing section file is lengthened to the new section size, since the new
				// column's cells come after all the others.
				raf.setLength(offsets[types.size()] + (long)rowsPerSection * width(type));
				raf.close();
			}
			// The new column's group is the table name.
			addColumn(name, column, type);
			writeDefinition();
			return names.size() - 1;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return -1;
		}
	}

	public ArrayList<String> columns()
	{
		return new ArrayList<String>(names);
	}

	//	the columns whose names start with prefix
	public ArrayList<String> columns(String prefix)
	{
		ArrayList<String> list = new ArrayList<String>();
		for (String n : names)
			if (n.startsWith(prefix)) list.add(n);
		return list;
	}

	public int getInt(long row, int column)
	{
		try
		{
			// Long columns go through getLong, so no rounding through double happens before the
			// cast to int.
			return (types.get(column) == DataType.Long) ? (int)getLong(row, column) : (int)read(row, column);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return 0;
		}
	}

	public float getFloat(long row, int column)
	{
		return (float)getDouble(row, column);
	}

	public double getDouble(long row, int column)
	{
		try
		{
			return read(row, column);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return 0.0;
		}
	}

	protected long getLong(long row, int column) throws Exception
	{
		if (types.get(column) != DataType.Long) return (long)read(row, column);
		int p = position(row, column);
		return section.getLong(p);
	}

	public String getString(long row, int column)
	{
		try
		{
			DataType type = types.get(column);
			if (type == DataType.Text)
			{
				int p = position(row, column);
				int length = 0;
				while ((length < TEXT_BYTES) && (section.get(p + length) != 0)) length++;
				return new String(section.array(), p, length, StandardCharsets.UTF_8);
			}
			if ((type == DataType.Float) || (type == DataType.FloatIBM)) return Float.toString(getFloat(row, column));
			if (type == DataType.Double) return Double.toString(getDouble(row, column));
			// Bool, Short, Int and Long columns print as whole numbers.
			return Long.toString(getLong(row, column));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return "";
		}
	}

	public void putInt(long row, int column, int value)
	{
		putDouble(row, column, value);
	}

	public void putFloat(long row, int column, float value)
	{
		putDouble(row, column, value);
	}

	public void putDouble(long row, int column, double value)
	{
		try
		{
			write(row, column, value);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void setColumnValue(int column, float value)
	{
		// Writes every row and then saves, so the last section touched reaches disk.
		for (long row = 0; row < rowCount; row++)
			putFloat(row, column, value);
		saveCurrentSection();
	}

	//	whether a section with one more column of this type would not fit in a quarter of the memory
	public boolean needToExpandTableMemory(DataType type)
	{
		// Compares the section size after adding such a column with a quarter of the JVM's maximum
		// heap. For example, a 45056-byte section plus a Double column at 1024 rows needs 53248
		// bytes.
		return offsets[types.size()] + (long)rowsPerSection * width(type) > Runtime.getRuntime().maxMemory() / 4;
	}

	public void saveCurrentSection()
	{
		try
		{
			// Nothing is written when no section is loaded or it has no changes.
			if ((sectionIndex < 0) || !sectionModified) return;
			RandomAccessFile raf = new RandomAccessFile(sectionFile(sectionIndex), "rw");
			// The whole buffer overwrites the start of the section file.
			raf.write(section.array(), 0, offsets[types.size()]);
			raf.close();
			sectionModified = false;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	//	the ensemble header entry of each column
	protected int[] prepareEntries(Ensemble ensemble)
	{
		int[] entries = new int[names.size()];
		for (int c = 0; c < names.size(); c++)
			entries[c] = ensemble.dictionary().addEntry(groups.get(c), names.get(c), types.get(c));
		return entries;
	}

	protected void fillHeader(Column_Abstract header, long row, int[] entries) throws Exception
	{
		for (int c = 0; c < entries.length; c++)
		{
			DataType type = types.get(c);
			// Text columns are not copied into headers.
			if (type == DataType.Text) continue;
			if (type == DataType.Long) header.putLong(entries[c], getLong(row, c));
			else if ((type == DataType.Int) || (type == DataType.Short)) header.putInt(entries[c], (int)read(row, c));
			else if (type == DataType.Bool) header.putBool(entries[c], read(row, c) != 0);
			else header.putDouble(entries[c], read(row, c));
		}
	}

	//	adds a trace for each row whose column value lies in [min, max]
	protected void populateEnsemble(Ensemble ensemble, String column, int min, int max) throws Exception
	{
		int c = column_indexOfColumn(column);
		if (c < 0) return;
		int[] entries = prepareEntries(ensemble);
		// Each trace stores its row number so that fillEnsembleHeaders and mergeHeaderValue can
		// find the row again.
		int rowEntry = ensemble.dictionary().addEntry(ROW_GROUP, ROW_NAME, DataType.Long);
		for (long row = 0; row < rowCount; row++)
		{
			double value = read(row, c);
			// The range is inclusive at both ends, and the column is read as a double.
			if ((value < min) || (value > max)) continue;
			EnsembleTrace trace = ensemble.addTrace();
			fillHeader(trace.header(), row, entries);
			trace.header().putLong(rowEntry, row);
		}
	}

	//	fills the headers of the ensemble's traces from their trace table rows
	public void fillEnsembleHeaders(Ensemble ensemble)
	{
		try
		{
			int rowEntry = ensemble.dictionary().getEntryIndex(ROW_GROUP, ROW_NAME);
			// Ensembles without the row entry are left alone.
			if (rowEntry < 0) return;
			int[] entries = prepareEntries(ensemble);
			for (int i = 0; i < ensemble.traceCount(); i++)
				fillHeader(ensemble.trace(i).header(), ensemble.trace(i).header().getLong(rowEntry), entries);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	//	writes the ensemble's values of the named column back to the traces' rows
	public void mergeHeaderValue(Ensemble ensemble, String column)
	{
		try
		{
			int c = column_indexOfColumn(column);
			int rowEntry = ensemble.dictionary().getEntryIndex(ROW_GROUP, ROW_NAME);
			// The ensemble entry is looked up by the column's group and name. Without it or the
			// row entry, nothing is written.
			int entry = (c < 0) ? -1 : ensemble.dictionary().getEntryIndex(groups.get(c), column);
			if ((rowEntry < 0) || (entry < 0)) return;
			for (int i = 0; i < ensemble.traceCount(); i++)
			{
				Column_Abstract header = ensemble.trace(i).header();
				// Long columns keep full precision through writeLong.
				if (types.get(c) == DataType.Long) writeLong(header.getLong(rowEntry), c, header.getLong(entry));
				else write(header.getLong(rowEntry), c, header.getDouble(entry));
			}
			// Saved at the end so the last section touched reaches disk.
			saveCurrentSection();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	//	copies count rows from firstRow into the table, adding the columns it lacks
	public void populateTable(Table_Abstract table, long firstRow, int count)
	{
		try
		{
			int[] target = new int[names.size()];
			for (int c = 0; c < names.size(); c++)
				target[c] = table.column_exists(names.get(c)) ? table.column_indexOfColumn(names.get(c)) : table.column_append(names.get(c), types.get(c));
			// Stops after count rows or at the end of this table, whichever comes first. Rows are
			// appended after those the target already holds.
			for (long row = firstRow; (row < firstRow + count) && (row < rowCount); row++)
			{
				int r = table.row_increment();
				for (int c = 0; c < target.length; c++)
				{
					DataType type = types.get(c);
					if (type == DataType.Text) table.putString(r, target[c], getString(row, c));
					else if (type == DataType.Long) table.putLong(r, target[c], getLong(row, c));
					else if ((type == DataType.Int) || (type == DataType.Short)) table.putInt(r, target[c], (int)read(row, c));
					else if (type == DataType.Bool) table.putBool(r, target[c], read(row, c) != 0);
					else table.putDouble(r, target[c], read(row, c));
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	//	appending starts at the first row
	public void createAppender()
	{
		// Starting over at row 0 overwrites rows without lowering rowCount.
		appendRow = 0;
	}

	public void seekToEnd()
	{
		appendRow = rowCount;
	}

	//	appends a row a trace; header entries that match a column (group and name) are written
	public int appendEnsemble(Ensemble ensemble) throws Exception
	{
		int[] entries = new int[names.size()];
		for (int c = 0; c < names.size(); c++)
			entries[c] = ensemble.dictionary().getEntryIndex(groups.get(c), names.get(c));
		for (int i = 0; i < ensemble.traceCount(); i++)
		{
			Column_Abstract header = ensemble.trace(i).header();
			for (int c = 0; c < entries.length; c++)
			{
				// Text columns and columns missing from the ensemble are not written, so those
				// cells keep what the row held, which is zero for new rows.
				if ((entries[c] < 0) || (types.get(c) == DataType.Text)) continue;
				if (types.get(c) == DataType.Long) writeLong(appendRow, c, header.getLong(entries[c]));
				else write(appendRow, c, header.getDouble(entries[c]));
			}
			// appendRow advances once per trace, and rowCount only grows.
			rowCount = Math.max(rowCount, ++appendRow);
		}
		return ensemble.traceCount();
	}

	//	appends the rows of the table; its columns are matched by name
	public void appendTable(Table_Abstract table) throws Exception
	{
		int[] source = new int[names.size()];
		for (int c = 0; c < names.size(); c++)
			source[c] = table.column_exists(names.get(c)) ? table.column_indexOfColumn(names.get(c)) : -1;
		for (int r = 0; r < table.row_count(); r++)
		{
			for (int c = 0; c < source.length; c++)
			{
				if (source[c] < 0) continue;
				DataType type = types.get(c);
				if (type == DataType.Text) writeText(appendRow, c, table.getString(r, source[c]));
				else if (type == DataType.Long) writeLong(appendRow, c, table.getLong(r, source[c]));
				else if (type == DataType.Bool) write(appendRow, c, table.getBool(r, source[c]) ? 1 : 0);
				else write(appendRow, c, table.getDouble(r, source[c]));
			}
			rowCount = Math.max(rowCount, ++appendRow);
		}
	}

	public void finishedAppending(Logger logger) throws Exception
	{
		// Saves the loaded section and then the definition, so a later opening sees all appended
		// rows and the new row count.
		saveCurrentSection();
		writeDefinition();
		if (logger != null) logger.info(name + ": " + rowCount + " rows");
	}
}
