/*
 * Opens a JavaSeis dataset and turns the trace headers of one frame into a table. setJavaSeisPath
 * must succeed before the other methods do anything. load_Cube_Volume_Frame then replaces
 * headerTable, which rawHeaderTable returns until the next load.
 */
package com.SoldeBex.Seismic.JavaSeis;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.nio.ByteBuffer;

import org.javaseis.io.Seisio;
import org.javaseis.properties.PropertyDescription;

//	A JavaSeis dataset: its dimensions and the trace headers of one frame as a table.
public class JavaSeisWrapper
{
	protected Seisio			seisio		= null;
	protected Table_Abstract	headerTable	= new Table_Memory();

	public void setJavaSeisPath(String path)
	{
		try
		{
			// Clearing the reference first means a path that is not JavaSeis, or that fails to
			// open, leaves the wrapper invalid instead of holding the previous dataset.
			seisio = null;
			if (!Seisio.isJavaSeis(path)) return;
			Seisio s = new Seisio(path);
			s.open("r");
			// The field is set only after open succeeds, so valid() never reports a dataset that
			// is only half opened.
			seisio = s;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public boolean valid()
	{
		return seisio != null;
	}

	public int numDimensions()
	{
		return valid() ? seisio.getGridDefinition().getNumDimensions() : 0;
	}

	//	reads the headers of a frame into the raw header table, a row a trace and a column a property
	public void load_Cube_Volume_Frame(int cube, int volume, int frame)
	{
		try
		{
			// A fresh table on every call means an invalid dataset or a failed read yields an
			// empty table rather than headers from the previous frame.
			headerTable = new Table_Memory();
			if (!valid()) return;
			// The position lists indexes from the first dimension up. The first two stay 0 because
			// the call reads the whole frame.
			int traces = seisio.readFrameHeaders(new int[] { 0, 0, frame, volume, cube });
			ByteBuffer buffer = seisio.getHeaderBuffer();
			// Gives each trace an equal share of the header buffer. max(1, …) avoids division by
			// zero when the frame has no traces.
			int bytes = buffer.capacity() / Math.max(1, traces);
			PropertyDescription[] props = seisio.getTraceProperties().getTraceProperties();
			int[] columns = new int[props.length];
			// Appends one column per trace property, in the order of the property list, so
			// columns[p] maps property p to its column.
			for (int p = 0; p < props.length; p++)
				columns[p] = headerTable.column_append(props[p].getLabel(), type(props[p].getFormatString()));
			for (int t = 0; t < traces; t++)
			{
				int row = headerTable.row_increment();
				for (int p = 0; p < props.length; p++)
				{
					// Each property's value sits at its offset inside its own trace's slice of the
					// buffer.
					int pos = t * bytes + props[p].getOffset();
					String format = props[p].getFormatString();
					// SHORT and BYTE values are widened into the Int columns that type() chose.
					// Any other format is read as a 4-byte int.
					if (format.equals("LONG")) headerTable.putLong(row, columns[p], buffer.getLong(pos));
					else if (format.equals("FLOAT")) headerTable.putFloat(row, columns[p], buffer.getFloat(pos));
					else if (format.equals("DOUBLE")) headerTable.putDouble(row, columns[p], buffer.getDouble(pos));
					else if (format.equals("SHORT")) headerTable.putInt(row, columns[p], buffer.getShort(pos));
					else if (format.equals("BYTE")) headerTable.putInt(row, columns[p], buffer.get(pos));
					else headerTable.putInt(row, columns[p], buffer.getInt(pos));
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected static DataType type(String format)
	{
		if (format.equals("LONG")) return DataType.Long;
		if (format.equals("FLOAT")) return DataType.Float;
		if (format.equals("DOUBLE")) return DataType.Double;
		// Formats other than LONG, FLOAT and DOUBLE, including SHORT and BYTE, become Int columns,
		// which matches the int branch of the reader.
		return DataType.Int;
	}

	public Table_Abstract rawHeaderTable()
	{
		return headerTable;
	}
}
