/*
 * Forwards every gesture call to the wrapped PagerLayoutEventWell and drives the same PagerLayout.
 * The only added behaviour is in isHandledScroll and beginGesture, which also take a scroll along
 * the pager's axis when the strip cannot move that way, so that PagerLayout's elastic drag
 * receives it. The constructor turns elasticity on for ELLASTIC and off for any other type.
 */
package com.ralvavan.dp.reader.widget.pager.eventwell;

import android.view.MotionEvent;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;

/**
 * Adds an effect to a pager's event well, which it wraps. ELLASTIC: the well also catches scrolls
 * past the first and last screens, which the PagerLayout resists and springs back from.
 */
public class EffectDecorator extends PagerLayoutEventWell {

	public enum EffectType {
		ELLASTIC
	}

	protected final PagerLayoutEventWell _decorated;

	public EffectDecorator(PagerLayoutEventWell decorated, EffectType type) {
		// The super constructor takes the wrapped well's layout, so both wells share one strip.
		super(decorated._pagerLayout);
		_decorated = decorated;
		_pagerLayout.setElastic(type == EffectType.ELLASTIC);
	}

	@Override
	public AVEDocument.NavigationModeType getSwitchPageEventType() {
		return _decorated.getSwitchPageEventType();
	}

	@Override
	public ViewGroup getNewLayout() {
		return _decorated.getNewLayout();
	}

	@Override
	public boolean isHandledScroll(GestureType type, GestureDirection direction, Constants.Point point) {
		// The wrapped check also needs canScroll. The second clause drops that need, so at the
		// first or last screen a scroll along the axis is still taken.
		return _decorated.isHandledScroll(type, direction, point)
				|| (getSwitchPageEventType() != AVEDocument.NavigationModeType.NONE && isPagerAxis(type));
	}

	@Override
	public boolean isContainsGesture(Constants.Point screenPoint) {
		return _decorated.isContainsGesture(screenPoint);
	}

	@Override
	public boolean beginGesture(GestureType type, GestureDirection direction, Constants.Point screenPoint) {
		// OnDown goes only to the wrapped well, which runs its actionEventDown. Other types pass
		// when they fall inside the layout and meet the broader check above.
		return _decorated.beginGesture(type, direction, screenPoint)
				|| (type != GestureType.OnDown && isContainsGesture(screenPoint) && isHandledScroll(type, direction, screenPoint));
	}

	@Override
	public boolean endGesture(GestureType type, GestureDirection direction) {
		// Forwarded so that the fling direction the wrapped well recorded, through the forwarded
		// fling, picks the screen.
		return _decorated.endGesture(type, direction);
	}

	@Override
	public boolean scale(float scaleFactor, float focusX, float focusY) {
		return _decorated.scale(scaleFactor, focusX, focusY);
	}

	@Override
	public boolean scrollHorizontal(MotionEvent e2, float distanceX) {
		return _decorated.scrollHorizontal(e2, distanceX);
	}

	@Override
	public boolean scrollVertical(MotionEvent e2, float distanceY) {
		return _decorated.scrollVertical(e2, distanceY);
	}

	@Override
	public boolean fling(float velocityX, float velocityY) {
		return _decorated.fling(velocityX, velocityY);
	}
}
