// Stand-in for org.javaseis.properties.TraceProperties (JavaSeis, not on a registry): a small replacement written
// from this program's calls; reads the dataset layout described in org.javaseis.io.Seisio.
package org.javaseis.properties;

public class TraceProperties
{
	protected PropertyDescription[] properties;

	public TraceProperties(PropertyDescription[] properties)
	{
		this.properties = properties;
	}

	public PropertyDescription[] getTraceProperties() { return properties; }
}
