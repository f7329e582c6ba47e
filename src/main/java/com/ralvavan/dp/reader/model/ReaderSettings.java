/*
 * Holds one document's display settings, with defaults of zoom max 5, zoom allowed, default page
 * display, snap off, magazine type and no transition. Only the four setters named in Properties
 * notify listeners. The other seven setters store their value without an event.
 * PropertyChangeSupport sends nothing when the old and new values are equal, so setting a value
 * that is already there notifies no one.
 */
package com.ralvavan.dp.reader.model;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Display settings of one document, shared by the document and all its pages. ZOOMMAX, CANZOOM, PAGEDISPLAY
 * and SNAPACTIVATED changes fire events whose source is this object.
 */
public class ReaderSettings {

	public enum Properties { ZOOMMAX, CANZOOM, PAGEDISPLAY, SNAPACTIVATED }

	/**
	 * Built with this object as source. Event names are Properties.toString(), which is the
	 * constant's name, for example "ZOOMMAX".
	 */
	private final PropertyChangeSupport _changeSupport = new PropertyChangeSupport(this);

	private float _zoomMax = 5;
	private boolean _canZoom = true;
	private Constants.PageDisplay _pageDisplay = Constants.PageDisplay.PageDisplayDefault;
	private boolean _snapActivated;
	private Constants.AVEDocumentType _documentType = Constants.AVEDocumentType.AVEDocumentTypeMag;
	private PageTransition.TransitionType _transitionType = PageTransition.TransitionType.NONE;
	private boolean _displayGlassPan;
	/** In ms, 0 for no timed fade. */
	private int _glassPanTimeOut;
	/** 0 = pages stacked vertically in an article, 1 = side by side. */
	private int _pagingMode;
	private boolean _guidedNavigationActivated;
	private boolean _RMDetectorActivated;

	/**
	 * Registers for all four properties at once. A listener that cares about one setting should
	 * check PropertyChangeEvent.getPropertyName().
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		_changeSupport.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		_changeSupport.removePropertyChangeListener(listener);
	}

	public float getZoomMax() {
		return _zoomMax;
	}

	public void setZoomMax(float zoomMax) {
		float old = _zoomMax;
		_zoomMax = zoomMax;
		// The floats are boxed and compared with equals, so moving from 5 to 5 fires nothing,
		// while moving from 5 to 3 fires with old 5.0 and new 3.0.
		_changeSupport.firePropertyChange(Properties.ZOOMMAX.toString(), old, zoomMax);
	}

	public boolean canZoom() {
		return _canZoom;
	}

	public void setCanZoom(boolean canZoom) {
		boolean old = _canZoom;
		_canZoom = canZoom;
		// Uses the boolean overload, which fires only when the new flag differs from the old one.
		_changeSupport.firePropertyChange(Properties.CANZOOM.toString(), old, canZoom);
	}

	public Constants.PageDisplay getPageDisplay() {
		return _pageDisplay;
	}

	public void setPageDisplay(Constants.PageDisplay pageDisplay) {
		Constants.PageDisplay old = _pageDisplay;
		_pageDisplay = pageDisplay;
		// The old and new values in the event are the enum constants themselves. Setting the same
		// constant again sends no event.
		_changeSupport.firePropertyChange(Properties.PAGEDISPLAY.toString(), old, pageDisplay);
	}

	public boolean isSnapActivated() {
		return _snapActivated;
	}

	public void setSnapActivated(boolean snapActivated) {
		boolean old = _snapActivated;
		_snapActivated = snapActivated;
		_changeSupport.firePropertyChange(Properties.SNAPACTIVATED.toString(), old, snapActivated);
	}

	public Constants.AVEDocumentType getDocumentType() {
		return _documentType;
	}

	public void setDocumentType(Constants.AVEDocumentType documentType) {
		// Stored without an event, so listeners learn nothing of type changes.
		_documentType = documentType;
	}

	public PageTransition.TransitionType getTransitionType() {
		return _transitionType;
	}

	public void setTransitionType(PageTransition.TransitionType transitionType) {
		_transitionType = transitionType;
	}

	public boolean displayGlassPan() {
		return _displayGlassPan;
	}

	public void setDisplayGlassPan(boolean displayGlassPan) {
		_displayGlassPan = displayGlassPan;
	}

	public int getGlassPanTimeOut() {
		return _glassPanTimeOut;
	}

	public void setGlassPanTimeOut(int glassPanTimeOut) {
		_glassPanTimeOut = glassPanTimeOut;
	}

	public int getPagingMode() {
		return _pagingMode;
	}

	public void setPagingMode(int pagingMode) {
		_pagingMode = pagingMode;
	}

	public boolean isGuidedNavigationActivated() {
		return _guidedNavigationActivated;
	}

	public void setGuidedNavigationActivated(boolean guidedNavigationActivated) {
		_guidedNavigationActivated = guidedNavigationActivated;
	}

	public boolean isRMDetectorActivated() {
		return _RMDetectorActivated;
	}

	public void setRMDetectorActivated(boolean RMDetectorActivated) {
		_RMDetectorActivated = RMDetectorActivated;
	}
}
