/*
 * Registers listeners by interface class in the DispatchListenersManager singleton and dispatches
 * two events to the Greeter class. A duplicate registration must not cause a second call, and the
 * listener registered under Other must not be reached. Calls are recorded as strings to check both
 * the order of delivery and the arguments passed.
 */
package com.ralvavan.events;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DispatchListenersManagerTest {

	public interface Greeter {
		void greet(String who, int times, char mark);
	}

	public interface Other {
		void other();
	}

	@Test
	public void eventsReachEachListenerOfTheirClassOnce() {
		final List<String> calls = new ArrayList<String>();
		Greeter a = (who, times, mark) -> calls.add("a " + who + times + mark);
		Greeter b = (who, times, mark) -> calls.add("b " + who + times + mark);
		DispatchListenersManager m = DispatchListenersManager.getInstance();
		m.addListener(Greeter.class, a);
		m.addListener(Greeter.class, b);
		// Adding a second time must not make a greet a twice per event.
		m.addListener(Greeter.class, a);
		m.addListener(Other.class, () -> calls.add("other"));

		// The event's class picks the listeners, and the trailing arguments are handed to dispatch
		// in order.
		m.perform(new DispatchEvent3<Greeter, String, Integer, Character>(Greeter.class) {
			@Override
			public void dispatch(Greeter l, String who, Integer times, Character mark) {
				l.greet(who, times, mark);
			}
		}, "x", 2, '!');
		m.perform(new DispatchEvent<Greeter>(Greeter.class) {
			@Override
			public void dispatch(Greeter l) {
				l.greet("y", 0, '.');
			}
		});

		// Listeners run in the order they were first added, and the Other listener is never
		// called.
		assertEquals(List.of("a x2!", "b x2!", "a y0.", "b y0."), calls);
	}
}
