/*
 * Shows caller-supplied content in a focusable PopupWindow under an anchor view. A triangle view
 * sits above the content, in the same colour, to form the arrow. When the popup is shown, it is
 * measured up to the screen width and centred on the anchor, then clamped to the screen. The
 * arrow's left margin is then moved so the arrow still points at the anchor's centre.
 */
package com.ralvavan.utils.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.ralvavan.utils.Pixels;

/**
 * Popup shown below an anchor, with an arrow pointing at the anchor's centre, kept within the screen
 * width.
 */
public class ArrowPopup {

	private static final int COLOR = 0xEE222222;

	private final int _screenWidth;
	private final int _arrowSize;
	private final View _arrow;
	private final FrameLayout _content;
	private final PopupWindow _window;

	public ArrowPopup(Context context, int screenWidthPx) {
		_screenWidth = screenWidthPx;
		// The arrow is 10 dips tall and twice that wide, as set by its layout params below.
		_arrowSize = Pixels.convertDipsToPixels(context, 10);
		Path p = new Path();
		p.moveTo(0, 1);
		p.lineTo(1, 0);
		p.lineTo(2, 1);
		p.close();
		// The path is drawn in a 2 by 1 box with the apex at the top centre; PathShape scales it
		// to the arrow view's size.
		ShapeDrawable triangle = new ShapeDrawable(new PathShape(p, 2, 1));
		triangle.getPaint().setColor(COLOR);
		_arrow = new View(context);
		_arrow.setBackground(triangle);
		_content = new FrameLayout(context);
		_content.setBackgroundColor(COLOR);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(_arrow, new LinearLayout.LayoutParams(2 * _arrowSize, _arrowSize));
		root.addView(_content);
		// Focusable, so the popup takes key and touch input while shown.
		_window = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background lets a touch outside or Back dismiss the popup.
		_window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		_window.setOutsideTouchable(true);
	}

	public void setContentView(View v) {
		_content.removeAllViews();
		_content.addView(v);
	}

	public void show(View anchor) {
		View root = _window.getContentView();
		// AT_MOST lets the popup take its natural width, capped at the screen width.
		root.measure(View.MeasureSpec.makeMeasureSpec(_screenWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.UNSPECIFIED);
		int width = root.getMeasuredWidth();
		int[] loc = new int[2];
		anchor.getLocationOnScreen(loc);
		int center = loc[0] + anchor.getWidth() / 2;
		// Centres on the anchor, then clamps to the screen; e.g. screen 1080, popup 400 and anchor
		// centre 1000 give 800, clamped to 680.
		int x = Math.max(0, Math.min(center - width / 2, _screenWidth - width));
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) _arrow.getLayoutParams();
		// Puts the arrow's centre on the anchor's centre, kept inside the popup; continuing the
		// example with an arrow size of 20: 1000 - 680 - 20 = 300, within the limit of 360.
		lp.leftMargin = Math.max(0, Math.min(center - x - _arrowSize, width - 2 * _arrowSize));
		_arrow.setLayoutParams(lp);
		_window.setWidth(width);
		// The offset is relative to the anchor's left edge, so subtracting its screen x places the
		// popup at screen x.
		_window.showAsDropDown(anchor, x - loc[0], 0);
	}

	public void dismiss() {
		if (_window.isShowing()) {
			_window.dismiss();
		}
	}
}
