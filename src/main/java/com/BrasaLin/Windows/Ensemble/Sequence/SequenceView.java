/*
 * Editor of an EnsembleWorker_Sequence: a menu button adds workers, "-" removes the selected one,
 * and a split pane shows the list above the selected worker's editor. Every change in the sequence
 * reaches handleGenericObjectListener. It swaps in the editor widget when the selected worker
 * changes and saves the sequence once a data path is set. The layout is one file at dataPath
 * holding the worker class names under "workers", plus one parameter file per worker at
 * dataPath.i. setDataPath should be called on a new, empty sequence, because it adds the loaded
 * workers after any that are already there.
 */
package com.BrasaLin.Windows.Ensemble.Sequence;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * The editor of a sequence of ensemble workers: the worker menu adds a worker, the list selects
 * one, and the selected worker's editor widget is shown below. With a data path the sequence
 * (worker classes and their parameters) is kept in files at that path.
 */
public class SequenceView extends JPanel implements WorkerMenuButton.WorkerSelectionListener, GenericObjectListener.Listener, ActionListener
{
	/**
	 * Key of the list of worker class names in the main file, in sequence order.
	 */
	protected static final String WORKERS_KEY = "workers";

	protected EnsembleWorker_Sequence sequence;
	protected SequenceListView listView;
	protected JPanel editorPanel = new JPanel(new BorderLayout());
	protected JButton removeButton = new JButton("-");
	/**
	 * Worker whose editor is now shown; it is compared by identity to tell when the selection
	 * changed.
	 */
	protected EnsembleWorker_Base shownWorker;
	protected String dataPath;
	/**
	 * Set while setDataPath adds workers, so the notifications those adds cause never save a
	 * half-loaded sequence.
	 */
	protected boolean loading;

	public SequenceView(String title, EnsembleWorker_Sequence.SequenceType type)
	{
		this(title, new EnsembleWorker_Sequence(type));
	}

	/** The editor of that sequence. */
	public SequenceView(String title, EnsembleWorker_Sequence sequence)
	{
		super(new BorderLayout());
		this.sequence = sequence;
		setBorder(BorderFactory.createTitledBorder(title));
		listView = new SequenceListView(sequence);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttons.add(new WorkerMenuButton(sequence, true, this));
		buttons.add(removeButton);
		removeButton.addActionListener(this);
		add(buttons, BorderLayout.NORTH);
		add(new JSplitPane(JSplitPane.VERTICAL_SPLIT, listView, editorPanel), BorderLayout.CENTER);
		sequence.addListener(this);
	}

	public EnsembleWorker_Sequence getWorker()
	{
		return sequence;
	}

	/** Loads the sequence kept at the path, and keeps it there from now on if it loaded whole. */
	public void setDataPath(String path)
	{
		// The path is set before loading. If the main file cannot be read, the outer catch keeps
		// it set, and the next change writes new files there.
		dataPath = path;
		loading = true;
		try
		{
			ParameterTree tree = new ParameterTree();
			tree.read(path);
			ArrayList<String> names = tree.stringList_get(WORKERS_KEY);
			for (int i = 0; i < names.size(); i++)
			{
				try
				{
					// Each worker class needs a public no-argument constructor; its parameters are
					// then read from the file with its list index.
					EnsembleWorker_Base worker = (EnsembleWorker_Base) Class.forName(names.get(i)).getDeclaredConstructor().newInstance();
					worker.parameters.read(path + "." + i);
					sequence.add(worker);
				}
				catch (Exception e)
				{
					ExceptionMonitor.add(e);
					// One worker that fails to load turns saving off, so the incomplete sequence
					// never overwrites the files it came from; the remaining workers still load.
					dataPath = null;
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		loading = false;
	}

	protected void save()
	{
		ParameterTree tree = new ParameterTree();
		ArrayList<String> names = new ArrayList<>();
		for (int i = 0; i < sequence.size(); i++)
		{
			names.add(sequence.worker(i).getClass().getName());
			// The names list and the parameter files share index i, which is what setDataPath
			// depends on when it rebuilds the sequence.
			sequence.worker(i).parameters.save(dataPath + "." + i);
		}
		tree.stringList_put(WORKERS_KEY, names);
		tree.save(dataPath);
	}

	@Override
	public void onWorkerSelected(EnsembleWorker_Base worker)
	{
		sequence.add(worker);
		// Selecting the new last worker makes the listener show its editor.
		sequence.setSelectedIndex(sequence.size() - 1);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		int index = sequence.getSelectedIndex();
		// Nothing is removed when no worker is selected.
		if (index < 0 || index >= sequence.size())
			return;
		sequence.remove(index);
		// The next worker takes the removed one's place: removing index 2 of 3 leaves 2 and
		// selects 1, and removing the only worker selects -1.
		sequence.setSelectedIndex(Math.min(index, sequence.size() - 1));
	}

	/** Shows the selected worker's editor; keeps the sequence when it changed. */
	@Override
	public void handleGenericObjectListener(Object sender, Object data)
	{
		try
		{
			int index = sequence.getSelectedIndex();
			// An index outside the sequence counts as no selection, which empties the editor
			// panel.
			EnsembleWorker_Base worker = index >= 0 && index < sequence.size() ? sequence.worker(index) : null;
			if (worker != shownWorker)
			{
				shownWorker = worker;
				editorPanel.removeAll();
				// A worker with no editor widget leaves the panel empty.
				JComponent editor = worker != null && worker.hasEditorWidget() ? worker.editorWidget() : null;
				if (editor != null)
					editorPanel.add(editor, BorderLayout.CENTER);
				editorPanel.revalidate();
				editorPanel.repaint();
			}
			// Saves only when the sequence reports a change, a data path is set and no load is
			// running.
			if (sequence.status.changed && dataPath != null && !loading)
				save();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
