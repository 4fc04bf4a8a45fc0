/*
 * Fills a scrolling list with the worker names that the shared synthetic worker reports for
 * processing sequences. The list is read once, at construction, and does not follow later changes.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.BrasaLin.Ensemble.Worker.SyntheticEnsembleWorker;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.BorderLayout;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

//	Lists the processing components (ensemble workers) that sequences can use.
public class ComponentWidget extends JPanel
{
	public ComponentWidget()
	{
		super(new BorderLayout());
		try
		{
			// If listing fails, the error goes to the exception monitor and the panel stays empty.
			add(new JScrollPane(new JList<String>(SyntheticEnsembleWorker.getInstance().listWorkers(true, EnsembleWorker_Sequence.SequenceType.Processing).toArray(new String[0]))), BorderLayout.CENTER);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
