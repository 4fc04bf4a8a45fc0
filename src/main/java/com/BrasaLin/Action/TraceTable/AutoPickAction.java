/*
 * Picks every trace-table row from a compressed seismic file found in the project folder. Records
 * are loaded 1000 at a time into one reused Ensemble and each trace is tested with the static pick
 * method. The table is saved and PicksChanged broadcast even after a cancel, so rows already
 * picked keep their new values.
 */
package com.BrasaLin.Action.TraceTable;

import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.DelayTime.DelayTimeCalculator;
import com.BrasaLin.Refraction.RefractionContext;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Seismic.CompressedSeismicFile;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

import java.io.File;

/**
 * Automatic first-break picking of every trace of the project. The samples of trace table row i are record i of
 * the project folder's compressed seismic file. The pick (ms) is the first sample where the energy of the window
 * after it exceeds the energy of the window before it by the trigger scale / 1000; the windows of the context's
 * setRange are in microseconds. Traces without such a sample get -1. The picks go into DelayTimeCalculator.PICK.
 */
public class AutoPickAction extends ActionBase
{
	public AutoPickAction()
	{
		title = "Automatic picking";
	}

	@Override
	public boolean execute(IProgressMonitor monitor)
	{
		try
		{
			RefractionContext context = RefractionContext.getInstance();
			ITraceTable table = context.getDataset() == null ? null : context.getDataset().traceTable();
			CompressedSeismicFile seismic = null;
			File[] files = new File(context.projectPath()).listFiles();
			// The first folder entry, in File.listFiles order, whose CompressedSeismicFile reports
			// a non-zero sample count is used; directories never get a file name.
			for (int i = 0; files != null && i < files.length && seismic == null; i++)
			{
				seismic = new CompressedSeismicFile();
				if (files[i].isFile()) seismic.setFileName(files[i].getPath());
				if (seismic.samplesPerTrace() == 0) seismic = null;
			}
			if (table == null || seismic == null)
			{
				errorMessage = "No traces to pick";
				failed = true;
				return false;
			}
			int column = table.column_exists(DelayTimeCalculator.PICK) ? table.column_indexOfColumn(DelayTimeCalculator.PICK) : table.column_append(DelayTimeCalculator.PICK, DataType.Float);
			double ratio = context.triggerScale / 1000.0, dt = seismic.sampleInterval();
			// Windows become sample counts of at least 1: windowBeforePick 20000 with dt 2 gives
			// 10, while 500 gives 0.25, which truncates to 0 and is raised to 1.
			int before = Math.max(1, (int)(context.windowBeforePick / 1000.0 / dt)), after = Math.max(1, (int)(context.windowAfterPick / 1000.0 / dt));
			long count = table.rowCount();
			float[] samples = new float[seismic.samplesPerTrace()];
			Ensemble ensemble = new Ensemble();
			for (long first = 0; first < count && !cancelled; first += 1000)
			{
				ensemble.clearTraces(false);
				for (long row = first; row < Math.min(count, first + 1000); row++) ensemble.addTrace();
				// Trace i of the batch is filled from record first + i, which is why its pick goes
				// to that table row.
				seismic.populateEnsembleWithData(ensemble, (int)first);
				for (int i = 0; i < ensemble.traceCount(); i++)
				{
					ensemble.trace(i).data().copyToArray(samples);
					int pick = pick(samples, before, after, ratio);
					table.putFloat(first + i, column, pick < 0 ? -1.0f : (float)(ensemble.trace(i).data().getFirstSampleCoord_WithShifts() + pick * dt));
				}
				// Set to the share of rows before this batch, so 2500 rows report 0, 40 and 80;
				// the runner sets 100 on success.
				monitor.setPercentDone(100.0 * first / count);
			}
			table.saveCurrentSection();
			Messenger.broadcast(Messenger.Message.PicksChanged, this, null);
			if (cancelled) { errorMessage = "Cancelled"; failed = true; }
			return !cancelled;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage();
			failed = true;
			return false;
		}
	}

	/** First sample whose energy after / energy before reaches ratio, -1 when none. */
	protected static int pick(float[] x, int before, int after, double ratio)
	{
		for (int j = before; j + after <= x.length; j++)
		{
			// The tiny start for eb keeps a silent stretch from firing: with both windows zero, 0
			// >= ratio * 1e-20 / before fails for any positive ratio.
			double eb = 1.0e-20, ea = 0;
			for (int k = j - before; k < j; k++) eb += x[k] * x[k];
			for (int k = j; k < j + after; k++) ea += x[k] * x[k];
			// Mean energies are compared: before 2, after 2, ratio 4 and samples 0.1, 0.1, 1, 1
			// give 1 >= 0.04 at j = 2. A trace shorter than before + after samples returns -1.
			if (ea / after >= ratio * eb / before) return j;
		}
		return -1;
	}
}
