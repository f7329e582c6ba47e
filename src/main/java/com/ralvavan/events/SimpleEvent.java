package com.ralvavan.events;

/**
 * Listener of an event without value.
 */
public interface SimpleEvent {

	void performed(Object sender);
}
