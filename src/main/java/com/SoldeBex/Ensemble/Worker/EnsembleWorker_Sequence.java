package com.SoldeBex.Ensemble.Worker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.GenericObjectListener;

import java.util.ArrayList;

/**
 * A chain of ensemble workers. work() passes an ensemble through the workers in order and stops
 * at the first worker that fails, with that worker's message. A change in any worker's settings
 * is passed on to the sequence's listeners with this sequence as sender.
 */
public class EnsembleWorker_Sequence implements GenericObjectListener.Listener
{
	public enum SequenceType
	{
		Interactive, Processing
	}

	public static class Status
	{
		/** A worker's settings or the list of workers changed. */
		public boolean changed;
		/** The change is complete; the result may be recomputed. */
		public boolean done;
	}

	public SequenceType sequenceType;
	public Status status = new Status();
	protected ArrayList<EnsembleWorker_Base> workers = new ArrayList<>();
	protected ArrayList<GenericObjectListener.Listener> listeners = new ArrayList<>();
	protected int selectedIndex = -1;

	public EnsembleWorker_Sequence(SequenceType type)
	{
		sequenceType = type;
	}

	public SequenceType getType()
	{
		return sequenceType;
	}

	public int size()
	{
		return workers.size();
	}

	public EnsembleWorker_Base worker(int index)
	{
		return workers.get(index);
	}

	public void add(EnsembleWorker_Base worker)
	{
		worker.sequence = this;
		worker.addListener(this);
		workers.add(worker);
		notifyListeners(true);
	}

	public void remove(int index)
	{
		workers.remove(index).listeners.remove(this);
		notifyListeners(true);
	}

	public int getSelectedIndex()
	{
		return selectedIndex;
	}

	public void setSelectedIndex(int index)
	{
		selectedIndex = index;
		notifyListeners(false);
	}

	/** Runs the ensemble through every worker; returns the output of the last one. */
	public Ensemble work(Ensemble ensemble) throws Exception
	{
		for (EnsembleWorker_Base worker : workers)
		{
			worker.performWork(ensemble);
			ensemble = worker.output(0);
		}
		return ensemble;
	}

	public void getParametersFromWidgets()
	{
		for (EnsembleWorker_Base worker : workers)
			worker.getParametersFromWidget();
	}

	public void addListener(GenericObjectListener.Listener listener)
	{
		listeners.add(listener);
	}

	public void removeListener(GenericObjectListener.Listener listener)
	{
		listeners.remove(listener);
	}

	@Override
	public void handleGenericObjectListener(Object sender, Object data)
	{
		notifyListeners(true);
	}

	protected void notifyListeners(boolean changed)
	{
		status.changed = changed;
		status.done = changed;
		for (GenericObjectListener.Listener listener : new ArrayList<>(listeners))
			listener.handleGenericObjectListener(this, null);
	}
}
