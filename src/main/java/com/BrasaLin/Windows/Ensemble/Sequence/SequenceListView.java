/*
 * Mirrors the workers of an EnsembleWorker_Sequence in a single-selection JList and keeps the
 * selection in step both ways. Every notification from the sequence rebuilds the list and selects
 * the sequence's selected index. A user selection goes back to sequence.setSelectedIndex. The
 * updating flag stops the rebuild's own selection events from being written back.
 */
package com.BrasaLin.Windows.Ensemble.Sequence;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.GenericObjectListener;

import java.awt.BorderLayout;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The list of the workers of a sequence; selecting a worker selects it in the sequence.
 */
public class SequenceListView extends JPanel implements GenericObjectListener.Listener, ListSelectionListener
{
	protected EnsembleWorker_Sequence sequence;
	protected DefaultListModel<EnsembleWorker_Base> model = new DefaultListModel<>();
	protected JList<EnsembleWorker_Base> list = new JList<>(model);
	/**
	 * True only inside refresh, while the model is cleared and refilled.
	 */
	protected boolean updating;

	public SequenceListView(EnsembleWorker_Sequence sequence)
	{
		super(new BorderLayout());
		this.sequence = sequence;
		list.setCellRenderer(new WorkerCellRenderer());
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.addListSelectionListener(this);
		add(new JScrollPane(list), BorderLayout.CENTER);
		// The view listens to the sequence before the first refresh, so later changes rebuild the
		// list too.
		sequence.addListener(this);
		refresh();
	}

	protected void refresh()
	{
		updating = true;
		model.clear();
		for (int i = 0; i < sequence.size(); i++)
			model.addElement(sequence.worker(i));
		// An index of -1 from the sequence clears the list selection.
		list.setSelectedIndex(sequence.getSelectedIndex());
		updating = false;
	}

	@Override
	public void handleGenericObjectListener(Object sender, Object data)
	{
		refresh();
	}

	@Override
	public void valueChanged(ListSelectionEvent e)
	{
		// Intermediate events during a drag are skipped. Clearing the list selection passes -1 on
		// to the sequence.
		if (!updating && !e.getValueIsAdjusting())
			sequence.setSelectedIndex(list.getSelectedIndex());
	}
}
