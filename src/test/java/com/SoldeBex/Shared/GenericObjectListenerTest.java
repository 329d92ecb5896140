/*
 * Checks that a broadcast reaches a listener once even when it was added twice, and that no
 * listener hears anything after removeAllListeners.
 */
package com.SoldeBex.Shared;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;

public class GenericObjectListenerTest {
	@Test
	public void broadcastsEachPairOnceToEachListener() {
		final ArrayList<Object> received = new ArrayList<Object>();
		GenericObjectListener.Listener listener = new GenericObjectListener.Listener() {
			@Override
			public void handleGenericObjectListener(Object object1, Object object2) {
				received.add(object1);
				received.add(object2);
			}
		};
		GenericObjectListener source = new GenericObjectListener();
		source.addListener(listener);
		// Added a second time; two received items, one pair, show it is called once per broadcast.
		source.addListener(listener);
		source.broadcast("column", 3);
		source.removeAllListeners();
		// After removeAllListeners, this pair reaches nobody.
		source.broadcast("ignored", 4);

		assertEquals(2, received.size());
		assertEquals("column", received.get(0));
		assertEquals(3, received.get(1));
	}
}
