/*
 * Re-solves the project's delay-time calculator on request and writes the result into the shot and
 * receiver tables.
 */
package com.BrasaLin.Refraction.DelayTime;

import com.BrasaLin.Refraction.RefractionContext;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;

/** Brings the project's delay times up to date on request. */
public class DelayTimeManager
{
	protected static DelayTimeManager instance;

	public static synchronized DelayTimeManager getInstance()
	{
		if (instance == null) instance = new DelayTimeManager();
		return instance;
	}

	/** Solves the delay times again from the gathered picks and writes them into the shot and receiver tables. */
	public void requestUpdate()
	{
		try
		{
			// The order is solve, then write the tables, then announce the changed columns. Any
			// exception is reported to ExceptionMonitor and skips the broadcast.
			DelayTimeCalculator calculator = RefractionContext.getDelayTimeCalculator();
			calculator.recalculate();
			calculator.update();
			Messenger.broadcast(Messenger.Message.ColumnsModified, this, null);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
