// Stand-in for org.javaseis.grid.GridDefinition (JavaSeis, not on a registry): a small replacement written
// from this program's calls; reads the dataset layout described in org.javaseis.io.Seisio.
package org.javaseis.grid;

import org.javaseis.properties.AxisDefinition;

//	The axes of a dataset: 0 samples, 1 traces, 2 frames, 3 volumes, 4 hypercubes.
public class GridDefinition
{
	protected AxisDefinition[] axes;

	public GridDefinition(AxisDefinition[] axes)
	{
		this.axes = axes;
	}

	public int getNumDimensions() { return axes.length; }
	public AxisDefinition getAxis(int i) { return axes[i]; }
	public long getNumSamplesPerTrace() { return axes[0].getLength(); }
	public long getNumTracesPerFrame() { return axes[1].getLength(); }
	public long getNumFramesPerVolume() { return axes[2].getLength(); }
	public long getNumVolumesPerHypercube() { return axes[3].getLength(); }
	public String getAxisLabelString(int i) { return axes[i].getLabelString(); }
	public String getAxisDomainString(int i) { return axes[i].getDomainString(); }
	public String getAxisUnitsString(int i) { return axes[i].getUnitsString(); }
	public long getAxisLength(int i) { return axes[i].getLength(); }
	public long getAxisLogicalOrigin(int i) { return axes[i].getLogicalOrigin(); }
	public long getAxisLogicalDelta(int i) { return axes[i].getLogicalDelta(); }
	public double getAxisPhysicalOrigin(int i) { return axes[i].getPhysicalOrigin(); }
	public double getAxisPhysicalDelta(int i) { return axes[i].getPhysicalDelta(); }
}
