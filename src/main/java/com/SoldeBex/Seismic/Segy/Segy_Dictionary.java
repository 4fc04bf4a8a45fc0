/*
 * Holds the SEG-Y trace header entries that map 240-byte trace headers to ensemble headers, and
 * saves them to or loads them from a text file. Each change goes through changed(), which saves
 * the file when autoUpdate is on and the file is valid, then notifies listeners.
 * prepareSeismicHeaderDictionary must run against an ensemble's dictionary before fillTraceHeader.
 * Segy_Exporter reads the same entries to write headers back.
 */
package com.SoldeBex.Seismic.Segy;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.nio.ByteBuffer;
import java.util.ArrayList;

//	The trace header entries of a SEG-Y file: for each a group and name, the type kept in the
//	ensemble, the type in the file and the byte offset in the 240-byte trace header.
//	Kept in a text file, one entry a line.
public class Segy_Dictionary
{
	public static final String		fileExtension	= ".sgd";
	public static final String[]	FILE_EXTENSIONS	= { "sgd" };

	/**
	 * Saved by name and read back with valueOf, so renaming a constant breaks existing files.
	 */
	public enum Modification { None }

	/**
	 * When true and a file is set, every change saves the whole dictionary at once.
	 */
	public boolean autoUpdate = true;

	protected static class Entry
	{
		String			group, name;
		DataType		stored, file;
		/**
		 * Values are multiplied by factor when read and divided by it when written. Factor 10
		 * turns a stored 25 into 250.
		 */
		int				byteOffset, factor;
		Modification	modification;
		/**
		 * Set by prepareSeismicHeaderDictionary. −1 makes fillTraceHeader skip the entry.
		 */
		int				headerIndex	= -1;
	}

	protected ArrayList<Entry>		entries			= new ArrayList<Entry>();
	protected String				fileName		= "";
	protected boolean				fileNameValid	= false;
	protected GenericObjectListener	listeners		= new GenericObjectListener();

	//	file type codes for the dictionary file
	protected static DataType[] types()
	{
		// The position in this array is the type code in the file (Short 0, Int 1 … Bool 6), so
		// reordering it changes the meaning of saved files.
		return new DataType[] { DataType.Short, DataType.Int, DataType.Long, DataType.Float, DataType.FloatIBM, DataType.Double, DataType.Bool };
	}

	protected static int typeCode(DataType type)
	{
		DataType[] t = types();
		for (int i = 0; i < t.length; i++)
			if (t[i] == type) return i;
		// A type not in the list is saved as code 1, Int.
		return 1;
	}

	public GenericObjectListener getListenerController()
	{
		return listeners;
	}

	public void addEntry(String group, String name, DataType stored, DataType file, int byteOffset, Modification modification, int factor)
	{
		Entry e = new Entry();
		e.group = group;
		e.name = name;
		e.stored = stored;
		e.file = file;
		e.byteOffset = byteOffset;
		e.modification = modification;
		e.factor = factor;
		// No duplicate check is made, so callers use hasEntry to avoid adding an entry twice.
		entries.add(e);
		changed();
	}

	public boolean hasEntry(String group, String name)
	{
		for (Entry e : entries)
			if (e.group.equals(group) && e.name.equals(name)) return true;
		return false;
	}

	public void removeAll()
	{
		entries.clear();
		changed();
	}

	//	the usual SEG-Y revision 1 trace header entries
	public void addDefaultEntries()
	{
		// Turning autoUpdate off stops each addEntry from saving. The setting is restored
		// afterwards and a single changed() saves once. Listeners are still told about every add.
		boolean update = autoUpdate;
		autoUpdate = false;
		String g = "SEGY";
		Modification m = Modification.None;
		// These seven 4-byte ints fill offsets 0 to 24 in order, so CDP at index 5 sits at byte
		// 20.
		String[] intNames = { "TRACE_SEQUENCE_LINE", "TRACE_SEQUENCE_FILE", "FIELD_RECORD", "CHANNEL", "SOURCE_POINT", "CDP", "CDP_TRACE" };
		for (int i = 0; i < intNames.length; i++)
			addEntry(g, intNames[i], DataType.Int, DataType.Int, 4 * i, m, 1);
		addEntry(g, "TRACE_ID", DataType.Short, DataType.Short, 28, m, 1);
		addEntry(g, "OFFSET", DataType.Int, DataType.Int, 36, m, 1);
		addEntry(g, "RECEIVER_ELEVATION", DataType.Int, DataType.Int, 40, m, 1);
		addEntry(g, "SOURCE_ELEVATION", DataType.Int, DataType.Int, 44, m, 1);
		addEntry(g, "SOURCE_DEPTH", DataType.Int, DataType.Int, 48, m, 1);
		addEntry(g, "ELEVATION_SCALAR", DataType.Short, DataType.Short, 68, m, 1);
		addEntry(g, "COORDINATE_SCALAR", DataType.Short, DataType.Short, 70, m, 1);
		addEntry(g, "SOURCE_X", DataType.Int, DataType.Int, 72, m, 1);
		addEntry(g, "SOURCE_Y", DataType.Int, DataType.Int, 76, m, 1);
		addEntry(g, "RECEIVER_X", DataType.Int, DataType.Int, 80, m, 1);
		addEntry(g, "RECEIVER_Y", DataType.Int, DataType.Int, 84, m, 1);
		addEntry(g, "SAMPLE_COUNT", DataType.Short, DataType.Short, 114, m, 1);
		addEntry(g, "SAMPLE_INTERVAL", DataType.Short, DataType.Short, 116, m, 1);
		addEntry(g, "CDP_X", DataType.Int, DataType.Int, 180, m, 1);
		addEntry(g, "CDP_Y", DataType.Int, DataType.Int, 184, m, 1);
		addEntry(g, "INLINE", DataType.Int, DataType.Int, 188, m, 1);
		addEntry(g, "CROSSLINE", DataType.Int, DataType.Int, 192, m, 1);
		autoUpdate = update;
		changed();
	}

	protected boolean hasOffset(int byteOffset)
	{
		for (Entry e : entries)
			if (e.byteOffset == byteOffset) return true;
		return false;
	}

	//	pre-stack data needs source and receiver coordinates
	public boolean isValidPreStack()
	{
		// Checks offsets only, whatever the entry's name or type: source X/Y at 72 and 76,
		// receiver X/Y at 80 and 84.
		return hasOffset(72) && hasOffset(76) && hasOffset(80) && hasOffset(84);
	}

	//	post-stack data needs CDP coordinates
	public boolean isValidPostStack(boolean postStack)
	{
		if (!postStack) return isValidPreStack();
		// CDP X and Y sit at 180 and 184.
		return hasOffset(180) && hasOffset(184);
	}

	//	adds an ensemble header entry for each dictionary entry
	public void prepareSeismicHeaderDictionary(EnsembleHeaderDictionary dictionary) throws Exception
	{
		// The returned indexes are kept in the entries, so preparing another ensemble's dictionary
		// replaces them.
		for (Entry e : entries)
			e.headerIndex = dictionary.addEntry(e.group, e.name, e.stored);
	}

	//	reads one value of the file type at byte position pos of the buffer
	protected static double readValue(ByteBuffer buffer, int pos, DataType type)
	{
		// Reads at an absolute position in the buffer's byte order. Every type comes back as a
		// double.
		if (type == DataType.Short) return buffer.getShort(pos);
		if (type == DataType.Long) return buffer.getLong(pos);
		if (type == DataType.Float) return buffer.getFloat(pos);
		if (type == DataType.FloatIBM) return Segy.ibmToFloat(buffer.getInt(pos));
		if (type == DataType.Double) return buffer.getDouble(pos);
		if (type == DataType.Bool) return buffer.get(pos);
		// Int, and any type not listed above, is read as a 4-byte int.
		return buffer.getInt(pos);
	}

	protected static void writeValue(ByteBuffer buffer, int pos, DataType type, double value)
	{
		// Integral types are rounded rather than truncated, so 2.6 writes as 3. Bool writes 1 for
		// any nonzero value.
		if (type == DataType.Short) buffer.putShort(pos, (short)Math.round(value));
		else if (type == DataType.Long) buffer.putLong(pos, Math.round(value));
		else if (type == DataType.Float) buffer.putFloat(pos, (float)value);
		else if (type == DataType.FloatIBM) buffer.putInt(pos, Segy.floatToIbm((float)value));
		else if (type == DataType.Double) buffer.putDouble(pos, value);
		else if (type == DataType.Bool) buffer.put(pos, (byte)(value != 0 ? 1 : 0));
		else buffer.putInt(pos, (int)Math.round(value));
	}

	//	fills a trace header from the 240 bytes at pos (after prepareSeismicHeaderDictionary)
	public void fillTraceHeader(ByteBuffer buffer, int pos, Column_Abstract header) throws Exception
	{
		for (Entry e : entries)
		{
			if (e.headerIndex < 0) continue;
			// pos is the trace start, and each entry's offset counts from it.
			double value = readValue(buffer, pos + e.byteOffset, e.file) * e.factor;
			// Short entries go into the header as ints.
			if ((e.stored == DataType.Int) || (e.stored == DataType.Short)) header.putInt(e.headerIndex, (int)value);
			else if (e.stored == DataType.Long) header.putLong(e.headerIndex, (long)value);
			else if (e.stored == DataType.Float) header.putFloat(e.headerIndex, (float)value);
			else if (e.stored == DataType.Bool) header.putBool(e.headerIndex, value != 0);
			else header.putDouble(e.headerIndex, value);
		}
	}

	//	reads a dictionary file and makes it the dictionary's file
	public void setOpenFileName(String name)
	{
		fileName = name;
		fileNameValid = false;
		// Entries are cleared before reading, so a failed read leaves only the lines parsed before
		// the error.
		entries.clear();
		try
		{
			BufferedReader reader = new BufferedReader(new FileReader(name));
			DataType[] t = types();
			String line;
			while ((line = reader.readLine()) != null)
			{
				String[] parts = line.split("\t");
				// Lines with fewer than seven tab-separated fields, such as blank lines, are
				// skipped.
				if (parts.length < 7) continue;
				Entry e = new Entry();
				e.group = parts[0];
				e.name = parts[1];
				// Type codes index types(), so an unknown code throws, ends the read and leaves
				// the file invalid.
				e.stored = t[Integer.parseInt(parts[2])];
				e.file = t[Integer.parseInt(parts[3])];
				e.byteOffset = Integer.parseInt(parts[4]);
				e.modification = Modification.valueOf(parts[5]);
				e.factor = Integer.parseInt(parts[6]);
				entries.add(e);
			}
			reader.close();
			// Valid only if every line parsed and the reader closed.
			fileNameValid = true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		// Listeners are told on failure as well.
		listeners.broadcast(this, null);
	}

	//	saves the dictionary to a file and keeps that file
	public void setFileName(String name)
	{
		fileName = name;
		// Unlike setOpenFileName, this writes the current entries to the named file, and the file
		// counts as valid only if saving succeeds.
		fileNameValid = save();
		listeners.broadcast(this, null);
	}

	public String getFileName()
	{
		return fileName;
	}

	public boolean isFileNameValid()
	{
		return fileNameValid;
	}

	protected boolean save()
	{
		try
		{
			// Overwrites the file with one line per entry in the seven-field layout that
			// setOpenFileName parses.
			FileWriter writer = new FileWriter(fileName);
			for (Entry e : entries)
				writer.write(e.group + "\t" + e.name + "\t" + typeCode(e.stored) + "\t" + typeCode(e.file) + "\t" + e.byteOffset + "\t" + e.modification.name() + "\t" + e.factor + "\n");
			writer.close();
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}
	}

	protected void changed()
	{
		// Saving only to a valid file means no file is written before one has been opened or
		// saved.
		if (autoUpdate && fileNameValid) save();
		listeners.broadcast(this, null);
	}
}
