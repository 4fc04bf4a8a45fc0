/*
 * Listens to both the Segy and the dictionary, and rebuilds the whole table on any event from
 * either, reading traces from the start of the file.
 */
package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

//	The trace headers of the first traces of a SEG-Y file as the dictionary reads them:
//	a row an entry, a column a trace.
public class SegyHeaderPanel extends JPanel implements GenericObjectListener.Listener
{
	protected Segy				segy;
	protected Segy_Dictionary	dictionary;
	protected JTable			table	= new JTable();

	public SegyHeaderPanel(Segy segy, Segy_Dictionary dictionary)
	{
		super(new BorderLayout());
		// The dictionary is stored before setSegy is called, because setSegy refreshes at once and
		// refresh uses it.
		this.dictionary = dictionary;
		add(new JScrollPane(table), BorderLayout.CENTER);
		dictionary.getListenerController().addListener(this);
		setSegy(segy);
	}

	public void setSegy(Segy s)
	{
		segy = s;
		// Events from a Segy set earlier fail the source check in handleGenericObjectListener and
		// are ignored.
		segy.getListenerController().addListener(this);
		refresh();
	}

	public void handleGenericObjectListener(Object source, Object info)
	{
		if ((source == segy) || (source == dictionary)) refresh();
	}

	protected void refresh()
	{
		try
		{
			DefaultTableModel model = new DefaultTableModel();
			// A Segy without a valid file gets an empty model, which clears the old headers.
			if (segy.isFileOK())
			{
				Ensemble ensemble = new Ensemble();
				// The dictionary is attached to the Segy on every refresh, so the headers decode
				// by its current entries.
				segy.setSegyDictionary(dictionary);
				segy.populateEnsemble(ensemble, 0, 10, true, false);
				EnsembleHeaderDictionary d = ensemble.dictionary();
				// The first column holds entry names; the trace columns are numbered from 1.
				model.addColumn("");
				for (int t = 0; t < ensemble.traceCount(); t++)
					model.addColumn(Integer.toString(t + 1));
				for (int i = 0; i < d.size(); i++)
				{
					Object[] row = new Object[ensemble.traceCount() + 1];
					row[0] = d.getEntry(i).name;
					for (int t = 0; t < ensemble.traceCount(); t++)
						row[t + 1] = ensemble.trace(t).header().getDouble(d.getEntry(i).index);
					model.addRow(row);
				}
			}
			table.setModel(model);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
