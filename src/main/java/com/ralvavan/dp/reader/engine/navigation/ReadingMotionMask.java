package com.ralvavan.dp.reader.engine.navigation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.utils.DisplayStateType;

/**
 * Guided-reading mask laid over the owner container: it dims the page around the zone being read.
 */
@SuppressLint("ViewConstructor")
public class ReadingMotionMask extends View {

	public ReadingMotionMask(Context context, LayoutContainer owner) {
		super(context);
		setBackgroundColor(0x99000000);
	}

	public DisplayStateType getDisplayStateType() {
		return getParent() != null ? DisplayStateType.ADDED : DisplayStateType.REMOVED;
	}

	public void removeFromParentView() {
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
	}

	/** Cheaper drawing while a gesture runs: the mask is kept in a layer. */
	public void disableQuality() {
		setLayerType(LAYER_TYPE_HARDWARE, null);
	}
}
