package com.ralvavan.dp.reader.model.gui;

/**
 * Base of the browse bar descriptions of a layout.
 */
public abstract class BrowseBarDescription {

	/** Keeps the bar on screen. */
	private boolean _alwaysVisible;

	public boolean isAlwaysVisible() {
		return _alwaysVisible;
	}

	public void setAlwaysVisible(boolean alwaysVisible) {
		_alwaysVisible = alwaysVisible;
	}
}
