/*
 * Gesture receiver for an image element that adds tap, double-tap, pinch and pan handling on top
 * of the base hit test. Zoom and pan work goes to the element's PanZoomImageViewEventWell when
 * there is one. Screen focus points are turned into that view's own coordinates first. Scroll
 * gestures are claimed only while the image is zoomed in, so an unzoomed image declines swipes.
 */
package com.ralvavan.dp.reader.layoutelements.image;

import android.view.MotionEvent;
import android.view.View;

import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;

/**
 * A tap runs the image's Click actions and a double tap opens it full screen when allowed. A
 * pan-zoom image also takes the pinches, and the scrolls while it is zoomed in.
 */
public class LEImageEventWellListener extends LayoutElementEventWellListener<LEImage> {

	/**
	 * Reused buffer for the zoom view's screen origin.
	 */
	private final int[] _location = new int[2];

	public LEImageEventWellListener(LEImage layoutElement) {
		super(layoutElement);
	}

	@Override
	public boolean beginGesture(GestureType type, GestureDirection direction, Constants.Point p) {
		// Besides the base hit test, an image whose own visibility is not VISIBLE declines every
		// gesture.
		if (!super.beginGesture(type, direction, p) || getLayoutElement().getVisibility() != View.VISIBLE)
			return false;
		PanZoomImageViewEventWell panZoom = getLayoutElement().getPanZoomImageViewEventWell();
		switch (type) {
		case SingleTapUpConfirmed:
			return performClickActions();
		case DoubleTap:
			if (getLayoutElement().getLayoutElementDescription().isFullScreen()) {
				getLayoutElement().runFullscreenMode();
				return true;
			}
			return false;
		case Scale:
			return panZoom != null;
		case ScrollHorizontal:
		case ScrollVertical:
			// Scrolls are taken only while zoomed in; at 1x they are declined.
			return panZoom != null && panZoom.isZoomed();
		default:
			return false;
		}
	}

	@Override
	public boolean isHandledScroll(GestureType type, GestureDirection direction) {
		PanZoomImageViewEventWell panZoom = getLayoutElement().getPanZoomImageViewEventWell();
		// Same rule as in beginGesture: scrolls count as handled only while a zoom view exists and
		// is zoomed.
		return panZoom != null && panZoom.isZoomed();
	}

	@Override
	public boolean scale(float scaleFactor, float focusX, float focusY) {
		PanZoomImageViewEventWell panZoom = getLayoutElement().getPanZoomImageViewEventWell();
		if (panZoom == null)
			return false;
		// The focus comes in screen pixels. Subtracting the view's screen origin gives view
		// pixels: focus x 500 with the view at x 200 gives 300.
		panZoom.getLocationOnScreen(_location);
		panZoom.zoom(scaleFactor, focusX - _location[0], focusY - _location[1]);
		return true;
	}

	@Override
	public boolean scrollHorizontal(MotionEvent e2, float distanceX) {
		PanZoomImageViewEventWell panZoom = getLayoutElement().getPanZoomImageViewEventWell();
		// The distance is negated so the image follows the finger. pan returns false when nothing
		// is zoomed or the image cannot move further that way.
		return panZoom != null && panZoom.pan(-distanceX, 0);
	}

	@Override
	public boolean scrollVertical(MotionEvent e2, float distanceY) {
		PanZoomImageViewEventWell panZoom = getLayoutElement().getPanZoomImageViewEventWell();
		return panZoom != null && panZoom.pan(0, -distanceY);
	}
}
