package com.ralvavan.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

public class DeviceUtils {

	public enum DeviceType {
		PHONE, TABLET
	}

	/** Display size in pixels, x = width and y = height. */
	public static Point getDisplaySize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new Point(dm.widthPixels, dm.heightPixels);
	}

	/** PHONE when the smallest width is below 600 dp. */
	public static DeviceType getDeviceType(Context context) {
		return context.getResources().getConfiguration().smallestScreenWidthDp < 600 ? DeviceType.PHONE : DeviceType.TABLET;
	}
}
