/*
 * Fills the combo box with the line's data file names and redraws whenever the selection changes.
 * The ensemble shown is the chosen file loaded from the line's data folder or, with no line or no
 * selection, the gather in the shared holder. Processing runs on a copy rather than on the loaded
 * or held ensemble, and an exception is logged, leaving the canvas as far as it got.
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * One of the result files of a seismic line's data folder, chosen in a list, run through the processing
 * sequence and shown as traces; without a file it shows the gather in the shared holder.
 */
public class ViewPanel extends JPanel implements ActionListener
{
	protected SemblancePanel.EnsembleHolder holder;
	protected EnsembleWorker_Sequence sequence;
	protected SeismicLine line;
	protected JComboBox<String> fileCombo = new JComboBox<String>();
	protected EnsemblePaintable traces = new EnsemblePaintable();
	protected MapPanel map = new MapPanel(false);

	public ViewPanel(SemblancePanel.EnsembleHolder holder, String title, EnsembleWorker_Sequence sequence)
	{
		super(new BorderLayout());
		this.holder = holder;
		this.sequence = sequence;
		if (title != null) map.setTitle(title);
		add(map, BorderLayout.CENTER);
		add(fileCombo, BorderLayout.SOUTH);
		fileCombo.addActionListener(this);
		map.getCanvas().getStyle().setMapStyle(ChartStyle.MapStyle.Inverted);
	}

	public void setSeismicLine(SeismicLine line)
	{
		this.line = line;
		// The listener is detached while the list is emptied and refilled, so those changes do not
		// each start a reload; refresh runs once afterwards instead.
		fileCombo.removeActionListener(this);
		fileCombo.removeAllItems();
		if (line != null)
			for (String name : line.listDataFiles()) fileCombo.addItem(name);
		fileCombo.addActionListener(this);
		refresh();
	}

	protected void refresh()
	{
		try
		{
			map.getCanvas().clear();
			String name = (String) fileCombo.getSelectedItem();
			// An empty file list gives a null selection, so this falls back to the holder's
			// gather; if that is also null, the canvas stays empty.
			Ensemble shown = line != null && name != null ? line.loadFromDataDir(name) : holder.ensemble;
			if (shown != null)
			{
				Ensemble copy = new Ensemble();
				shown.copyToOtherEnsemble(copy);
				traces.setEnsemble(sequence == null ? copy : sequence.work(copy));
				map.getCanvas().addPaintable(traces, 0);
			}
			map.getCanvas().reset();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		refresh();
	}
}
