/*
 * Plots each trace of an ensemble as a 5-pixel square at the world position read from two header
 * fields, which header() finds by name in the ensemble's dictionary. The pick-plane caption is
 * drawn first and on its own, so it shows even when the overlay is hidden or no ensemble is set.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.BrasaLin.Windows.Java2D.ChartStyle;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * The traces of the current ensemble on the map, at their xField/yField header values: grey, or red when
 * highlighted; the trace numbered markerVid of the ensemble numbered markerId (-9999: none) is circled, and the
 * name of the pick plane is written in the corner when pickPlaneVisible.
 */
public class OverlayPaintable implements Paintable
{
	public Ensemble ensemble;
	public boolean highlighted, overlayVisible = true, pickPlaneVisible;
	public int markerId = -9999, markerVid = -9999;
	public PickPlaneEnum pickPlane;
	public String xField, yField;

	/**
	 * Searches the entries by name and returns the entry's own index field, not the loop position.
	 * A null or unknown name gives -1, and then paint draws no traces.
	 */
	protected static int header(EnsembleHeaderDictionary d, String name)
	{
		for (int i = 0; name != null && i < d.size(); i++)
			if (name.equals(d.getEntry(i).name)) return d.getEntry(i).index;
		return -1;
	}

	@Override
	public void paint(Graphics2D g, PlotCanvas canvas, int mode)
	{
		ChartStyle s = canvas.getStyle();
		if (pickPlaneVisible && pickPlane != null)
		{
			g.setColor(Color.BLACK);
			g.drawString(pickPlane.Description == null ? pickPlane.name() : pickPlane.Description, 4, 14);
		}
		if (!overlayVisible || ensemble == null) return;
		int hx = header(ensemble.dictionary(), xField), hy = header(ensemble.dictionary(), yField);
		if (hx < 0 || hy < 0) return;
		g.setColor(highlighted ? Color.RED : Color.GRAY);
		for (int i = 0; i < ensemble.traceCount(); i++)
		{
			int px = (int) Math.round(s.toScreenX(ensemble.trace(i).header().getDouble(hx)));
			int py = (int) Math.round(s.toScreenY(ensemble.trace(i).header().getDouble(hy)));
			g.fillRect(px - 2, py - 2, 5, 5);
			// The circle depends only on markerId being set and on the loop index equalling
			// markerVid. The 5-pixel square at px-2 and the 13-pixel circle at px-6 share their
			// centre at px.
			if (markerId != -9999 && i == markerVid)
				g.drawOval(px - 6, py - 6, 13, 13);
		}
	}
}
