/*
 * Callback receiving the map's camera position each time it changes.
 */
package com.ralvavan.dp.reader.layoutelements.map;

public interface MapOnCameraChangeListener {
	void onCameraChanged(MapCameraPosition mapCamPos);
}
