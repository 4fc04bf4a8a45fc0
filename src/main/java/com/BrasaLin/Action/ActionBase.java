/*
 * Base of the program's long jobs: a subclass overrides execute and reads its inputs from
 * parameters or its own public fields. ActionRunner resets the status fields, runs initialize and
 * then execute, and afterwards reads failed and errorMessage.
 */
package com.BrasaLin.Action;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

/**
 * A long job of the program. Callers fill {@link #parameters} (or the public fields of the action),
 * then an {@link ActionRunner} calls {@link #initialize()} and {@link #execute(IProgressMonitor)}.
 * A failing action returns false and leaves {@link #failed} and {@link #errorMessage} set.
 */
public abstract class ActionBase
{
	/** Name shown while the action runs. */
	public String title = "";
	public boolean enabled = true;
	public boolean modifiesProject = true;
	public boolean refreshOnFinish = false;
	public boolean CLEAR_IN_PREVIEW = false;
	public int bufferSize = 0;

	/** The inputs of the action. */
	public ParameterTree parameters = new ParameterTree();

	public String errorMessage = null;
	/**
	 * ActionRunner treats a run as failed when this is set, even if execute returned true.
	 */
	public boolean failed = false;
	/** Set by the runner to ask the action to stop. */
	public volatile boolean cancelled = false;
	public double percentDone = 0;

	/** Called by the runner before each run. */
	protected void initialize()
	{
	}

	/** Runs the job, reporting to the monitor; returns false on failure or cancel. */
	public abstract boolean execute(IProgressMonitor monitor);
}
