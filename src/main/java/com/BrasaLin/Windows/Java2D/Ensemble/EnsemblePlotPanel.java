/*
 * Builds a PlotCanvas over a shared ChartStyle and DataBuffer, then on each updatePlot recomputes
 * the data ranges automatically, pads them, pushes them into the axes with an inverted map style
 * and redraws.
 */
package com.BrasaLin.Windows.Java2D.Ensemble;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.ChartStyle;
import com.BrasaLin.Windows.Java2D.DataBuffer;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.PlotGrid;

public class EnsemblePlotPanel
{
	public PlotCanvas plot;

	public EnsemblePlotPanel(int plotW, int plotH)
	{
		try
		{
			// Clamps both sizes to 300..2000, so a requested 2500 becomes 2000 and 100 becomes
			// 300.
			plotW = Math.max(300,Math.min(plotW, 2000));
			plotH = Math.max(300, Math.min(plotH, 2000));

			axes.setPlotSize(plotW, plotH);

			plot = new PlotCanvas(axes, dataBuffer);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void updatePlot()
	{
		try
		{
			plot.autoRange = true;
			plot.computeRanges();

			Range_Double xR = plot.getXRange();
			Range_Double yR = plot.getYRange();

			xR.addPercentBuffer(1.0);
			yR.addPercentBuffer(2.0);

			axes.setMapStyle(ChartStyle.MapStyle.Inverted);
			axes.setXRange(xR.rangeMin(), xR.rangeMax());
			axes.setYRange(yR.rangeMin(), yR.rangeMax());

			axes.updateScale();

			plot.redraw();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * These initializers run before the constructor body, so axes and dataBuffer already exist
	 * when the canvas is built.
	 */
	public ChartStyle axes = new ChartStyle();
	public PlotGrid grid = new PlotGrid();
	public DataBuffer dataBuffer = new DataBuffer(30);

}
