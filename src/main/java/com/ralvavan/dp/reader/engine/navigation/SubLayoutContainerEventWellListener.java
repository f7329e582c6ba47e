package com.ralvavan.dp.reader.engine.navigation;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.layoutelements.LESubLayoutPageDescription;

/**
 * Touch target of a sub-layout page: it only catches the scrolls along the page's scroll
 * direction while it can still move, so taps, zooms and edge scrolls go to the page below.
 */
public class SubLayoutContainerEventWellListener extends LayoutContainerEventWellListener {

	public SubLayoutContainerEventWellListener(SubLayoutContainer layoutContainer) {
		super(layoutContainer);
	}

	@Override
	public boolean beginGesture(ITouchEventWell.GestureType gesture, ITouchEventWell.GestureDirection direction, Constants.Point point) {
		Page page = _layoutContainer.getPageModel();
		int scroll = page instanceof LESubLayoutPageDescription ? ((LESubLayoutPageDescription) page).getScrollDirection()
				: LESubLayoutPageDescription.SCROLL_DIRECTION_NONE;
		boolean claimable = gesture == ITouchEventWell.GestureType.OnDown
				|| (gesture == ITouchEventWell.GestureType.ScrollVertical && scroll == LESubLayoutPageDescription.SCROLL_DIRECTION_VERTICAL)
				|| (gesture == ITouchEventWell.GestureType.ScrollHorizontal && (scroll == LESubLayoutPageDescription.SCROLL_DIRECTION_HORIZONTAL
						|| scroll == LESubLayoutPageDescription.SCROLL_DIRECTION_HORIZONTAL_FLIPPED));
		return claimable && super.beginGesture(gesture, direction, point);
	}
}
