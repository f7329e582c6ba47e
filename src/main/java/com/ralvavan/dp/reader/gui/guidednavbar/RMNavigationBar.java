/*
 * Six-button bar used while guided reading runs: first, previous, next, zoom out, zoom in and
 * close. Clicks forward to the listener and are ignored while none is set. Four of the buttons are
 * kept in fields so the enable methods can turn them on or off.
 */
package com.ralvavan.dp.reader.gui.guidednavbar;

import android.content.Context;
import android.widget.Button;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.gui.ReaderBar;

/**
 * Shown during guided reading: steps through the reading zones, changes the zoom, stops.
 */
public class RMNavigationBar extends ReaderBar {

	public interface OnRMNavigationBarListener {
		void goToPreviousRM(Object sender);

		void goToNextRM(Object sender);

		void goToFirstRM(Object sender);

		void decreaseZoom();

		void increaseZoom();

		void closeBar(Object sender);
	}

	private OnRMNavigationBarListener _listener;
	private Button _previous;
	private Button _next;
	private Button _decreaseZoom;
	private Button _increaseZoom;

	public RMNavigationBar(Context context) {
		super(context);
		// The first and close buttons have no field and no enable method, so they stay enabled.
		addButton(context.getString(R.string.afdpreader_rm_first), v -> {
			if (_listener != null) _listener.goToFirstRM(this);
		});
		_previous = addButton(context.getString(R.string.afdpreader_rm_previous), v -> {
			if (_listener != null) _listener.goToPreviousRM(this);
		});
		_next = addButton(context.getString(R.string.afdpreader_rm_next), v -> {
			if (_listener != null) _listener.goToNextRM(this);
		});
		_decreaseZoom = addButton(context.getString(R.string.afdpreader_rm_zoom_out), v -> {
			if (_listener != null) _listener.decreaseZoom();
		});
		_increaseZoom = addButton(context.getString(R.string.afdpreader_rm_zoom_in), v -> {
			if (_listener != null) _listener.increaseZoom();
		});
		addButton(context.getString(R.string.afdpreader_rm_close), v -> {
			if (_listener != null) _listener.closeBar(this);
		});
	}

	public void setOnRMNavigationBarListener(OnRMNavigationBarListener listener) {
		_listener = listener;
	}

	public void enableGoToPreviousRMButton(boolean enabled) {
		enable(_previous, enabled);
	}

	public void enableGoToNextRMButton(boolean enabled) {
		enable(_next, enabled);
	}

	public void enableDecreaseZoomRMButton(boolean enabled) {
		enable(_decreaseZoom, enabled);
	}

	public void enableIncreaseZoomRMButton(boolean enabled) {
		enable(_increaseZoom, enabled);
	}

	/**
	 * A disabled button ignores clicks and is drawn at 40% opacity so its state shows. Enabling it
	 * restores full opacity.
	 */
	private static void enable(Button button, boolean enabled) {
		button.setEnabled(enabled);
		button.setAlpha(enabled ? 1f : 0.4f);
	}
}
