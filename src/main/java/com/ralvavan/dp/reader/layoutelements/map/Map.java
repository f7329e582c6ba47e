package com.ralvavan.dp.reader.layoutelements.map;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ralvavan.dp.reader.model.layoutelements.map.LEMapDescription;
import com.ralvavan.dp.reader.model.layoutelements.map.MapAnnotationDescription;

/**
 * One map backend as LEMap drives it. Every camera change calls the camera listener, and every
 * location fix the location listener.
 */
public interface Map {

	void initialize(Context context);

	/**
	 * Turns the my-location layer on or off.
	 */
	void setGeolocalisation(boolean enabled, boolean second);

	boolean isGeolocEnabled();

	void setMapControlsSettings(boolean zoomControls, boolean compass, boolean myLocationButton);

	void setMapGesturesSettings(boolean zoom, boolean rotate, boolean scroll, boolean tilt);

	void changeMapType(LEMapDescription.LEMapType type);

	void setOnCameraChangeListener(MapOnCameraChangeListener listener);

	void setOnMyLocationChangeListener(MapOnMyLocationChangeListener listener);

	void moveCameraTo(double lat, double lng, float zoom);

	void animateCameraTo(double lat, double lng, float zoom);

	void addMapMarker(double lat, double lng, String title, String subTitle, MapAnnotationDescription.MapPinColor color);

	void goToMyLocation();

	void onCreate(Bundle state);

	void onResume();

	void onPause();

	void onDestroy();

	View getView();

	MapCameraPosition getCameraPosition();
}
