package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for Google Play services' GooglePlayServicesUtil (the library is not served here). It
 * reports the services as present, so LEMap takes its map path with the MapGoogleMapView stand-in;
 * a test may set another answer in status.
 */
public class GooglePlayServicesUtil {
	public static int status = ConnectionResult.SUCCESS;

	public static int isGooglePlayServicesAvailable(Context context) {
		return status;
	}
}
