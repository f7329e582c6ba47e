/*
 * Shares one stateless touch listener that darkens an ImageView with a translucent black SRC_ATOP
 * filter on press and clears it on release or cancel. Views that are not ImageViews are left
 * unchanged.
 */
package com.ralvavan.utils;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class ButtonUtils {

	private static final View.OnTouchListener sFilterTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (v instanceof ImageView) {
				int action = event.getActionMasked();
				if (action == MotionEvent.ACTION_DOWN) {
					((ImageView) v).setColorFilter(Color.argb(100, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
				} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					((ImageView) v).clearColorFilter();
				}
			}
			// false lets the click listener fire
			return false;
		}
	};

	/** Darkens a pressed ImageView. */
	public static View.OnTouchListener getFilterTouchListener() {
		// The same instance is returned each time, so one listener can serve many buttons.
		return sFilterTouchListener;
	}
}
