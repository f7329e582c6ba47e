package com.ralvavan.utils.widgets;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralvavan.utils.DisplayStateType;

/**
 * LinearLayout that can remove itself from its parent.
 */
public class RemoveableLinearLayout extends LinearLayout {

	public RemoveableLinearLayout(Context context) {
		super(context);
	}

	/** ADDED while attached to the window (also through an attached parent), else REMOVED. */
	public DisplayStateType getDisplayStateType() {
		return isAttachedToWindow() ? DisplayStateType.ADDED : DisplayStateType.REMOVED;
	}

	/** Removes this view from its parent, if any. */
	public void removeFromParentView() {
		if (getParent() instanceof ViewGroup) {
			((ViewGroup) getParent()).removeView(this);
		}
	}
}
