/*
 * Implements ITouchEventWell for one layout element and is the base for element-specific gesture
 * receivers. A hit test reads the element's on-screen origin into a reused array and compares the
 * point against the element's width and height. beginGesture claims a gesture only when that test
 * passes, and every other callback declines. Subclasses override the callbacks they need, call the
 * base beginGesture first, and can use performClickActions to run the element's Click actions.
 */
package com.ralvavan.dp.reader.layoutelements;

import android.view.MotionEvent;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.List;

/**
 * Gesture receiver of one element. By default it only hit-tests: a gesture that starts on the
 * element's screen rectangle is caught, and nothing else is done with it.
 */
public abstract class LayoutElementEventWellListener<T extends LayoutElement<?>> implements ITouchEventWell {

	private final T _layoutElement;
	/**
	 * Reused buffer for getLocationOnScreen, so a hit test allocates nothing.
	 */
	private final int[] _location = new int[2];

	public LayoutElementEventWellListener(T layoutElement) {
		_layoutElement = layoutElement;
	}

	public T getLayoutElement() {
		return _layoutElement;
	}

	@Override
	public boolean isContainsGesture(Constants.Point p) {
		// Hidden elements never catch a gesture. isShown also fails when an ancestor is hidden or
		// the view is detached.
		if (!_layoutElement.isShown())
			return false;
		_layoutElement.getLocationOnScreen(_location);
		// Bounds are half-open: the left and top edges are inside, the right and bottom are not.
		// At screen x 100 with width 50, x 100 hits and x 150 misses.
		return p.x >= _location[0] && p.x < _location[0] + _layoutElement.getWidth()
				&& p.y >= _location[1] && p.y < _location[1] + _layoutElement.getHeight();
	}

	@Override
	public boolean beginGesture(GestureType type, GestureDirection direction, Constants.Point p) {
		// Subclasses call this first and then decide by gesture type.
		return isContainsGesture(p);
	}

	@Override
	public boolean endGesture(GestureType type, GestureDirection direction) {
		return false;
	}

	@Override
	public boolean isHandledScroll(GestureType type, GestureDirection direction) {
		return false;
	}

	@Override
	public boolean scale(float scaleFactor, float focusX, float focusY) {
		return false;
	}

	@Override
	public boolean scrollHorizontal(MotionEvent e2, float distanceX) {
		return false;
	}

	@Override
	public boolean scrollVertical(MotionEvent e2, float distanceY) {
		return false;
	}

	@Override
	public boolean fling(float velocityX, float velocityY) {
		return false;
	}

	/**
	 * Runs the description's Click actions; true when there was one.
	 */
	protected boolean performClickActions() {
		// Actions run in the description's order. An empty list makes this return false, so the
		// caller leaves the gesture unhandled.
		List<AveActionDescription> actions = _layoutElement.getLayoutElementDescription().getAveActions(AveActionDescription.TriggerType.Click);
		for (AveActionDescription action : actions)
			_layoutElement.performOnAveAction(action);
		return !actions.isEmpty();
	}
}
