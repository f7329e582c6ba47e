package com.ralvavan.events;

/**
 * Event with four arguments, see {@link DispatchEvent}.
 */
public abstract class DispatchEvent4<L, A, B, C, D> {

	final Class<L> _listenerClass;

	public DispatchEvent4(Class<L> listenerClass) {
		_listenerClass = listenerClass;
	}

	public abstract void dispatch(L listener, A a, B b, C c, D d);
}
