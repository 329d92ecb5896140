/*
 * Checks that the shared messenger delivers each broadcast to every listener but the sender, once
 * per listener even if it was added twice. Recorder keeps each message, sender and info as a
 * triple so the test can check what arrived and in what order.
 */
package com.SoldeBex.Shared;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;

public class MessengerTest {
	static class Recorder implements Messenger.Listener {
		ArrayList<Object[]> received = new ArrayList<Object[]>();

		@Override
		public void handleMessenger(Messenger.Message message, Object sender, Object info) {
			received.add(new Object[] { message, sender, info });
		}
	}

	@Test
	public void broadcastsReachEveryListenerButTheSender() {
		Recorder sender = new Recorder();
		Recorder receiver = new Recorder();
		Messenger.singleton().addListener(sender);
		Messenger.singleton().addListener(receiver);
		// The duplicate registration does not cause a second delivery; the receiver gets two
		// messages, not four.
		Messenger.singleton().addListener(receiver);

		Messenger.broadcast(Messenger.Message.PicksChanged, sender, "picks");
		Messenger.broadcastBin3DSelected(sender, 12, 40);

		// The sender is itself a listener, yet it hears neither broadcast.
		assertEquals(0, sender.received.size());
		assertEquals(2, receiver.received.size());
		assertArrayEquals(new Object[] { Messenger.Message.PicksChanged, sender, "picks" }, receiver.received.get(0));
		// The bin selection arrives with its two indices as an int array in the info slot.
		assertArrayEquals(new int[] { 12, 40 }, (int[]) receiver.received.get(1)[2]);
	}
}
