/*
 * Decides which gestures a web view element claims and carries out its scrolls. A pinch needs the
 * description to allow scaling. A scroll needs the description to allow scrolling and the web view
 * to have room in the swipe's direction. The scroll callbacks round the distance and scroll the
 * web view by it.
 */
package com.ralvavan.dp.reader.layoutelements.webview;

import android.view.MotionEvent;

import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;

/**
 * Claims the scrolls on a web view that can scroll, and the pinches on one that can scale, and
 * scrolls the web view while it has room.
 */
public class LEWebViewEventWellListener extends LayoutElementEventWellListener<LEWebView> {

	public LEWebViewEventWellListener(LEWebView layoutElement) {
		super(layoutElement);
	}

	@Override
	public boolean beginGesture(GestureType type, GestureDirection direction, Constants.Point p) {
		if (!super.beginGesture(type, direction, p))
			return false;
		if (type == GestureType.Scale)
			return getLayoutElement().getLayoutElementDescription().canScale();
		// Any other gesture type is refused.
		return (type == GestureType.ScrollHorizontal || type == GestureType.ScrollVertical) && isHandledScroll(type, direction);
	}

	@Override
	public boolean isHandledScroll(GestureType type, GestureDirection direction) {
		WebViewTouch webView = getLayoutElement()._webView;
		if (webView == null || direction == null || !getLayoutElement().getLayoutElementDescription().canScroll())
			return false;
		switch (direction) {
		// A leftward swipe reveals content to the right, hence the positive direction; Top
		// likewise maps to scrolling down.
		case Left:
			return webView.canScrollHorizontally(1);
		case Right:
			return webView.canScrollHorizontally(-1);
		case Top:
			return webView.canScrollVertically(1);
		// Every remaining direction checks upward vertical scrolling.
		default:
			return webView.canScrollVertically(-1);
		}
	}

	@Override
	public boolean scale(float scaleFactor, float focusX, float focusY) {
		return true;
	}

	@Override
	public boolean scrollHorizontal(MotionEvent e2, float distanceX) {
		return scroll(Math.round(distanceX), 0);
	}

	@Override
	public boolean scrollVertical(MotionEvent e2, float distanceY) {
		return scroll(0, Math.round(distanceY));
	}

	private boolean scroll(int dx, int dy) {
		WebViewTouch webView = getLayoutElement()._webView;
		// Example: distanceX 12.6 rounds to dx 13, which is checked with canScrollHorizontally(13)
		// before scrollBy(13, 0); false means nothing moved.
		if (webView == null || !(dx != 0 ? webView.canScrollHorizontally(dx) : webView.canScrollVertically(dy)))
			return false;
		webView.scrollBy(dx, dy);
		return true;
	}
}
