/*
 * Wraps any content view in a padded ScrollView and shows it as a fixed-width PopupWindow that
 * drops down from an anchor. Subclasses pass their content to the constructor, and callers open it
 * with show.
 */
package com.ralvavan.dp.reader.widget;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import com.ralvavan.utils.Pixels;

/**
 * Base of the reader's popups: a dark scrolling panel shown under a menu item, closed by a touch outside.
 */
public class ReaderPopupWindow extends PopupWindow {

	private static final int WIDTH_DP = 300;

	public ReaderPopupWindow(View content) {
		super(content.getContext());
		ScrollView scroll = new ScrollView(content.getContext());
		// 12 dp of padding on every side, converted to pixels for the display density.
		int padding = Pixels.convertDipsToPixels(content.getContext(), 12);
		scroll.setPadding(padding, padding, padding, padding);
		scroll.addView(content);
		setContentView(scroll);
		setWidth(Pixels.convertDipsToPixels(content.getContext(), WIDTH_DP));
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable is what lets a PopupWindow detect outside touches and dismiss on
		// them. The EE alpha makes it nearly opaque.
		setBackgroundDrawable(new ColorDrawable(0xEE222222));
		setOutsideTouchable(true);
		// Being focusable lets the popup receive key events, so the back key dismisses it.
		setFocusable(true);
	}

	public void show(View anchor) {
		showAsDropDown(anchor);
	}
}
