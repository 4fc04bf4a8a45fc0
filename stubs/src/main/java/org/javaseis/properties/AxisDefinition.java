// Stand-in for org.javaseis.properties.AxisDefinition (JavaSeis, not on a registry): a small replacement written
// from this program's calls; reads the dataset layout described in org.javaseis.io.Seisio.
package org.javaseis.properties;

public class AxisDefinition
{
	protected String label, domain, units;
	protected long length, logicalOrigin, logicalDelta;
	protected double physicalOrigin, physicalDelta;

	public AxisDefinition(String label, String domain, String units, long length, long logicalOrigin, long logicalDelta, double physicalOrigin, double physicalDelta)
	{
		this.label = label;
		this.domain = domain;
		this.units = units;
		this.length = length;
		this.logicalOrigin = logicalOrigin;
		this.logicalDelta = logicalDelta;
		this.physicalOrigin = physicalOrigin;
		this.physicalDelta = physicalDelta;
	}

	public String getLabelString() { return label; }
	public String getDomainString() { return domain; }
	public String getUnitsString() { return units; }
	public long getLength() { return length; }
	public long getLogicalOrigin() { return logicalOrigin; }
	public long getLogicalDelta() { return logicalDelta; }
	public double getPhysicalOrigin() { return physicalOrigin; }
	public double getPhysicalDelta() { return physicalDelta; }
}
