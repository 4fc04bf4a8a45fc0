/*
 * Keeps a list of slots, each pairing an ensemble with the EnsemblePaintable that draws it and the
 * MapPanel cell that shows it, and rebuilds the whole grid from the slots on every redraw. Setters
 * that address a slot by index create it and any earlier slots on demand. Between beginUpdate and
 * endUpdate, redraw returns at once, so a batch of changes is drawn a single time at the end.
 */
package com.BrasaLin.Windows.Java2D.Ensemble;

import com.SoldeBex.Ensemble.Ensemble;
import com.BrasaLin.Windows.Java2D.ChartStyle;
import com.BrasaLin.Windows.Java2D.MapPanel;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.Paintables.EnsemblePaintable;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.JPanel;

/**
 * Gathers side by side in a grid of cells, one ensemble a cell, time downward, drawn with the options of an
 * {@link EnsembleOptionsWidget}. A cell shows its ensemble's selected trace with a red line; each cell can have
 * its own time range. Slots that hold no ensemble take no cell.
 */
public class EnsembleGraph extends JPanel
{
	/** Traces drawn: 0 as the options say, k > 0 every k-th trace. */
	public int mode;
	protected int rowCount, columnCount = 1;
	protected ArrayList<Slot> slots = new ArrayList<Slot>();
	protected EnsembleOptionsWidget options;
	protected boolean updating;

	protected static class Slot
	{
		Ensemble ensemble;
		EnsemblePaintable gather = new EnsemblePaintable();
		MapPanel cell = new MapPanel(false);
		/** Marked trace from 1, 0 none. */
		int selection;

		Slot()
		{
			cell.getCanvas().getStyle().setMapStyle(ChartStyle.MapStyle.Inverted);
		}
	}

	/** @param rows rows of cells at most */
	public EnsembleGraph(int rows)
	{
		super(new GridLayout(0, 1));
		rowCount = rows;
	}

	/**
	 * Grows the list with empty slots up to index: slot(3) on an empty graph adds four slots and
	 * returns the last.
	 */
	protected Slot slot(int index)
	{
		while (slots.size() <= index) slots.add(new Slot());
		return slots.get(index);
	}

	public void setColumnCount(int columns)
	{
		columnCount = Math.max(1, columns);
		redraw();
	}

	/** Marks trace number trace (from 1; 0 none) of the ensemble in the slot. */
	public void setSelection(int index, int trace)
	{
		slot(index).selection = trace;
	}

	public void setOptions(EnsembleOptionsWidget options)
	{
		this.options = options;
	}

	public void setEnsemble(int index, Ensemble ensemble)
	{
		slot(index).ensemble = ensemble;
		slot(index).gather.setEnsemble(ensemble);
	}

	/** Time range shown in the cell of the slot. */
	public void setEnsembleRange(int index, double min, double max)
	{
		slot(index).cell.getCanvas().getStyle().setYRange(min, max);
		redraw();
	}

	/** Holds back drawing until endUpdate. */
	public void beginUpdate()
	{
		updating = true;
	}

	public void endUpdate()
	{
		updating = false;
		redraw();
	}

	/** Blanks every cell until the next redraw. */
	public void clear()
	{
		for (Slot s : slots)
		{
			s.cell.getCanvas().clear();
			s.cell.getCanvas().redraw();
		}
	}

	/** Lays out a cell for each slot holding an ensemble and draws them. */
	public void redraw()
	{
		if (updating) return;
		removeAll();
		setLayout(new GridLayout(0, columnCount));
		int shown = 0;
		for (Slot s : slots)
		{
			// Slots past the limit are skipped, not broken out of. With 2 rows and 3 columns, the
			// seventh slot holding an ensemble and any later ones get no cell, and empty slots
			// never count toward the limit.
			if (s.ensemble == null || shown == rowCount * columnCount) continue;
			PlotCanvas canvas = s.cell.getCanvas();
			// A positive mode is written after the options, so it wins over any count or firstMode
			// the options set.
			if (options != null) options.applyTo(s.gather);
			if (mode > 0)
			{
				s.gather.firstMode = false;
				s.gather.count = mode;
			}
			canvas.clear();
			canvas.addPaintable(s.gather, 0);
			// selection counts from 1: selection 3 marks trace index 2, and 0 gives -1, which
			// draws no line. The red line sits at world x equal to that index.
			final int trace = s.selection - 1;
			if (trace >= 0 && trace < s.ensemble.traceCount())
				canvas.addPaintable((g, c, m) -> {
					Rectangle clip = g.getClipBounds();
					int x = (int) Math.round(c.getStyle().toScreenX(trace));
					g.setColor(Color.RED);
					g.drawLine(x, clip.y, x, clip.y + clip.height);
				}, 1);
			// Every cell keeps its top axis, but only the first cell in each grid row shows the
			// left axis.
			s.cell.setAxesVisible(true, shown % columnCount == 0);
			canvas.redraw();
			add(s.cell);
			shown++;
		}
		revalidate();
		repaint();
	}

	public void refresh()
	{
		revalidate();
		repaint();
	}
}
