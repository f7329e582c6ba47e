package com.ralvavan.dp.reader.layoutelements.map;

import android.view.MotionEvent;

import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;

/**
 * While a map backend is shown, the scrolls and pinches that start on it are kept from the page:
 * the map view moves itself.
 */
public class LEMapEventWellListener extends LayoutElementEventWellListener<LEMap> {

	public LEMapEventWellListener(LEMap layoutElement) {
		super(layoutElement);
	}

	@Override
	public boolean beginGesture(GestureType type, GestureDirection direction, Constants.Point p) {
		return (type == GestureType.ScrollHorizontal || type == GestureType.ScrollVertical || type == GestureType.Scale)
				&& getLayoutElement().isGooglePlayServiceAvailable() && super.beginGesture(type, direction, p);
	}

	@Override
	public boolean scale(float scaleFactor, float focusX, float focusY) {
		return true;
	}

	@Override
	public boolean scrollHorizontal(MotionEvent e2, float distanceX) {
		return true;
	}

	@Override
	public boolean scrollVertical(MotionEvent e2, float distanceY) {
		return true;
	}
}
