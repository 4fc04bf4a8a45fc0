// Stand-in for org.javaseis.io.Seisio (JavaSeis, not on a registry): a small replacement written from this
// program's calls. It reads a dataset directory holding
//   FileProperties.xml  java.util.Properties in XML: DataDimensions; comma lists with a value per axis
//                       AxisLengths, AxisLabels, AxisDomains, AxisUnits, LogicalOrigins, LogicalDeltas,
//                       PhysicalOrigins, PhysicalDeltas; ByteOrder (BIG_ENDIAN or LITTLE_ENDIAN), DataType,
//                       TraceFormat, HeaderLengthBytes; TraceProperties as label:description:format:count:offset
//                       items separated by ';'
//   TraceHeaders        the trace headers, HeaderLengthBytes each, frame after frame
// It is not the JavaSeis file format.
package org.javaseis.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Properties;

import org.javaseis.grid.GridDefinition;
import org.javaseis.properties.AxisDefinition;
import org.javaseis.properties.DataDefinition;
import org.javaseis.properties.PropertyDescription;
import org.javaseis.properties.TraceProperties;

public class Seisio
{
	protected String			path;
	protected Properties		properties	= new Properties();
	protected GridDefinition	grid;
	protected ByteBuffer		headers;

	public static boolean isJavaSeis(String path)
	{
		return (path != null) && new File(path, "FileProperties.xml").isFile();
	}

	public Seisio(String path) throws Exception
	{
		if (!isJavaSeis(path)) throw new IllegalArgumentException("not a dataset: " + path);
		this.path = path;
	}

	public void open(String mode) throws Exception
	{
		if (!mode.equals("r") && !mode.equals("rw")) throw new IllegalArgumentException("mode: " + mode);
		FileInputStream in = new FileInputStream(new File(path, "FileProperties.xml"));
		properties.loadFromXML(in);
		in.close();
		int n = Integer.parseInt(properties.getProperty("DataDimensions"));
		AxisDefinition[] axes = new AxisDefinition[n];
		for (int i = 0; i < n; i++)
			axes[i] = new AxisDefinition(item("AxisLabels", i), item("AxisDomains", i), item("AxisUnits", i), Long.parseLong(item("AxisLengths", i)),
				Long.parseLong(item("LogicalOrigins", i)), Long.parseLong(item("LogicalDeltas", i)),
				Double.parseDouble(item("PhysicalOrigins", i)), Double.parseDouble(item("PhysicalDeltas", i)));
		grid = new GridDefinition(axes);
	}

	protected String item(String key, int index)
	{
		return properties.getProperty(key).split(",")[index].trim();
	}

	public GridDefinition getGridDefinition() { return grid; }

	public DataDefinition getDataDefinition()
	{
		return new DataDefinition(properties.getProperty("ByteOrder"), properties.getProperty("DataType"), properties.getProperty("TraceFormat"));
	}

	public TraceProperties getTraceProperties()
	{
		String[] items = properties.getProperty("TraceProperties", "").split(";");
		int count = 0;
		PropertyDescription[] list = new PropertyDescription[items.length];
		for (String s : items)
		{
			String[] p = s.split(":");
			if (p.length == 5) list[count++] = new PropertyDescription(p[0], p[1], p[2], Integer.parseInt(p[3]), Integer.parseInt(p[4]));
		}
		return new TraceProperties(java.util.Arrays.copyOf(list, count));
	}

	//	reads the headers of the frame at position (trace, frame, volume, hypercube indexes from axis 1 on);
	//	returns the number of traces
	public int readFrameHeaders(int[] position) throws Exception
	{
		int bytes = Integer.parseInt(properties.getProperty("HeaderLengthBytes"));
		int traces = (int)grid.getAxisLength(1);
		long frame = 0;
		for (int axis = grid.getNumDimensions() - 1; axis >= 2; axis--)
			frame = frame * grid.getAxisLength(axis) + position[axis];
		headers = ByteBuffer.allocate(bytes * traces);
		headers.order(properties.getProperty("ByteOrder").equals("LITTLE_ENDIAN") ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
		RandomAccessFile raf = new RandomAccessFile(new File(path, "TraceHeaders"), "r");
		raf.seek(frame * bytes * traces);
		raf.readFully(headers.array());
		raf.close();
		return traces;
	}

	public ByteBuffer getHeaderBuffer() { return headers; }

	public void close()
	{
		headers = null;
	}
}
