/*
 * Runs one action in the calling thread and acts as its progress monitor, passing each report on
 * to an optional outer monitor so an action can report even when none was given. execute clears
 * the action's status, runs initialize and then execute, and turns a false return, a set failed
 * flag or an exception into failed plus a non-null errorMessage.
 */
package com.BrasaLin.Action;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

/**
 * Runs an action in the calling thread: resets its state, calls initialize() and execute(), and passes
 * its progress on to a monitor. A failure (false, or an exception) leaves the action's failed flag and
 * error message set; without a monitor it goes to the ExceptionMonitor.
 */
public class ActionRunner implements IProgressMonitor
{
	protected IProgressMonitor monitor;

	public ActionRunner()
	{
	}

	public ActionRunner(IProgressMonitor monitor)
	{
		this.monitor = monitor;
	}

	public boolean execute(ActionBase action)
	{
		// Cleared so a reused action starts fresh; a cancel requested before this call is wiped
		// too.
		action.cancelled = false;
		action.failed = false;
		action.errorMessage = null;
		action.percentDone = 0;
		setMessage_Level1(action.title);
		setMessage_Level2("");
		setPercentDone(0);
		boolean ok;
		try
		{
			action.initialize();
			ok = action.execute(this);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			action.errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
			ok = false;
		}
		if (ok && !action.failed)
		{
			setPercentDone(100);
			return true;
		}
		action.failed = true;
		// A null message, e.g. from an action's own catch of an exception that has none, becomes
		// "Cancelled" if cancel was requested during the run, else "Failed".
		if (action.errorMessage == null)
		{
			action.errorMessage = action.cancelled ? "Cancelled" : "Failed";
		}
		if (monitor != null)
		{
			monitor.setMessage_Level2(action.errorMessage);
		}
		else
		{
			ExceptionMonitor.add(new Exception(action.title + ": " + action.errorMessage));
		}
		return false;
	}

	@Override
	public void setMessage_Level1(String message)
	{
		if (monitor != null)
		{
			monitor.setMessage_Level1(message);
		}
	}

	@Override
	public void setMessage_Level2(String message)
	{
		if (monitor != null)
		{
			monitor.setMessage_Level2(message);
		}
	}

	@Override
	public void setPercentDone(double percent)
	{
		if (monitor != null)
		{
			monitor.setPercentDone(percent);
		}
	}
}
