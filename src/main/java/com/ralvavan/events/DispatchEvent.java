package com.ralvavan.events;

/**
 * Event dispatched by {@link DispatchListenersManager} to the listeners registered under its class.
 */
public abstract class DispatchEvent<L> {

	final Class<L> _listenerClass;

	public DispatchEvent(Class<L> listenerClass) {
		_listenerClass = listenerClass;
	}

	public abstract void dispatch(L listener);
}
