package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;

/**
 * Holds the delay-time calculator of the open project (a new one, with the project's delay-time data,
 * whenever another project opens) and brings its results up to date on request.
 */
public class DelayTimeManager implements Messenger.Listener
{
	protected static DelayTimeManager instance;

	public DelayTimeCalculator calculator = new DelayTimeCalculator();

	public static synchronized DelayTimeManager getInstance()
	{
		if (instance == null)
		{
			instance = new DelayTimeManager();
			Messenger.singleton().addListener(instance);
		}
		return instance;
	}

	@Override
	public void handleMessenger(Messenger.Message message, Object sender, Object data)
	{
		if (message != Messenger.Message.ProjectVersionChanged)
			return;
		try
		{
			calculator = new DelayTimeCalculator();
			calculator.restore();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Solves the delay times again from the gathered picks and writes them into the shot and receiver tables. */
	public void requestUpdate()
	{
		try
		{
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
