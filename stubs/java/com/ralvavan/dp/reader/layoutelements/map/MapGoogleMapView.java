/*
 * Keeps the camera in _lat, _lng and _zoom, which change only through moveCameraTo; that method
 * redraws and reports to the camera listener, so drags, animateCameraTo and goToMyLocation all
 * notify it. Location updates come in through LocationListener once setGeolocalisation has both
 * the request and a granted permission, and onDestroy turns them off.
 */
package com.ralvavan.dp.reader.layoutelements.map;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.ralvavan.dp.reader.model.layoutelements.map.LEMapDescription;
import com.ralvavan.dp.reader.model.layoutelements.map.MapAnnotationDescription;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Maps renderer (the maps SDK is not served here). It keeps the camera,
 * map type, markers and listeners, and draws them without tiles: a colour per map type, the
 * markers as pins with their title, and the user's location as a blue dot. A drag pans the
 * camera when scroll gestures are allowed. The projection is equirectangular, 256 px for the
 * world at zoom 0.
 */
public class MapGoogleMapView extends View implements Map, LocationListener {

	private static class Marker {
		double lat;
		double lng;
		String title;
		int color;
	}

	private final List<Marker> _markers = new ArrayList<Marker>();
	private final Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private double _lat;
	private double _lng;
	private float _zoom;
	private LEMapDescription.LEMapType _mapType = LEMapDescription.LEMapType.STANDARD;
	private boolean _scrollEnabled = true;
	private boolean _geolocEnabled;
	private Location _myLocation;
	private float _lastX;
	private float _lastY;
	private MapOnCameraChangeListener _cameraListener;
	private MapOnMyLocationChangeListener _locationListener;

	public MapGoogleMapView(Context context, double lat, double lng, float zoom) {
		super(context);
		_lat = lat;
		_lng = lng;
		_zoom = zoom;
		_paint.setTextSize(14 * context.getResources().getDisplayMetrics().density);
	}

	private double pixelsPerDegree() {
		return 256 * Math.pow(2, _zoom) / 360;
	}

	@Override
	public void initialize(Context context) {
	}

	@Override
	public void setGeolocalisation(boolean enabled, boolean second) {
		LocationManager manager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
		_geolocEnabled = false;
		manager.removeUpdates(this);
		if (enabled && (getContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| getContext().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
			for (String provider : manager.getProviders(true))
				manager.requestLocationUpdates(provider, 5000, 10, this);
			_geolocEnabled = true;
		}
	}

	@Override
	public boolean isGeolocEnabled() {
		return _geolocEnabled;
	}

	@Override
	public void setMapControlsSettings(boolean zoomControls, boolean compass, boolean myLocationButton) {
	}

	@Override
	public void setMapGesturesSettings(boolean zoom, boolean rotate, boolean scroll, boolean tilt) {
		_scrollEnabled = scroll;
	}

	@Override
	public void changeMapType(LEMapDescription.LEMapType type) {
		_mapType = type;
		invalidate();
	}

	@Override
	public void setOnCameraChangeListener(MapOnCameraChangeListener listener) {
		_cameraListener = listener;
	}

	@Override
	public void setOnMyLocationChangeListener(MapOnMyLocationChangeListener listener) {
		_locationListener = listener;
	}

	@Override
	public void moveCameraTo(double lat, double lng, float zoom) {
		// Latitude is clamped to ±90 here, while the Google Maps Mercator view stops near ±85.
		_lat = Math.max(-90, Math.min(90, lat));
		_lng = lng;
		_zoom = zoom;
		invalidate();
		if (_cameraListener != null)
			_cameraListener.onCameraChanged(getCameraPosition());
	}

	@Override
	public void animateCameraTo(double lat, double lng, float zoom) {
		moveCameraTo(lat, lng, zoom);
	}

	@Override
	public void addMapMarker(double lat, double lng, String title, String subTitle, MapAnnotationDescription.MapPinColor color) {
		Marker marker = new Marker();
		marker.lat = lat;
		marker.lng = lng;
		marker.title = title;
		marker.color = color == MapAnnotationDescription.MapPinColor.GREEN ? Color.rgb(40, 160, 60)
				: color == MapAnnotationDescription.MapPinColor.VIOLET ? Color.rgb(140, 60, 180) : Color.RED;
		_markers.add(marker);
		invalidate();
	}

	@Override
	public void goToMyLocation() {
		if (_myLocation != null)
			animateCameraTo(_myLocation.getLatitude(), _myLocation.getLongitude(), _zoom);
	}

	@Override
	public void onCreate(Bundle state) {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onDestroy() {
		setGeolocalisation(false, false);
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public MapCameraPosition getCameraPosition() {
		return new MapCameraPosition(_lat, _lng, _zoom, _mapType);
	}

	@Override
	public void onLocationChanged(Location location) {
		_myLocation = location;
		invalidate();
		if (_locationListener != null)
			_locationListener.onMyLocationChanged(location);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!_scrollEnabled)
			return false;
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			double ppd = pixelsPerDegree();
			moveCameraTo(_lat + (event.getY() - _lastY) / ppd, _lng - (event.getX() - _lastX) / ppd, _zoom);
		}
		_lastX = event.getX();
		_lastY = event.getY();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		switch (_mapType) {
		case SATELLITE:
			canvas.drawColor(Color.rgb(40, 70, 60));
			break;
		case HYBRID:
			canvas.drawColor(Color.rgb(70, 90, 80));
			break;
		case TERRAIN:
			canvas.drawColor(Color.rgb(200, 215, 170));
			break;
		default:
			canvas.drawColor(Color.rgb(235, 228, 210));
			break;
		}
		float radius = _paint.getTextSize() / 2;
		for (Marker marker : _markers) {
			float x = toScreenX(marker.lng);
			float y = toScreenY(marker.lat);
			_paint.setColor(marker.color);
			canvas.drawLine(x, y, x, y - 2 * radius, _paint);
			canvas.drawCircle(x, y - 2 * radius, radius, _paint);
			_paint.setColor(Color.BLACK);
			if (marker.title != null)
				canvas.drawText(marker.title, x + radius * 1.5f, y - radius, _paint);
		}
		if (_myLocation != null) {
			_paint.setColor(Color.BLUE);
			canvas.drawCircle(toScreenX(_myLocation.getLongitude()), toScreenY(_myLocation.getLatitude()), radius, _paint);
		}
	}

	private float toScreenX(double lng) {
		return (float) (getWidth() / 2 + (lng - _lng) * pixelsPerDegree());
	}

	private float toScreenY(double lat) {
		return (float) (getHeight() / 2 - (lat - _lat) * pixelsPerDegree());
	}
}
