/*
 * Told when a LayoutContainer catches a gesture and when that gesture ends, with its type,
 * direction and, at the beginning, the touch point.
 */
package com.ralvavan.dp.reader.engine.navigation;

import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureDirection;
import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureType;
import com.ralvavan.dp.reader.model.Constants;

public interface OnCatchEventWellListener {

	void onCatchBeginGesture(LayoutContainer lc, GestureType type, GestureDirection direction, Constants.Point p);

	void onCatchEndGesture(LayoutContainer lc, GestureType type, GestureDirection direction);
}
