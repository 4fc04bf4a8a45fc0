/*
 * Keeps the inherited curve coordinates and an enabled flag. Only apply() sets the flag, from
 * hasData(), and reset() clears it, so editing the curve leaves isEnabled unchanged until apply is
 * called again.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

/** The project's outline polygon, in use once it has been applied. */
public class PolygonPaintable extends CurvePaintable
{
	protected boolean enabled;

	/** Puts the polygon as it now stands in use; a polygon without an area switches it off. */
	public void apply()
	{
		enabled = hasData();
	}

	public boolean isEnabled() { return enabled; }

	/** Forgets the polygon and switches it off. */
	public void reset()
	{
		x = y = null;
		enabled = false;
	}
}
