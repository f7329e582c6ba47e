package com.ralvavan.dp.reader.model;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeListenerProxy;
import java.beans.PropertyChangeSupport;

/**
 * Observable state; events are named after the subclass's Properties constants and fire on the caller's thread.
 */
public class Status {

	public enum LoadState { None, Loading, Loaded }

	protected final PropertyChangeSupport _changeSupport;
	private LoadState _state = LoadState.None;

	/**
	 * @param source the event source
	 */
	protected Status(Object source) {
		_changeSupport = new PropertyChangeSupport(source);
	}

	public void setState(LoadState state) {
		_state = state;
	}

	public void addPropertyChangeListener(String property, PropertyChangeListener listener) {
		_changeSupport.addPropertyChangeListener(property, listener);
	}

	public void removePropertyChangeListener(String property, PropertyChangeListener listener) {
		_changeSupport.removePropertyChangeListener(property, listener);
	}

	/**
	 * Removes the listener, including where it was registered under a property name.
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		_changeSupport.removePropertyChangeListener(listener);
		for (PropertyChangeListener l : _changeSupport.getPropertyChangeListeners()) {
			if (l instanceof PropertyChangeListenerProxy && ((PropertyChangeListenerProxy) l).getListener() == listener) {
				_changeSupport.removePropertyChangeListener(((PropertyChangeListenerProxy) l).getPropertyName(), listener);
			}
		}
	}

	protected void fire(Enum<?> property, Object oldValue, Object newValue) {
		_changeSupport.firePropertyChange(property.toString(), oldValue, newValue);
	}
}
