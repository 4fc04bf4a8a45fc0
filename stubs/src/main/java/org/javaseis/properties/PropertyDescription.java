// Stand-in for org.javaseis.properties.PropertyDescription (JavaSeis, not on a registry): a small replacement
// written from this program's calls; reads the dataset layout described in org.javaseis.io.Seisio.
package org.javaseis.properties;

//	One trace header value: label, description, format (INTEGER, LONG, FLOAT, DOUBLE, SHORT or BYTE),
//	count of values and byte offset in the trace header.
public class PropertyDescription
{
	protected String label, description, format;
	protected int count, offset;

	public PropertyDescription(String label, String description, String format, int count, int offset)
	{
		this.label = label;
		this.description = description;
		this.format = format;
		this.count = count;
		this.offset = offset;
	}

	public String getLabel() { return label; }
	public String getDescription() { return description; }
	public String getFormatString() { return format; }
	public int getCount() { return count; }
	public int getOffset() { return offset; }
}
