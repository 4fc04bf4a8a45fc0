/*
 * Provides program-wide publish and subscribe through one eagerly made instance. Components add
 * themselves as listeners, and the static broadcast methods hand each Message with its sender and
 * data to every listener in the order added. The typed helpers fix the data shape for selection
 * messages: a boxed int id, an int array for a 3D bin, and null for a gather reload.
 */
package com.SoldeBex.Shared;

import java.util.concurrent.CopyOnWriteArrayList;

// Program-wide notices: a message with its sender and data goes to every registered listener.
public class Messenger {

	public enum Message {
		ColumnsModified, EikonalModelChanged, MoveoutTrendModified, PickColumnAdded, PicksChanged,
		ProfileSemblanceRecomputed, ProjectPolygonModified, ProjectVersionChanged, Rebinned,
		ReceiverGeometryChanged, ReceiverKilled, ShotGeometryChanged, ShotKilled, TomoVNSModelChanged,
		TraceTableReloaded, ShotSelected, ReceiverSelected, Bin2DSelected, Bin3DSelected, ReloadAllGathers
	}

	public interface Listener {
		void handleMessenger(Message msg, Object sender, Object data);
	}

	private static final Messenger instance = new Messenger();

	protected final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<Listener>();

	public static Messenger singleton() { return instance; }

	public void addListener(Listener listener)
	{
		// Null and duplicates are ignored, so a listener added twice still hears each message
		// once.
		if (listener != null && !listeners.contains(listener)) listeners.add(listener);
	}

	public static void broadcast(Message msg, Object sender, Object data)
	{
		// Iterates a snapshot, so listeners added during a broadcast hear only later messages.
		for (Listener listener : instance.listeners) {
			// An exception in one listener is reported and does not stop the others.
			try { listener.handleMessenger(msg, sender, data); }
			catch (Exception e) { ExceptionMonitor.add(e); }
		}
	}

	public static void broadcastShotSelected(Object sender, int shotId)         { broadcast(Message.ShotSelected, sender, shotId); }
	public static void broadcastReceiverSelected(Object sender, int receiverId) { broadcast(Message.ReceiverSelected, sender, receiverId); }
	public static void broadcastBin2DSelected(Object sender, int bin)           { broadcast(Message.Bin2DSelected, sender, bin); }
	public static void broadcastBin3DSelected(Object sender, int inline, int crossline)
	{
		// Listeners find inline at index 0 and crossline at index 1.
		broadcast(Message.Bin3DSelected, sender, new int[] { inline, crossline });
	}
	public static void broadcastReloadAllGathers(Object sender)                 { broadcast(Message.ReloadAllGathers, sender, null); }
}
