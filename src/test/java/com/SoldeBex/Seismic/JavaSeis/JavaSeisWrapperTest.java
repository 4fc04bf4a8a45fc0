/*
 * Writes a five-axis dataset directory (FileProperties.xml as XML properties plus a TraceHeaders
 * file) in the layout Seisio reads. It then checks that JavaSeisWrapper opens it, reports five
 * dimensions and loads the header table of one chosen frame. It also checks that the wrapper turns
 * invalid when pointed at a directory without FileProperties.xml. writeDataset is public and
 * static, so it can be called from other tests.
 */
package com.SoldeBex.Seismic.JavaSeis;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.Table_Abstract;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class JavaSeisWrapperTest
{
	@TempDir
	Path dir;

	//	5 axes: 4 samples, 3 traces, 2 frames, 2 volumes, 1 hypercube; headers: int at 0, float at 4
	public static void writeDataset(Path dir) throws Exception
	{
		Properties p = new Properties();
		p.setProperty("DataDimensions", "5");
		p.setProperty("AxisLengths", "4,3,2,2,1");
		p.setProperty("AxisLabels", "TIME,CHAN,SHOT,LINE,CUBE");
		p.setProperty("AxisDomains", "time,space,space,space,space");
		p.setProperty("AxisUnits", "ms,m,m,m,m");
		p.setProperty("LogicalOrigins", "0,1,1,1,1");
		p.setProperty("LogicalDeltas", "1,1,1,1,1");
		p.setProperty("PhysicalOrigins", "0,0,0,0,0");
		p.setProperty("PhysicalDeltas", "2,25,50,100,1");
		p.setProperty("ByteOrder", "LITTLE_ENDIAN");
		p.setProperty("DataType", "CUSTOM");
		p.setProperty("TraceFormat", "FLOAT");
		p.setProperty("HeaderLengthBytes", "8");
		// Each item is label:description:format:count:offset, so CHAN is one INTEGER at byte 0 and
		// OFFSET one FLOAT at byte 4 of each 8-byte header.
		p.setProperty("TraceProperties", "CHAN:channel:INTEGER:1:0;OFFSET:offset:FLOAT:1:4");
		FileOutputStream out = new FileOutputStream(dir.resolve("FileProperties.xml").toFile());
		p.storeToXML(out, null);
		out.close();
		// There are 2 frames × 2 volumes × 1 hypercube = 4 frames, each of 3 traces with 8-byte
		// headers, so 96 bytes; little-endian to match the ByteOrder property.
		ByteBuffer headers = ByteBuffer.allocate(4 * 3 * 8).order(ByteOrder.LITTLE_ENDIAN);
		for (int frame = 0; frame < 4; frame++)
			for (int t = 0; t < 3; t++)
			{
				// CHAN holds 100 × frame + trace, so each value tells which frame and trace it
				// came from; OFFSET holds 25 × trace.
				headers.putInt((frame * 3 + t) * 8, 100 * frame + t);
				headers.putFloat((frame * 3 + t) * 8 + 4, 25.0f * t);
			}
		Files.write(dir.resolve("TraceHeaders"), headers.array());
	}

	@Test
	void readsTheHeadersOfTheChosenFrame() throws Exception
	{
		writeDataset(dir);
		JavaSeisWrapper wrapper = new JavaSeisWrapper();
		wrapper.setJavaSeisPath(dir.toString());
		assertTrue(wrapper.valid());
		assertEquals(5, wrapper.numDimensions());
		wrapper.load_Cube_Volume_Frame(0, 1, 0);	//	the third frame
		Table_Abstract table = wrapper.rawHeaderTable();
		assertEquals(3, table.row_count());
		// Row 2 of frame 2 must hold 100 × 2 + 2 = 202; any other frame would give another
		// hundred.
		assertEquals(202, table.getInt(2, table.column_indexOfColumn("CHAN")));
		// OFFSET for trace 2 is 25 × 2 = 50.
		assertEquals(50.0f, table.getFloat(2, table.column_indexOfColumn("OFFSET")));

		// This path has no FileProperties.xml, so the wrapper must report itself invalid.
		wrapper.setJavaSeisPath(dir.resolve("none").toString());
		assertFalse(wrapper.valid());
	}
}
