/*
 * Static helpers that wrap the platform's system UI visibility call and two screen orientation
 * constants, so callers can toggle the status bar and ask for sensor-driven orientations in one
 * place.
 */
package com.ralvavan.utils.wrapper;

import android.content.pm.ActivityInfo;
import android.view.View;

/**
 * API-level shims.
 */
public class AFMultiOSWrapper {

	@SuppressWarnings("deprecation")
	public static void setSystemUiStatusBarVisible(View v, boolean visible) {
		// Hiding sets fullscreen with sticky immersive mode, so a swipe shows the bar only for a
		// moment; showing passes SYSTEM_UI_FLAG_VISIBLE, which is zero and so clears every flag.
		v.setSystemUiVisibility(visible ? View.SYSTEM_UI_FLAG_VISIBLE
				: View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	public static int getScreenOrientationLandscapeSensor() {
		return ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
	}

	public static int getScreenOrientationPortraitSensor() {
		return ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
	}
}
