package com.ralvavan.dp.reader.layoutelements.text;

import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;

/**
 * Gesture reference of a text's web view: it claims gestures on the text only when the text
 * allows user interaction.
 */
public class LETextEventWellListener extends LayoutElementEventWellListener<LEText> {

	public LETextEventWellListener(LEText layoutElement) {
		super(layoutElement);
	}

	@Override
	public boolean beginGesture(GestureType type, GestureDirection direction, Constants.Point p) {
		return super.beginGesture(type, direction, p) && getLayoutElement().getLayoutElementDescription().isUserInteractionEnable();
	}
}
