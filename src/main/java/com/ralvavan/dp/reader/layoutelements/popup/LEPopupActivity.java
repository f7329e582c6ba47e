/*
 * Shows one element, read from the intent, in a centred holder placed on a clickable root. Taps on
 * the root close the activity; taps inside the holder are swallowed.
 * LEPopupContainer.createElement builds the element and runs it up to start. With
 * EXTRA_ADD_LE_AFTER_ANIM set, the element is attached only after the delay. Pause and destroy are
 * passed on to the element when it exists.
 */
package com.ralvavan.dp.reader.layoutelements.popup;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

/**
 * Translucent popup showing one element over the reader, on 80 % of the screen or all of it when
 * forced. A video is attached once the opening animation is over. A tap beside the element or
 * Back closes it.
 */
public class LEPopupActivity extends Activity {

	private static final int OPENING_ANIMATION_MS = 300;

	private LayoutElement<?> _element;

	protected LayoutElementDescription getContent() {
		return (LayoutElementDescription) getIntent().getSerializableExtra("EXTRA_LAYOUT_ELEMENT_CONTENT");
	}

	protected boolean isFullScreen() {
		return getIntent().getBooleanExtra("EXTRA_FORCE_FULL_SCREEN", false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Example: on a 1080 x 1920 screen, 0.8 gives 864 x 1536 pixels.
		double share = isFullScreen() ? 1 : 0.8;
		int width = (int) (metrics.widthPixels * share);
		int height = (int) (metrics.heightPixels * share);
		_element = LEPopupContainer.createElement(this, getContent(), width, height);
		// The factory gives null for content it can't build, and the activity then closes
		// immediately.
		if (_element == null) {
			finish();
			return;
		}
		FrameLayout root = new FrameLayout(this);
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final FrameLayout holder = new FrameLayout(this);
		// A clickable holder consumes taps on the element area, so the root's listener fires only
		// for taps beside it.
		holder.setClickable(true);
		root.addView(holder, new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
		setContentView(root);
		if (getIntent().getBooleanExtra("EXTRA_ADD_LE_AFTER_ANIM", false)) {
			holder.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Skips attaching the element if the activity began finishing during the
					// delay.
					if (!isFinishing())
						holder.addView(_element);
				}
			}, OPENING_ANIMATION_MS);
		} else {
			holder.addView(_element);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The null check covers the case where onCreate finished early without an element.
		if (_element != null)
			_element.pause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (_element != null) {
			_element.unload();
			_element.destroy();
		}
	}
}
