package com.ralvavan.dp.reader.engine;

import android.view.MotionEvent;

import com.ralvavan.dp.reader.model.Constants;

/**
 * A receiver of the gestures that EventWellLayout dispatches. Points are in screen coordinates.
 */
public interface ITouchEventWell {

	enum GestureType {
		OnDown, SingleTapUp, SingleTapUpConfirmed, DoubleTap, ScrollHorizontal, ScrollVertical, Scale, Fling, TouchUp
	}

	/** Left: the finger moves left, so the content reveals its right part. */
	enum GestureDirection {
		Left, Right, Top, Bottom
	}

	/** Whether the receiver can still scroll that way. */
	boolean isHandledScroll(GestureType type, GestureDirection direction);

	boolean isContainsGesture(Constants.Point screenPoint);

	/** Returns true to catch the gesture. */
	boolean beginGesture(GestureType type, GestureDirection direction, Constants.Point screenPoint);

	/** The direction may be null. */
	boolean endGesture(GestureType type, GestureDirection direction);

	boolean scale(float scaleFactor, float focusX, float focusY);

	/** distanceX is positive when the finger moves left; false when blocked. */
	boolean scrollHorizontal(MotionEvent e2, float distanceX);

	boolean scrollVertical(MotionEvent e2, float distanceY);

	boolean fling(float velocityX, float velocityY);
}
