/*
 * Defines the common shape of an ensemble worker: settings in a parameter tree, an editor widget,
 * a work step and indexed outputs. Callers run a worker through performWork, which clears the
 * failure state, calls the subclass's work and turns a reported failure into an exception; the
 * result is then read through output. Source workers instead feed ensembles through prepareSource,
 * hasMoreEnsembles and nextEnsemble, which report nothing here until overridden. Listeners that
 * the owning sequence adds hear of setting changes through broadcast, and RunState keeps two
 * threads from working at once.
 */
package com.SoldeBex.Ensemble.Worker;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.GenericObjectListener;

import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JComponent;

/**
 * Base of the ensemble workers. A worker reads its settings from its parameter tree, processes
 * an ensemble in {@link #work(Ensemble)} and offers the result as output 0. On failure work()
 * sets {@link #success} to false and {@link #errorMessage} to the reason. A worker that is an
 * ensemble source produces the ensembles of a processing sequence itself.
 */
public abstract class EnsembleWorker_Base
{
	/** Keeps a worker from working on two threads at once. */
	public static class RunState
	{
		/**
		 * Thread currently working with the worker, or null when free; volatile so that the
		 * unsynchronized write in exit is seen by enter on another thread.
		 */
		protected volatile Thread owner;

		/** Returns true (and takes the worker) unless another thread is working with it. */
		public synchronized boolean enter()
		{
			Thread thread = Thread.currentThread();
			// The owning thread may enter again, so nested work on one thread is not refused; only
			// a different owner is turned away.
			boolean free = owner == null || owner == thread;
			if (free)
				owner = thread;
			return free;
		}

		public void exit(boolean nested)
		{
			// A nested exit keeps ownership so the outer call still holds the worker; only the
			// outermost exit frees it.
			if (!nested)
				owner = null;
		}

		public void exitWith(Object[] contexts)
		{
			owner = null;
		}
	}

	public static class WorkStatus
	{
		protected boolean canceled;
		protected boolean finished;

		public boolean isCanceled()
		{
			return canceled;
		}

		public void setFinished(boolean finished)
		{
			this.finished = finished;
		}
	}

	public static class RunOptions
	{
		public boolean filteringEnabled = true;
	}

	public static class WorkContext
	{
		public HashMap<String, Object> values = new HashMap<>();
	}

	public ParameterTree parameters = new ParameterTree();
	public String workerName;
	public String id;
	public String category;
	public String description;

	public boolean enabled = true;
	public boolean visible = true;
	public boolean configurable;
	public boolean isSource;
	public boolean isProcessor;
	public boolean streamMode;
	public boolean listening;
	public boolean optionFlag;
	public boolean shortcutEnabled;
	public boolean selected;
	public boolean requiresAllDuplicates;
	public boolean requiresInput = true;
	public boolean cacheOutput;
	public boolean autoRun;

	public boolean success = true;
	public String errorMessage;
	public boolean finished;
	public String outputPickName;
	public boolean outputsPick;

	/** The sequence the worker belongs to. */
	public EnsembleWorker_Sequence sequence;
	public RunState runState = new RunState();
	public WorkStatus workStatus = new WorkStatus();
	public RunOptions runOptions = new RunOptions();
	public WorkContext context = new WorkContext();
	/** Progress message of an ensemble source. */
	public String progressMessage;

	protected ArrayList<GenericObjectListener.Listener> listeners = new ArrayList<>();

	public abstract String uniqueID();

	public abstract boolean hasEditorWidget();

	public abstract JComponent editorWidget() throws Exception;

	/** Stores the editor's values in the parameter tree. */
	public abstract void getParametersFromWidget();

	public void reloadEditorWidgetFromParams()
	{
	}

	protected abstract void work(Ensemble ensemble) throws Exception;

	public abstract int outputCount();

	public abstract boolean outputValid(int index) throws Exception;

	public abstract String outputName(int index) throws Exception;

	public abstract Ensemble output(int index) throws Exception;

	/** Runs the worker on the ensemble; throws with the worker's message when it fails. */
	public void performWork(Ensemble ensemble) throws Exception
	{
		// Cleared first so that a failure left from an earlier run does not stop this one; work
		// sets them again only when it fails.
		success = true;
		errorMessage = null;
		work(ensemble);
		// The exception carries errorMessage as it is, so a worker that fails without setting a
		// message throws with a null message.
		if (!success)
			throw new Exception(errorMessage);
	}

	public ParameterTree parameterTree()
	{
		return parameters;
	}

	/** The trace-table column that takes the worker's result, if any. */
	public String getColumnName()
	{
		return null;
	}

	public boolean getIsRunningInGeoSpark()
	{
		return false;
	}

	/** The text the worker is listed under. */
	public String concat()
	{
		return workerName;
	}

	public boolean isEnsembleSource()
	{
		return isSource;
	}

	public boolean prepareSource()
	{
		return false;
	}

	public boolean hasMoreEnsembles()
	{
		return false;
	}

	public Ensemble nextEnsemble()
	{
		return null;
	}

	public double percentDone()
	{
		return 0.0;
	}

	/** Starts an ensemble source over. */
	public void resetInputWorker()
	{
		// The result of prepareSource is ignored here.
		prepareSource();
	}

	public void addListener(GenericObjectListener.Listener listener)
	{
		listeners.add(listener);
	}

	/** Tells the listeners (the sequence) that the worker's settings changed. */
	public void broadcast(Object sender, Object data)
	{
		// Iterates over a copy so that a listener may add or remove listeners while it is being
		// told.
		for (GenericObjectListener.Listener listener : new ArrayList<>(listeners))
			listener.handleGenericObjectListener(sender, data);
	}
}
