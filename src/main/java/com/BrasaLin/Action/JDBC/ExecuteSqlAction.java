/*
 * Takes the statement from the first string parameter key and rejects a missing or blank one. It
 * passes the statement to executeUpdate on the project database and shows the statement and then
 * the returned row count on the monitor.
 */
package com.BrasaLin.Action.JDBC;

import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionContext;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

import java.util.ArrayList;

/**
 * Runs one SQL statement (the only string parameter, as DatabaseTableWidget puts it) on the project database.
 */
public class ExecuteSqlAction extends ActionBase
{
	public ExecuteSqlAction()
	{
		title = "SQL";
		bufferSize = 512;
	}

	@Override
	public boolean execute(IProgressMonitor monitor)
	{
		try
		{
			ArrayList<String> keys = parameters.string_keyList();
			// With several string parameters only the first key in string_keyList order counts;
			// with none, sql stays null and the run fails with "No SQL statement".
			String sql = keys.isEmpty() ? null : parameters.string_get(keys.get(0));
			if (sql == null || sql.trim().isEmpty())
			{
				errorMessage = "No SQL statement";
				failed = true;
				return false;
			}
			monitor.setMessage_Level2(sql);
			int rows = RefractionContext.getInstance().getDatabase().executeUpdate(sql);
			monitor.setMessage_Level2(rows + " rows");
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
