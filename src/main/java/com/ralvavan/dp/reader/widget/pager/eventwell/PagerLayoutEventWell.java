/*
 * Connects gesture callbacks to a PagerLayout. beginGesture accepts a scroll inside the layout's
 * bounds that runs along its axis and that canScroll allows. Scroll distances are rounded to whole
 * pixels and passed to dragBy, fling records a direction along the axis, and endGesture switches
 * the layout to the rest screen for that direction. The constructor turns off the layout's own
 * touch handling, so the layout moves only through this well. _flingSign carries the fling to
 * endGesture and is cleared at each begin and after each end.
 */
package com.ralvavan.dp.reader.widget.pager.eventwell;

import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.widget.pager.PagerLayout;

/**
 * Swipe behaviour: a scroll along the pager's axis drags the PagerLayout, and the release snaps it
 * to the nearest screen, or to the neighbour after a fling.
 */
public class PagerLayoutEventWell implements ITouchEventWell {

	protected PagerLayout _pagerLayout;
	// +1 / -1 after a fling towards greater / smaller scroll positions
	private int _flingSign;
	private boolean _moved;

	public PagerLayoutEventWell(PagerLayout pagerLayout) {
		_pagerLayout = pagerLayout;
		_pagerLayout.setActivatedDefaultTouchEvent(false);
	}

	public AVEDocument.NavigationModeType getSwitchPageEventType() {
		return AVEDocument.NavigationModeType.SWIPE;
	}

	/** The view the Pager shows. */
	public ViewGroup getNewLayout() {
		return _pagerLayout;
	}

	protected boolean isHorizontal() {
		return _pagerLayout.getOrientation() == LinearLayout.HORIZONTAL;
	}

	protected boolean isPagerAxis(GestureType type) {
		return type == (isHorizontal() ? GestureType.ScrollHorizontal : GestureType.ScrollVertical);
	}

	@Override
	public boolean isHandledScroll(GestureType type, GestureDirection direction) {
		// The interface's two-argument form passes a null point; this class never reads the point.
		return isHandledScroll(type, direction, null);
	}

	/** True for a scroll along the pager's axis while the pager can move that way. */
	public boolean isHandledScroll(GestureType type, GestureDirection direction, Constants.Point point) {
		return isPagerAxis(type) && _pagerLayout.canScroll(direction);
	}

	@Override
	public boolean isContainsGesture(Constants.Point screenPoint) {
		int[] location = new int[2];
		_pagerLayout.getLocationOnScreen(location);
		// Compares in screen coordinates, so the point given must be a screen position.
		return new Constants.Rect(location[0], location[1], _pagerLayout.getWidth(), _pagerLayout.getHeight()).contains(screenPoint);
	}

	@Override
	public boolean beginGesture(GestureType type, GestureDirection direction, Constants.Point screenPoint) {
		// OnDown only runs the down hook and never claims the gesture.
		if (type == GestureType.OnDown) {
			actionEventDown();
			return false;
		}
		_flingSign = 0;
		return isContainsGesture(screenPoint) && isHandledScroll(type, direction, screenPoint);
	}

	@Override
	public boolean endGesture(GestureType type, GestureDirection direction) {
		actionEventUp();
		return true;
	}

	@Override
	public boolean scale(float scaleFactor, float focusX, float focusY) {
		return false;
	}

	@Override
	public boolean scrollHorizontal(MotionEvent e2, float distanceX) {
		return isHorizontal() && move(e2, distanceX);
	}

	@Override
	public boolean scrollVertical(MotionEvent e2, float distanceY) {
		return !isHorizontal() && move(e2, distanceY);
	}

	private boolean move(MotionEvent e2, float distance) {
		int delta = Math.round(distance);
		// A sub-pixel distance rounds to 0, for example 0.4, and counts as handled without moving,
		// so the gesture is kept.
		if (delta == 0) {
			return true;
		}
		if (isHorizontal()) {
			actionEventMoveX(e2, delta);
		} else {
			actionEventMoveY(e2, delta);
		}
		// False when dragBy could not move, for example when pinned at a bound.
		return _moved;
	}

	@Override
	public boolean fling(float velocityX, float velocityY) {
		float along = isHorizontal() ? velocityX : velocityY;
		float across = isHorizontal() ? velocityY : velocityX;
		// Example: horizontal, vx -2000 and vy 300 give +1, the next screen towards greater scroll
		// positions. A mostly cross-axis fling gives 0, which means the nearest screen.
		_flingSign = Math.abs(along) > Math.abs(across) ? (along < 0 ? 1 : -1) : 0;
		return true;
	}

	public void actionEventDown() {
	}

	/** Snaps to the nearest screen, or to the neighbour a fling points to. */
	public void actionEventUp() {
		// With a sign of 0, getRestScreen rounds to the nearest screen, and the switch is
		// animated.
		_pagerLayout.performScreenBeginSwitching(this, _pagerLayout.getRestScreen(_flingSign));
		// Cleared so that a later release without a fling is not steered by this one.
		_flingSign = 0;
	}

	public void actionEventMoveX(MotionEvent ev, int deltaScrollX) {
		// move reads _moved right after this call to report whether the strip moved.
		_moved = _pagerLayout.dragBy(deltaScrollX);
	}

	public void actionEventMoveY(MotionEvent ev, int deltaScrollY) {
		_moved = _pagerLayout.dragBy(deltaScrollY);
	}
}
