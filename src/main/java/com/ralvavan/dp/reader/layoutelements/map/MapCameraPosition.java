/*
 * Immutable snapshot of a map camera that can be serialized, so it can travel between activities
 * as an intent extra. Values are stored exactly as given, without range checks.
 */
package com.ralvavan.dp.reader.layoutelements.map;

import com.ralvavan.dp.reader.model.layoutelements.map.LEMapDescription;

import java.io.Serializable;

/**
 * Camera of a map: centre, zoom and map type.
 */
public class MapCameraPosition implements Serializable {

	/**
	 * Kept fixed so serialized instances stay readable while the fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;

	private final double _lat;
	private final double _lng;
	private final float _zoom;
	private final LEMapDescription.LEMapType _mapType;

	public MapCameraPosition(double lat, double lng, float zoom, LEMapDescription.LEMapType mapType) {
		_lat = lat;
		_lng = lng;
		_zoom = zoom;
		_mapType = mapType;
	}

	public double getLat() {
		return _lat;
	}

	public double getLng() {
		return _lng;
	}

	public float getZoom() {
		return _zoom;
	}

	public LEMapDescription.LEMapType getMapType() {
		return _mapType;
	}
}
