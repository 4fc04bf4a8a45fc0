// Stand-in for org.javaseis.properties.DataDefinition (JavaSeis, not on a registry): a small replacement written
// from this program's calls; reads the dataset layout described in org.javaseis.io.Seisio.
package org.javaseis.properties;

public class DataDefinition
{
	protected String byteOrder, dataType, traceFormat;

	public DataDefinition(String byteOrder, String dataType, String traceFormat)
	{
		this.byteOrder = byteOrder;
		this.dataType = dataType;
		this.traceFormat = traceFormat;
	}

	public String getByteOrderString() { return byteOrder; }
	public String getDataTypeString() { return dataType; }
	public String getTraceFormatString() { return traceFormat; }
}
