/*
 * Shows one station's gather at a time: setSeismicLine sets the slider range to the line's
 * stations and draws the current one, and each finished slider move draws the newly chosen one.
 * The raw gather is written into the shared holder's ensemble, while a copy is what the sequence
 * processes and what is drawn, so panels reading the holder see the unprocessed gather. An
 * exception is logged and leaves the canvas as far as it got.
 */
package com.BrasaLin.Windows.LWRS;

import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Windows.Java2D.ChartStyle;
import com.BrasaLin.Windows.Java2D.MapPanel;
import com.BrasaLin.Windows.Java2D.Paintables.EnsemblePaintable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The gather of one station of a seismic line, chosen with a slider, run through the processing sequence
 * and shown as traces. The gather read is kept in the holder the view panels share.
 */
public class GatherPanel extends JPanel implements ChangeListener
{
	protected SemblancePanel.EnsembleHolder holder;
	protected EnsembleWorker_Sequence sequence;
	protected SeismicLine line;
	protected JSlider stationSlider = new JSlider(0, 0, 0);
	protected EnsemblePaintable traces = new EnsemblePaintable();
	protected MapPanel map = new MapPanel(false);

	public GatherPanel(SemblancePanel.EnsembleHolder holder, String title, EnsembleWorker_Sequence sequence)
	{
		super(new BorderLayout());
		this.holder = holder;
		this.sequence = sequence;
		if (title != null) map.setTitle(title);
		add(map, BorderLayout.CENTER);
		add(stationSlider, BorderLayout.SOUTH);
		stationSlider.addChangeListener(this);
		map.getCanvas().getStyle().setMapStyle(ChartStyle.MapStyle.Inverted);
	}

	public void setSeismicLine(SeismicLine line)
	{
		this.line = line;
		// A line of 40 points gives a slider range of 0 to 39; a null or empty line gives 0 to 0.
		stationSlider.setMaximum(line == null ? 0 : Math.max(0, line.getPointCount() - 1));
		showStation(stationSlider.getValue());
	}

	/** Reads the station's gather into the holder and shows it processed. */
	protected void showStation(int index)
	{
		try
		{
			map.getCanvas().clear();
			// An index past the line's points leaves only an empty, reset canvas.
			if (line != null && index < line.getPointCount())
			{
				if (holder.ensemble == null) holder.ensemble = new Ensemble();
				line.loadTrace(index, holder.ensemble);
				Ensemble copy = new Ensemble();
				holder.ensemble.copyToOtherEnsemble(copy);
				traces.setEnsemble(sequence == null ? copy : sequence.work(copy));
				map.getCanvas().addPaintable(traces, 0);
			}
			map.getCanvas().reset();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	@Override
	public void stateChanged(ChangeEvent e)
	{
		// Events fired while the knob is still moving are skipped, so a gather is read once per
		// move rather than once per step.
		if (!stationSlider.getValueIsAdjusting()) showStation(stationSlider.getValue());
	}
}
