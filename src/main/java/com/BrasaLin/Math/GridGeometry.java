/*
 * Holds the origin, direction and bin spacing shared by the line transforms; clone gives an
 * independent copy, which is enough because every field is a primitive.
 */
package com.BrasaLin.Math;

/** A 2-D line of bins: origin, direction (radians from the x axis) and bin size. */
public class GridGeometry implements Cloneable
{
	/**
	 * A new line starts at (0, 0) along the x axis with bins 25 units apart.
	 */
	protected double originX, originY, angle, binSize = 25.0;

	public double originX() { return originX; }
	public double originY() { return originY; }
	public double angle() { return angle; }
	public double binSize() { return binSize; }

	public void setOrigin(double x, double y) { originX = x; originY = y; }
	public void setAngle(double angle) { this.angle = angle; }
	public void setBinSize(double size) { binSize = size; }

	@Override
	public GridGeometry clone()
	{
		try { return (GridGeometry) super.clone(); }
		catch (CloneNotSupportedException e) { throw new RuntimeException(e); }
	}
}
