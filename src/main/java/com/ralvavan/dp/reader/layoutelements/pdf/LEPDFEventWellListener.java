package com.ralvavan.dp.reader.layoutelements.pdf;

import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;

/**
 * A tap on the PDF element runs its Click actions; scrolls and pinches are left to the page.
 */
public class LEPDFEventWellListener extends LayoutElementEventWellListener<LEPDF> {

	public LEPDFEventWellListener(LEPDF layoutElement) {
		super(layoutElement);
	}

	@Override
	public boolean beginGesture(GestureType type, GestureDirection direction, Constants.Point p) {
		return type == GestureType.SingleTapUpConfirmed && super.beginGesture(type, direction, p) && performClickActions();
	}
}
