/*
 * Callback receiving the device location each time the map reports it.
 */
package com.ralvavan.dp.reader.layoutelements.map;

import android.location.Location;

public interface MapOnMyLocationChangeListener {
	void onMyLocationChanged(Location myLocation);
}
