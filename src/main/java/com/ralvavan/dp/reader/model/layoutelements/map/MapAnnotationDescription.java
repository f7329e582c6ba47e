/*
 * Describes one map pin as mutable properties: a MapLatLng location (null until set), a title, a
 * subtitle, a pin color and a callout flag.
 */
package com.ralvavan.dp.reader.model.layoutelements.map;

import java.io.Serializable;

/**
 * A pin on a map; only pins with a callout are shown.
 */
public class MapAnnotationDescription implements Serializable {

	private static final long serialVersionUID = 1L;

	public enum MapPinColor { RED, GREEN, VIOLET }

	/**
	 * False by default, so a new pin stays hidden until setCallOutShowed(true).
	 */
	private boolean _callOutShowed;
	private LEMapDescription.MapLatLng _latLng;
	private String _title;
	private String _subTitle;
	/**
	 * RED is only the initial value; setPinColor stores null as given.
	 */
	private MapPinColor _pinColor = MapPinColor.RED;

	public boolean isCallOutShowed() {
		return _callOutShowed;
	}

	public void setCallOutShowed(boolean callOutShowed) {
		_callOutShowed = callOutShowed;
	}

	public LEMapDescription.MapLatLng getLatLng() {
		return _latLng;
	}

	public void setLatLng(LEMapDescription.MapLatLng latLng) {
		_latLng = latLng;
	}

	public String getTitle() {
		return _title;
	}

	public void setTitle(String title) {
		_title = title;
	}

	public String getSubTitle() {
		return _subTitle;
	}

	public void setSubTitle(String subTitle) {
		_subTitle = subTitle;
	}

	public MapPinColor getPinColor() {
		return _pinColor;
	}

	public void setPinColor(MapPinColor pinColor) {
		_pinColor = pinColor;
	}
}
