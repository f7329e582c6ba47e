/*
 * Describes a map element as mutable settings with defaults. These are a standard map type, a
 * start at latitude 0 and longitude 0 with zoom 1, zoom and pan enabled, no annotations, and a
 * toolbar listing every LEMapItems value. MapPosition and MapLatLng are immutable values set once
 * in their constructors, and annotations use MapLatLng for their points. The three image buttons
 * stay null until set.
 */
package com.ralvavan.dp.reader.model.layoutelements.map;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A map with a start position, annotations and a toolbar.
 */
public class LEMapDescription extends LayoutElementDescription {

	private static final long serialVersionUID = 1009356203L;

	public enum LEMapType { STANDARD, SATELLITE, HYBRID, TERRAIN }

	/**
	 * LEMapItems repeats the four LEMapType names next to two navigation entries. They are
	 * distinct enum types, and nothing here maps one to the other.
	 */
	public enum LEMapItems { GEOLOCALISATION, GO_TO_ORIGIN, STANDARD, SATELLITE, HYBRID, TERRAIN }

	private LEMapType _mapType = LEMapType.STANDARD;
	private MapPosition _startPosition = new MapPosition(new MapLatLng(0, 0), 1);
	private boolean _zoomEnabled = true;
	private boolean _panEnabled = true;
	/**
	 * There is no setter, so annotations are added through the live list returned by
	 * getAnnotations.
	 */
	private List<MapAnnotationDescription> _annotations = new ArrayList<MapAnnotationDescription>();
	/**
	 * Copied into a new ArrayList because Arrays.asList returns a fixed-size list. The copy lets
	 * callers add or remove items through getToolBarItems, and the order follows the enum
	 * declaration.
	 */
	private List<LEMapItems> _toolBarItems = new ArrayList<LEMapItems>(Arrays.asList(LEMapItems.values()));
	private LEImageDescription _toolBarImageButton;
	private LEImageDescription _imageButtonFullScreen;
	private LEImageDescription _imageButtonQuitFullScreen;

	public LEMapType getMapType() {
		return _mapType;
	}

	public void setMapType(LEMapType mapType) {
		_mapType = mapType;
	}

	public MapPosition getStartPosition() {
		return _startPosition;
	}

	public void setStartPosition(MapPosition startPosition) {
		_startPosition = startPosition;
	}

	public boolean isZoomEnabled() {
		return _zoomEnabled;
	}

	public void setZoomEnabled(boolean zoomEnabled) {
		_zoomEnabled = zoomEnabled;
	}

	public boolean isPanEnabled() {
		return _panEnabled;
	}

	public void setPanEnabled(boolean panEnabled) {
		_panEnabled = panEnabled;
	}

	public List<MapAnnotationDescription> getAnnotations() {
		return _annotations;
	}

	/**
	 * Never empty: all items by default.
	 */
	public List<LEMapItems> getToolBarItems() {
		return _toolBarItems;
	}

	public void setToolBarItems(List<LEMapItems> toolBarItems) {
		// Stores the caller's list itself, not a copy, so later changes to that list show up here.
		_toolBarItems = toolBarItems;
	}

	public LEImageDescription getToolBarImageButton() {
		return _toolBarImageButton;
	}

	public void setToolBarImageButton(LEImageDescription toolBarImageButton) {
		_toolBarImageButton = toolBarImageButton;
	}

	public LEImageDescription getImageButtonFullScreen() {
		return _imageButtonFullScreen;
	}

	public void setImageButtonFullScreen(LEImageDescription imageButtonFullScreen) {
		_imageButtonFullScreen = imageButtonFullScreen;
	}

	public LEImageDescription getImageButtonQuitFullScreen() {
		return _imageButtonQuitFullScreen;
	}

	public void setImageButtonQuitFullScreen(LEImageDescription imageButtonQuitFullScreen) {
		_imageButtonQuitFullScreen = imageButtonQuitFullScreen;
	}

	/**
	 * A camera position: a point and a zoom level.
	 */
	public static class MapPosition implements Serializable {

		private static final long serialVersionUID = 1L;
		/**
		 * Both fields are final and set only in the constructor, so changing the start position
		 * means replacing the whole MapPosition through setStartPosition.
		 */
		private final MapLatLng _latLng;
		private final float _zoom;

		public MapPosition(MapLatLng latLng, float zoom) {
			_latLng = latLng;
			_zoom = zoom;
		}

		public MapLatLng getLatLng() {
			return _latLng;
		}

		public float getZoom() {
			return _zoom;
		}
	}

	/**
	 * A point in degrees.
	 */
	public static class MapLatLng implements Serializable {

		private static final long serialVersionUID = 1L;
		/**
		 * Plain final doubles; the constructor checks no range, so any value given is kept.
		 */
		private final double _latitude;
		private final double _longitude;

		public MapLatLng(double latitude, double longitude) {
			_latitude = latitude;
			_longitude = longitude;
		}

		public double getLatitude() {
			return _latitude;
		}

		public double getLongitude() {
			return _longitude;
		}
	}
}
