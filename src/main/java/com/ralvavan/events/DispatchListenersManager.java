/*
 * Listeners register under an interface class, and each DispatchEvent carries the class it
 * targets. perform first takes a copy of the live listeners under the lock, then dispatches to
 * them outside it. A listener may therefore add or remove listeners during dispatch without
 * changing the loop in progress. A listener removed during dispatch still receives the current
 * event.
 */
package com.ralvavan.events;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Process-wide event bus keyed by listener interface. Listeners are held weakly, so one never removed
 * goes once collected; events are dispatched synchronously on the caller's thread.
 */
public class DispatchListenersManager {

	private static final DispatchListenersManager sInstance = new DispatchListenersManager();

	/**
	 * Weak references per listener type, in registration order; entries whose object was collected
	 * stay until listeners() prunes them.
	 */
	private final HashMap<Class<?>, List<WeakReference<Object>>> _listeners = new HashMap<Class<?>, List<WeakReference<Object>>>();

	public static DispatchListenersManager getInstance() {
		return sInstance;
	}

	public synchronized <L> void addListener(Class<L> type, L listener) {
		List<WeakReference<Object>> list = _listeners.get(type);
		if (list == null) {
			list = new ArrayList<WeakReference<Object>>();
			_listeners.put(type, list);
		}
		// Compares by identity, so adding the same object twice does nothing, while equal but
		// distinct objects are both kept.
		for (WeakReference<Object> ref : list) {
			if (ref.get() == listener) {
				return;
			}
		}
		list.add(new WeakReference<Object>(listener));
	}

	public synchronized <L> void removeListener(Class<L> type, L listener) {
		List<WeakReference<Object>> list = _listeners.get(type);
		if (list != null) {
			// Walks backwards so that removing index i does not shift entries still to be visited.
			for (int i = list.size() - 1; i >= 0; i--) {
				if (list.get(i).get() == listener) {
					list.remove(i);
				}
			}
		}
	}

	public <L> void perform(DispatchEvent<L> e) {
		for (L l : listeners(e._listenerClass)) {
			e.dispatch(l);
		}
	}

	public <L, A, B, C> void perform(DispatchEvent3<L, A, B, C> e, A a, B b, C c) {
		for (L l : listeners(e._listenerClass)) {
			e.dispatch(l, a, b, c);
		}
	}

	public <L, A, B, C, D> void perform(DispatchEvent4<L, A, B, C, D> e, A a, B b, C c, D d) {
		for (L l : listeners(e._listenerClass)) {
			e.dispatch(l, a, b, c, d);
		}
	}

	/** Live listeners of the type (a copy), dropping the collected ones. */
	private synchronized <L> List<L> listeners(Class<L> type) {
		List<L> res = new ArrayList<L>();
		List<WeakReference<Object>> list = _listeners.get(type);
		if (list != null) {
			// Walks backwards so removals keep the remaining indexes valid; add(0, ...) restores
			// registration order, e.g. refs [A, B] are visited B then A but yield [A, B].
			for (int i = list.size() - 1; i >= 0; i--) {
				Object o = list.get(i).get();
				if (o == null) {
					list.remove(i);
				} else {
					res.add(0, type.cast(o));
				}
			}
		}
		return res;
	}
}
