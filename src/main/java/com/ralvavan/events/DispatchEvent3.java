package com.ralvavan.events;

/**
 * Event with three arguments, see {@link DispatchEvent}.
 */
public abstract class DispatchEvent3<L, A, B, C> {

	final Class<L> _listenerClass;

	public DispatchEvent3(Class<L> listenerClass) {
		_listenerClass = listenerClass;
	}

	public abstract void dispatch(L listener, A a, B b, C c);
}
