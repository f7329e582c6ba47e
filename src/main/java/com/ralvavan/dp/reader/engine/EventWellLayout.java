/*
 * Receives the touches that reach the bottom of the reader, plus those that views forward through
 * onBridgeTouchEvent. It runs them through a GestureDetector and a ScaleGestureDetector. Down,
 * tap, double tap and up each go to the first receiver that contains the point and accepts it, and
 * end at once. A scroll or scale is offered in order to receivers added with
 * addViewToReceiveEvents, newest first, and then to those added last. The one that accepts becomes
 * the catcher until the gesture ends, and a scroll it cannot take passes to the receivers after
 * it. One static instance is shared.
 */
package com.ralvavan.dp.reader.engine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureDirection;
import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureType;
import com.ralvavan.dp.reader.model.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom-most view of the reader that gets every touch the views above do not consume. It turns
 * them into gestures and offers each one to its receivers in priority order: the first receiver
 * whose beginGesture returns true catches the gesture and gets its moves and its end.
 */
@SuppressLint("ViewConstructor")
public class EventWellLayout extends FrameLayout {

	/**
	 * Replaced only when it belongs to another context and is no longer attached, so a live reader
	 * keeps its receivers.
	 */
	private static EventWellLayout _instance;

	private final List<ITouchEventWell> _receivers = new ArrayList<ITouchEventWell>();
	/**
	 * Asked after every receiver in _receivers, in the order they were added.
	 */
	private final List<ITouchEventWell> _lastReceivers = new ArrayList<ITouchEventWell>();
	private final GestureDetector _gestureDetector;
	private final ScaleGestureDetector _scaleDetector;
	/**
	 * While false, every touch is swallowed and handleEventByAnotherLayoutElement answers true.
	 */
	private boolean _active = true;
	// False when the gesture started while inactive or was cancelled: its events are swallowed
	private boolean _gestureActive;
	/**
	 * The receiver that accepted the running scroll or scale; _catchType and _catchDirection keep
	 * the values it was given, so endGesture receives the same ones.
	 */
	private ITouchEventWell _catcher;
	private GestureType _catchType;
	private GestureDirection _catchDirection;
	private Constants.Point _downPoint;
	/**
	 * Set once a pinch begins and cleared at the next down, so fingers lifting after a pinch do
	 * not start a scroll.
	 */
	private boolean _scaled;
	/**
	 * A fling is only recorded here and handed to the catcher at UP or CANCEL, before its
	 * endGesture.
	 */
	private boolean _flung;
	private float _flingX, _flingY;

	/**
	 * A detached instance of another context (left by a destroyed reader) is replaced.
	 */
	public static EventWellLayout getInstance(Context c) {
		// A null parent means the old view is no longer in any layout.
		if (_instance == null || (_instance.getContext() != c && _instance.getParent() == null)) {
			_instance = new EventWellLayout(c);
		}
		return _instance;
	}

	public static void releaseInstance() {
		if (_instance != null) {
			// Emptied so any caller still holding the old instance finds no receivers and no
			// catcher.
			_instance._receivers.clear();
			_instance._lastReceivers.clear();
			_instance._catcher = null;
		}
		_instance = null;
	}

	private EventWellLayout(Context context) {
		super(context);
		_gestureDetector = new GestureDetector(context, new GestureListener());
		// With long press off, a held finger produces no extra gesture and stays a scroll or tap.
		_gestureDetector.setIsLongpressEnabled(false);
		_scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
	}

	public void activate() {
		_active = true;
	}

	/** Ends the running gesture and swallows every touch until activate(). */
	public void deactivate() {
		// The catcher gets endGesture before the well turns inactive, so it is not left
		// mid-gesture.
		endCatcher();
		_active = false;
	}

	/** Drops the current catcher: the rest of the running gesture is ignored. */
	public void cancelGesture() {
		_catcher = null;
		_gestureActive = false;
	}

	public void addViewToReceiveEvents(ITouchEventWell receiver) {
		if (receiver != null && !_receivers.contains(receiver) && !_lastReceivers.contains(receiver)) {
			// Inserted at the front, so the newest is asked first: adding A then B gives [B, A].
			_receivers.add(0, receiver);
		}
	}

	public void addViewLastToReceiveEvents(ITouchEventWell receiver) {
		// A receiver already in either list is not added again, so each is asked at most once per
		// gesture.
		if (receiver != null && !_receivers.contains(receiver) && !_lastReceivers.contains(receiver)) {
			_lastReceivers.add(receiver);
		}
	}

	public void removeViewToReceiveEvents(ITouchEventWell receiver) {
		_receivers.remove(receiver);
		_lastReceivers.remove(receiver);
		// The catcher is dropped without an endGesture call.
		if (_catcher == receiver) {
			_catcher = null;
		}
	}

	/**
	 * True when the gesture starting with this down event belongs to the well rather than to the
	 * origin's own view.
	 */
	public boolean handleEventByAnotherLayoutElement(ITouchEventWell origin, MotionEvent down) {
		if (!_active) {
			return true;
		}
		Constants.Point p = point(down);
		// Receivers ahead of the origin take priority: with [B, A] and origin A, the answer is
		// true if B contains the point. Receivers after the origin are never asked.
		for (ITouchEventWell r : receivers()) {
			if (r == origin) {
				break;
			}
			if (r.isContainsGesture(p)) {
				return true;
			}
		}
		// Otherwise the origin keeps the gesture only if the point lies inside it.
		return !origin.isContainsGesture(p);
	}

	/** Handles an event forwarded by a view that consumed it. */
	public boolean onBridgeTouchEvent(ITouchEventWell origin, MotionEvent ev) {
		return onTouchEvent(ev);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			// _active is read once per down, so a gesture begun while inactive stays swallowed
			// even if activate() is called before it ends.
			_gestureActive = _active;
			_catcher = null;
			_scaled = false;
			_flung = false;
			_downPoint = point(ev);
		}
		if (_gestureActive && _active) {
			_scaleDetector.onTouchEvent(ev);
			_gestureDetector.onTouchEvent(ev);
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				// The fling is given before endGesture, so the catcher receives its velocity while
				// still holding the gesture.
				if (_catcher != null && _flung) {
					_catcher.fling(_flingX, _flingY);
				}
				endCatcher();
				if (action == MotionEvent.ACTION_UP) {
					// TouchUp comes after the catcher has ended and is offered afresh to every
					// receiver.
					dispatchDiscrete(GestureType.TouchUp, point(ev));
				}
			}
		}
		// Always true, so the well keeps receiving the rest of each gesture, even a swallowed one.
		return true;
	}

	private List<ITouchEventWell> receivers() {
		// A new list on each call, _receivers first and then _lastReceivers; an index is only used
		// with the list it came from.
		List<ITouchEventWell> all = new ArrayList<ITouchEventWell>(_receivers);
		all.addAll(_lastReceivers);
		return all;
	}

	private static Constants.Point point(MotionEvent ev) {
		// Raw screen coordinates, not ones relative to this view; the scale focus below is shifted
		// to the screen for the same reason.
		return new Constants.Point(ev.getRawX(), ev.getRawY());
	}

	/** The catcher is the first receiver from index start that contains p and takes the gesture. */
	private ITouchEventWell findCatcher(List<ITouchEventWell> all, int start, GestureType type, GestureDirection direction, Constants.Point p) {
		for (int i = start; i < all.size(); i++) {
			ITouchEventWell r = all.get(i);
			// beginGesture is only asked of receivers under the point, and it may refuse, in which
			// case the search goes on.
			if (r.isContainsGesture(p) && r.beginGesture(type, direction, p)) {
				return r;
			}
		}
		return null;
	}

	private void catchGesture(List<ITouchEventWell> all, int start, GestureType type, GestureDirection direction, Constants.Point p) {
		_catcher = findCatcher(all, start, type, direction, p);
		// Type and direction are stored even when no receiver accepted.
		_catchType = type;
		_catchDirection = direction;
	}

	private void endCatcher() {
		ITouchEventWell catcher = _catcher;
		// Cleared before the call, so anything that calls back into the well from endGesture finds
		// no catcher.
		_catcher = null;
		if (catcher != null) {
			catcher.endGesture(_catchType, _catchDirection);
		}
	}

	private void dispatchDiscrete(GestureType type, Constants.Point p) {
		if (_active) {
			ITouchEventWell r = findCatcher(receivers(), 0, type, null, p);
			if (r != null) {
				// A discrete gesture starts and ends in one step: the receiver that accepts gets
				// endGesture at once and never becomes the catcher.
				r.endGesture(type, null);
			}
		}
	}

	private static GestureDirection direction(boolean horizontal, float distance) {
		if (horizontal) {
			// GestureDetector's distance is the old position minus the new one, so distanceX 12
			// means the finger moved left and gives Left.
			return distance > 0 ? GestureDirection.Left : GestureDirection.Right;
		}
		return distance > 0 ? GestureDirection.Top : GestureDirection.Bottom;
	}

	private boolean scroll(ITouchEventWell r, boolean horizontal, MotionEvent e2, float distance) {
		return horizontal ? r.scrollHorizontal(e2, distance) : r.scrollVertical(e2, distance);
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			// _downPoint is already set by onTouchEvent, which records it on ACTION_DOWN before
			// feeding the detectors.
			dispatchDiscrete(GestureType.OnDown, _downPoint);
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			dispatchDiscrete(GestureType.SingleTapUp, _downPoint);
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			dispatchDiscrete(GestureType.SingleTapUpConfirmed, point(e));
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			dispatchDiscrete(GestureType.DoubleTap, point(e));
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (_scaled || _scaleDetector.isInProgress() || !_gestureActive) {
				return true;
			}
			// A scroll goes to the receiver under the down point, so dragging outside it does not
			// change which receiver is asked.
			Constants.Point p = _downPoint != null ? _downPoint : point(e2);
			if (_catcher == null) {
				// The axis comes from the first scroll step, ties going horizontal: distanceX -3
				// and distanceY 8 give ScrollVertical with direction Bottom.
				boolean horizontal = Math.abs(distanceX) >= Math.abs(distanceY);
				GestureType type = horizontal ? GestureType.ScrollHorizontal : GestureType.ScrollVertical;
				catchGesture(receivers(), 0, type, direction(horizontal, horizontal ? distanceX : distanceY), p);
				// If no receiver accepts, this step is dropped and the search is repeated on the
				// next step, since the catcher is still null.
				if (_catcher == null) {
					return true;
				}
			}
			boolean horizontal = _catchType == GestureType.ScrollHorizontal;
			float main = horizontal ? distanceX : distanceY;
			// Motion across the caught axis is also passed to the catcher, and whether it moved is
			// ignored.
			float cross = horizontal ? distanceY : distanceX;
			boolean moved = scroll(_catcher, horizontal, e2, main);
			if (cross != 0) {
				scroll(_catcher, !horizontal, e2, cross);
			}
			// Only motion on the caught axis that the catcher refused is handed on; a zero step
			// keeps the current catcher.
			if (!moved && main != 0) {
				// The catcher hit its limit: the receivers after it get the same scroll
				List<ITouchEventWell> all = receivers();
				// The search restarts just after the catcher, so receivers before it are not asked
				// again; it uses the current point rather than the down point.
				int next = all.indexOf(_catcher) + 1;
				endCatcher();
				catchGesture(all, next, _catchType, direction(horizontal, main), point(e2));
				if (_catcher != null) {
					scroll(_catcher, horizontal, e2, main);
				}
			}
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			_flung = true;
			_flingX = velocityX;
			_flingY = velocityY;
			return true;
		}
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			// A pinch ends any running scroll catcher, and _scaled blocks scrolls until the next
			// down.
			endCatcher();
			_scaled = true;
			int[] location = new int[2];
			getLocationOnScreen(location);
			catchGesture(receivers(), 0, GestureType.Scale, null,
					new Constants.Point(location[0] + detector.getFocusX(), location[1] + detector.getFocusY()));
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			if (_catcher != null) {
				// The catcher gets the factor since the previous scale event, with the focus in
				// this view's coordinates rather than on screen.
				_catcher.scale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
			}
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			// The scale catcher gets endGesture here; fingers still down stay blocked from
			// scrolling by _scaled.
			endCatcher();
		}
	}
}
