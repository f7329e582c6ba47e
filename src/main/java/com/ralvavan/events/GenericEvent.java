package com.ralvavan.events;

/**
 * Listener of an event carrying a value.
 */
public interface GenericEvent<T> {

	void performed(Object sender, EventArgs<T> args);
}
