/*
 * Keeps an observer list per instance: each listener is added once, and broadcast calls them in
 * the order added with the sender and data as given.
 */
package com.SoldeBex.Shared;

import java.util.concurrent.CopyOnWriteArrayList;

// Passes a change of one object (the sender) on to every listener added to it.
public class GenericObjectListener {

	public interface Listener {
		void handleGenericObjectListener(Object sender, Object data);
	}

	/**
	 * Copy-on-write lets a listener add listeners during a broadcast, while the loop in progress
	 * keeps its earlier snapshot.
	 */
	protected final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<Listener>();

	public void addListener(Listener listener)
	{
		if (listener != null && !listeners.contains(listener)) listeners.add(listener);
	}

	public void broadcast(Object sender, Object data)
	{
		for (Listener listener : listeners) {
			// A failing listener is reported to ExceptionMonitor, and the rest still run.
			try { listener.handleGenericObjectListener(sender, data); }
			catch (Exception e) { ExceptionMonitor.add(e); }
		}
	}
}
