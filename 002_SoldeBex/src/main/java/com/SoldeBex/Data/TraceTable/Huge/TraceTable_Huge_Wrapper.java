package com.SoldeBex.Data.TraceTable.Huge;

import com.SoldeBex.Data.TraceTable.ITraceTable_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;

//	Opens the trace table of a directory for reading and editing.
public class TraceTable_Huge_Wrapper implements ITraceTable_Wrapper
{
	protected TraceTable_Huge	table	= null;
	protected String			directory;

	public TraceTable_Huge_Wrapper(String dir)
	{
		directory = dir;
		recreateIndexers();
	}

	//	reads the table's definition again (after rows or columns were added by another writer)
	public void recreateIndexers()
	{
		try
		{
			table = new TraceTable_Huge(directory, null);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public ITraceTable traceTable()
	{
		return table;
	}

	//	adds a trace for each row whose column value lies in [min, max]
	public void populateEnsemble(Ensemble ensemble, String column, int min, int max) throws Exception
	{
		if (table != null) table.populateEnsemble(ensemble, column, min, max);
	}
}
