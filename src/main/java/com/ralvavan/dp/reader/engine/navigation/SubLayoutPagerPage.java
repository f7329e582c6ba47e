package com.ralvavan.dp.reader.engine.navigation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;

import com.ralvavan.dp.reader.ReaderExtraOptions;
import com.ralvavan.dp.reader.model.Constants;

/**
 * Page of a sub-layout: hosts a SubLayoutContainer and draws its scroll indicators when the
 * reader's extra options enable them.
 */
public class SubLayoutPagerPage extends LayoutPagerPage {

	private static final int SCROLL_BAR_DELAY = 1000;
	private final Paint _scrollBarPaint = new Paint();
	private final Constants.Rect _containerBounds = new Constants.Rect();
	private long _lastScrollTime;

	public SubLayoutPagerPage(Context context) {
		super(context);
		_scrollBarPaint.setColor(0x80808080);
		setWillNotDraw(false);
	}

	/** Called by the LayoutPagerPage constructor, before the fields of this class are set. */
	@Override
	public void buildUI() {
		_layoutContainer = new SubLayoutContainer(getContext());
		_layoutContainer.addOnLoadingListener(this);
		_layoutContainer.setBackgroundColor(Color.TRANSPARENT);
		addView(_layoutContainer);
	}

	/** The markers of the sub-page left are no longer checked: the next sub-page groups its own once loaded. */
	@Override
	public void unload(SnapDirectionType direction) {
		super.unload(direction);
		_markerByChannels = null;
	}

	public void updateScrollBars(Constants.Rect containerBounds) {
		if (ReaderExtraOptions.getInstance().isSublayoutScrollBarsEnable()) {
			_containerBounds.set(containerBounds);
			_lastScrollTime = SystemClock.uptimeMillis();
			invalidate();
			if (!ReaderExtraOptions.getInstance().isSublayoutScrollBarsAlwaysVisible()) {
				postInvalidateDelayed(SCROLL_BAR_DELAY);
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		ReaderExtraOptions options = ReaderExtraOptions.getInstance();
		if (!options.isSublayoutScrollBarsEnable()
				|| (!options.isSublayoutScrollBarsAlwaysVisible() && SystemClock.uptimeMillis() - _lastScrollTime >= SCROLL_BAR_DELAY)) {
			return;
		}
		float w = getWidth();
		float h = getHeight();
		float thickness = 4 * getResources().getDisplayMetrics().density;
		double cw = _containerBounds.size.width;
		double ch = _containerBounds.size.height;
		if (cw > w) {
			float left = (float) (-_containerBounds.origin.x * w / cw);
			canvas.drawRect(left, h - thickness, left + (float) (w * w / cw), h, _scrollBarPaint);
		}
		if (ch > h) {
			float top = (float) (-_containerBounds.origin.y * h / ch);
			canvas.drawRect(w - thickness, top, w, top + (float) (h * h / ch), _scrollBarPaint);
		}
	}
}
