package com.ralvavan.dp.reader.layoutelements.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementFactory;
import com.ralvavan.dp.reader.layoutelements.LayoutElementMedia;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

/**
 * Inline popup holding one element, shown under its anchor (or centred without one) at 60 % of
 * the screen. Dismissing it unloads and destroys the element.
 */
public class LEPopupContainer extends PopupWindow {

	private final LayoutElement<?> _element;

	public LEPopupContainer(Context context, LayoutElementDescription content, double initialScale) {
		super(context);
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int width = metrics.widthPixels * 3 / 5;
		int height = metrics.heightPixels * 3 / 5;
		_element = createElement(context, content, width, height);
		FrameLayout holder = new FrameLayout(context);
		if (_element != null)
			holder.addView(_element);
		setContentView(holder);
		setWidth(width);
		setHeight(height);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		setOutsideTouchable(true);
		setFocusable(true);
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				if (_element != null) {
					_element.unload();
					_element.destroy();
				}
			}
		});
	}

	/**
	 * Builds the element outside any container, sized width x height, and runs it up to start; a
	 * media element starts playing.
	 */
	static LayoutElement<?> createElement(Context context, LayoutElementDescription content, double width, double height) {
		LayoutElement<?> element = LayoutElementFactory.getLayoutElement(content, context);
		if (element == null)
			return null;
		element.initBounds(width, height);
		element.preload();
		element.load();
		element.start();
		if (element instanceof LayoutElementMedia)
			((LayoutElementMedia<?>) element).playMedia();
		return element;
	}

	public void show(View anchorView) {
		if (anchorView != null)
			showAsDropDown(anchorView);
		else
			showAtLocation(((Activity) getContentView().getContext()).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}
}
