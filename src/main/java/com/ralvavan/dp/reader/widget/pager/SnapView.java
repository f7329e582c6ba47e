/*
 * Gesture calls come in order: beginGesture, any scroll or fling calls, then endGesture. Each
 * begin resets the offset and the fling direction. Only a scroll gesture along the view's axis
 * starts a drag, and endGesture then either moves one screen through snapToScreen or reports a
 * cancel, ending the drag either way. Nothing in the class brings it back to screen 2; callers do
 * that with snapToScreen.
 */
package com.ralvavan.dp.reader.widget.pager;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.model.Constants;

/**
 * Invisible scroller of five screens (0 to 4) laid over a PagerLayout in TAB mode; it rests on
 * screen 2. A drag longer than the threshold, or a fling, moves it to a neighbouring screen and
 * tells the listener. It never consumes touches itself.
 */
public class SnapView extends View {

	public interface OnScreenSwitchListener {
		void onScreenSwitched(SnapView sender, int screen, int previousScreen);

		void onSwitchStart(SnapView sender, int screen);

		void onSwitchCanceled(SnapView sender, int screen);
	}

	private static final int SCREEN_COUNT = 5;

	private final float _threshold;
	private final float _factor;
	private OnScreenSwitchListener _listener;
	private int _orientation = LinearLayout.HORIZONTAL;
	private int _currentScreen = 2;
	private boolean _dragging;
	private float _offset;
	private int _flingSign;

	/**
	 * @param thresholdDp drag distance, in dp, that commits a switch
	 * @param factor finger-to-scroll multiplier
	 */
	public SnapView(Context context, int thresholdDp, float factor) {
		super(context);
		// Converted to pixels once. Example: 40 dp at density 2 gives 80 px.
		_threshold = thresholdDp * context.getResources().getDisplayMetrics().density;
		_factor = factor;
	}

	public void setOnScreenSwitchListener(OnScreenSwitchListener listener) {
		_listener = listener;
	}

	public void setOrientation(int orientation) {
		_orientation = orientation;
	}

	public int getOrientation() {
		return _orientation;
	}

	public int getCurrentScreen() {
		return _currentScreen;
	}

	public void snapToScreen(int screen) {
		_dragging = false;
		_offset = 0;
		int previous = _currentScreen;
		// Clamped to 0..4. From screen 4 a further switch stays at 4, and since the screen did not
		// change no callback fires, not even a cancel.
		_currentScreen = Math.max(0, Math.min(SCREEN_COUNT - 1, screen));
		if (_listener != null && previous != _currentScreen) {
			_listener.onScreenSwitched(this, _currentScreen, previous);
		}
	}

	private boolean isHorizontal() {
		return _orientation == LinearLayout.HORIZONTAL;
	}

	public boolean beginGesture(ITouchEventWell.GestureType type, ITouchEventWell.GestureDirection direction, Constants.Point point) {
		// Any other gesture type leaves the view idle, so the scroll, fling and end calls that
		// follow return false.
		_dragging = type == (isHorizontal() ? ITouchEventWell.GestureType.ScrollHorizontal : ITouchEventWell.GestureType.ScrollVertical);
		_offset = 0;
		_flingSign = 0;
		if (_dragging && _listener != null) {
			_listener.onSwitchStart(this, _currentScreen);
		}
		return _dragging;
	}

	public boolean scrollHorizontal(MotionEvent e, float distanceX) {
		return isHorizontal() && drag(distanceX);
	}

	public boolean scrollVertical(MotionEvent e, float distanceY) {
		return !isHorizontal() && drag(distanceY);
	}

	private boolean drag(float distance) {
		if (_dragging) {
			// Example: with factor 2, a 30 px scroll adds 60 to the offset.
			_offset += distance * _factor;
		}
		return _dragging;
	}

	public boolean fling(float velocityX, float velocityY) {
		float v = isHorizontal() ? velocityX : velocityY;
		// A negative velocity gives +1, matching the sign of the scroll distances GestureDetector
		// reports for the same finger motion.
		_flingSign = v < 0 ? 1 : (v > 0 ? -1 : 0);
		return _dragging;
	}

	public boolean endGesture(ITouchEventWell.GestureType type, ITouchEventWell.GestureDirection direction) {
		if (!_dragging) {
			return false;
		}
		// A fling wins over the offset. Example: threshold 80 and offset -100 give -1, so screen 2
		// goes to 1. An offset of 50 with no fling cancels.
		int sign = _flingSign != 0 ? _flingSign : (Math.abs(_offset) > _threshold ? (int) Math.signum(_offset) : 0);
		if (sign != 0) {
			snapToScreen(_currentScreen + sign);
		} else {
			_dragging = false;
			_offset = 0;
			if (_listener != null) {
				_listener.onSwitchCanceled(this, _currentScreen);
			}
		}
		return true;
	}
}
