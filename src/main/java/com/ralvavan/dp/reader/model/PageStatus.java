package com.ralvavan.dp.reader.model;

import android.text.TextUtils;

/**
 * Resource and loading state of one page; the events' source is the page.
 */
public class PageStatus extends Status {

	public enum Properties { RESOURCESAVAILABLE, RESOURCESPROGRESS, NBLELOADED }

	private final Page _page;
	private boolean _resourcesAvailable;
	private int _resourcesProgress;
	private boolean _currentPage;
	private int _nbLELoaded;

	public PageStatus(Page owner) {
		super(owner);
		_page = owner;
	}

	/**
	 * True when the page's download part is on disk, always true for a page without part.
	 */
	public boolean isResourcesAvailable() {
		return _resourcesAvailable || TextUtils.isEmpty(_page.getResourceName());
	}

	public void setResourcesAvailable(boolean resourcesAvailable) {
		boolean old = isResourcesAvailable();
		_resourcesAvailable = resourcesAvailable;
		fire(Properties.RESOURCESAVAILABLE, old, isResourcesAvailable());
	}

	public int getResourcesProgress() {
		return _resourcesProgress;
	}

	/** @param resourcesProgress a percentage */
	public void setResourcesProgress(int resourcesProgress) {
		int old = _resourcesProgress;
		_resourcesProgress = resourcesProgress;
		fire(Properties.RESOURCESPROGRESS, old, resourcesProgress);
	}

	public boolean isCurrentPage() {
		return _currentPage;
	}

	public void setCurrentPage(boolean currentPage) {
		_currentPage = currentPage;
	}

	/** The number of the page's elements in LoadState.Loaded. */
	public int getNbLELoaded() {
		return _nbLELoaded;
	}

	public void incrementNbLELoaded() {
		fire(Properties.NBLELOADED, _nbLELoaded, ++_nbLELoaded);
	}

	public void decrementNbLELoaded() {
		fire(Properties.NBLELOADED, _nbLELoaded, --_nbLELoaded);
	}
}
