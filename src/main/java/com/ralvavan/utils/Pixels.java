/*
 * Converts between dips and pixels with the display density, rounding; e.g. 10 dips at density 2.0
 * give 20 pixels.
 */
package com.ralvavan.utils;

import android.content.Context;

public class Pixels {

	public static int convertDipsToPixels(Context context, float dips) {
		return Math.round(dips * context.getResources().getDisplayMetrics().density);
	}

	public static int convertPixelsToDips(Context context, float px) {
		return Math.round(px / context.getResources().getDisplayMetrics().density);
	}
}
