package com.ralvavan.dp.reader.layoutelements.map;

import android.content.Context;

/**
 * Stand-in for the Amazon Maps renderer (its SDK is not served here; LEMap only uses it when the
 * SDK's classes are present). It behaves like the Google map stand-in.
 */
public class MapAmazonMapView extends MapGoogleMapView {

	public MapAmazonMapView(Context context, String apiKey) {
		super(context, 0, 0, 1);
	}
}
