/*
 * Copies settings.sequenceType into the sequence, then drives an EnsembleIterator over the
 * RefractionContext with it. After each ensemble the iterator's message and percentage go to the
 * monitor. The sequence field must be set before the run, and the number of ensembles processed is
 * reported only on cancel.
 */
package com.BrasaLin.Action.Sequence;

import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.EnsembleIterator;
import com.BrasaLin.Refraction.RefractionContext;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

/**
 * Runs a worker sequence in processing: the first worker (an ensemble source) hands out the
 * ensembles and each one goes through the other workers (EnsembleIterator). The string parameter
 * SequenceDialog puts is passed on as the iterator's measurement.
 */
public class SequenceAction extends ActionBase
{
	public static class Settings
	{
		public EnsembleWorker_Sequence.SequenceType sequenceType = EnsembleWorker_Sequence.SequenceType.Processing;
	}

	public Settings settings = new Settings();
	public EnsembleWorker_Sequence sequence;

	public SequenceAction()
	{
		title = "Sequence";
		bufferSize = 512;
	}

	@Override
	public boolean execute(IProgressMonitor monitor)
	{
		try
		{
			// The type chosen in settings replaces whatever type the sequence already carried; it
			// is Processing unless changed.
			sequence.sequenceType = settings.sequenceType;
			String measurement = null;
			for (String key : parameters.string_keyList())
			{
				// Only the first string parameter in key order is kept; with none, the measurement
				// stays null.
				if (measurement == null) measurement = parameters.string_get(key);
			}
			EnsembleIterator iterator = new EnsembleIterator(RefractionContext.getInstance(), true, sequence, measurement);
			iterator.reset();
			long count = 0;
			// cancelled is read between ensembles, so a cancel takes effect only after the current
			// next() returns.
			while (iterator.hasNext() && !cancelled)
			{
				iterator.next();
				count++;
				monitor.setMessage_Level2(iterator.getMessageLevel2());
				monitor.setPercentDone(iterator.getPercentDone());
			}
			if (cancelled)
			{
				errorMessage = "Cancelled after " + count + " ensembles";
				failed = true;
				return false;
			}
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage();
			failed = true;
			return false;
		}
	}
}
