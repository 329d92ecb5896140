/*
 * Delivers typed messages to listeners held by one lazily created instance. Listeners register
 * with addListener, and broadcast hands each of them the message, the sender and a payload in
 * registration order, skipping the sender itself.
 */
package com.SoldeBex.Shared;

import java.util.ArrayList;

/**
 * Application-wide message bus: broadcasts a message with its sender and payload to every registered listener.
 */
public class Messenger {

	/** Receives the messages broadcast through the messenger. */
	public interface Listener {
		void handleMessenger(Message message, Object sender, Object info);
	}

	/** The kinds of message. */
	public enum Message {
		ColumnsModified, EikonalModelChanged, HvaComputed, MoveoutTrendModified, PickColumnAdded, PicksChanged,
		ProfileSemblanceRecomputed, ProjectPolygonModified, ProjectVersionChanged, Rebinned, ReceiverGeometryChanged,
		ReceiverKilled, ShotGeometryChanged, ShotKilled, TomoVNSModelChanged, TraceTableReloaded, UpdateBranchOptionChanged,
		ShotSelected, ReceiverSelected, Bin2DSelected, Bin3DSelected, ReloadAllGathers
	}

	private static Messenger instance;

	private final ArrayList<Listener> listeners = new ArrayList<Listener>();

	public static synchronized Messenger singleton() {
		if (instance == null)
			instance = new Messenger();
		return instance;
	}

	public synchronized void addListener(Listener aListener) {
		// Null and already registered listeners are ignored, so each listener gets a given
		// broadcast at most once.
		if (aListener != null && !listeners.contains(aListener))
			listeners.add(aListener);
	}

	public synchronized void removeListener(Listener aListener) {
		listeners.remove(aListener);
	}

	public static void broadcast(Message aMessage, Object aSender, Object aInfo) {
		ArrayList<Listener> copy;
		Messenger messenger = singleton();
		// Only the copy is taken under the lock, so listeners run unlocked and may add or remove
		// listeners during delivery without disturbing this loop.
		synchronized (messenger) {
			copy = new ArrayList<Listener>(messenger.listeners);
		}
		for (Listener listener : copy) {
			try {
				// Compared by identity: a sender that is also a listener does not receive its own
				// message.
				if (listener != aSender)
					listener.handleMessenger(aMessage, aSender, aInfo);
			} catch (Exception e) {
				// A failing listener is logged, and the rest still receive the message.
				ExceptionMonitor.add(e);
			}
		}
	}

	public static void broadcastShotSelected(Object aSender, int aShot) {
		broadcast(Message.ShotSelected, aSender, aShot);
	}

	public static void broadcastReceiverSelected(Object aSender, int aReceiver) {
		broadcast(Message.ReceiverSelected, aSender, aReceiver);
	}

	public static void broadcastBin2DSelected(Object aSender, int aBin) {
		broadcast(Message.Bin2DSelected, aSender, aBin);
	}

	public static void broadcastBin3DSelected(Object aSender, int aInline, int aCrossline) {
		// Both indices travel as one int array, inline first, so receivers read info as int[] and
		// not as a boxed Integer like the single-index messages.
		broadcast(Message.Bin3DSelected, aSender, new int[] { aInline, aCrossline });
	}

	public static void broadcastReloadAllGathers(Object aSender) {
		broadcast(Message.ReloadAllGathers, aSender, null);
	}
}
