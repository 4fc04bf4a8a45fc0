/*
 * Holds one uphole point as public fields: its map coordinates and its near-surface speed, all set
 * by the constructor.
 */
package com.BrasaLin.Refraction.Uphole;

/** An uphole point: its location and the speed (m/s) of the near-surface layer there. */
public class UpholeLayer
{
	public double x, y, speed;

	public UpholeLayer(double x, double y, double speed)
	{
		this.x = x;
		this.y = y;
		this.speed = speed;
	}
}
