/*
 * Checks either a seismic line or the project's picks and reports the offenders in errorMessage as
 * a space-separated list. A given seismicLine takes precedence: each station is loaded into a
 * fresh Ensemble, optionally passed through sequenceWorker, and its traces are counted. Without
 * one but with a dataset, the PICK column of every trace-table row is compared with tertiaryLimit.
 * Both paths return false with failed set, so ActionRunner passes the list on.
 */
package com.BrasaLin.Action.QC;

import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.DelayTime.DelayTimeCalculator;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Stack.SemblanceParameters;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

/**
 * Quality control. Of a seismic line, when one is given: loads the records of every station, runs them through the
 * sequence worker when one is given, and fails naming the stations left without traces.
 * Otherwise of the picks (DelayTimeCalculator.PICK, ms) of the project's trace table: with tertiaryEnabled, fails
 * naming the trace rows whose pick is later than tertiaryLimit. The tolerance and slope ratio that QcParameterDialog
 * puts into the parameters go under keys that are hidden strings, so the check cannot read them.
 */
public class QcAction extends ActionBase
{
	/** The QC parameters; the same object as the base parameters. */
	public SemblanceParameters parameters = new SemblanceParameters();
	public SeismicLine seismicLine;
	public EnsembleWorker_Sequence sequenceWorker;
	public boolean tertiaryEnabled = false;
	public double tertiaryLimit = 150.0;

	public QcAction()
	{
		title = "QC";
		modifiesProject = false;
		// Field initializers run before this body, so the base field now refers to the same
		// SemblanceParameters and code reading ActionBase.parameters sees the QC values.
		super.parameters = parameters;
	}

	@Override
	public boolean execute(IProgressMonitor monitor)
	{
		try
		{
			if (seismicLine == null && RefractionContext.getInstance().getDataset() != null)
			{
				ITraceTable table = RefractionContext.getInstance().getDataset().traceTable();
				int pick = table.column_indexes(DelayTimeCalculator.PICK)[0];
				StringBuilder late = new StringBuilder();
				// tertiaryEnabled is tested per row, so with it false every row is still visited
				// and the check passes; with the limit 150 and picks 120, 180 and 90 the message
				// is "Picks failing QC: 1".
				for (long row = 0; row < table.rowCount(); row++)
					if (tertiaryEnabled && table.getFloat(row, pick) > tertiaryLimit) late.append(' ').append(row);
				if (late.length() == 0) return true;
				errorMessage = "Picks failing QC:" + late;
				failed = true;
				return false;
			}
			if (seismicLine == null)
			{
				errorMessage = "No seismic line or trace table to check";
				failed = true;
				return false;
			}
			StringBuilder bad = new StringBuilder();
			int n = seismicLine.getPointCount();
			for (int i = 0; i < n && !cancelled; i++)
			{
				Ensemble e = new Ensemble();
				seismicLine.loadTrace(i, e);
				if (sequenceWorker != null) e = sequenceWorker.work(e);
				// A worker that returns null counts as a station without traces.
				int count = e == null ? 0 : e.traceCount();
				if (count < 1) bad.append(' ').append(i);
				monitor.setPercentDone(100.0 * (i + 1) / n);
			}
			// On cancel, the stations found so far are dropped and only "Cancelled" is reported.
			if (cancelled || bad.length() > 0)
			{
				errorMessage = cancelled ? "Cancelled" : "Stations failing QC:" + bad;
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
