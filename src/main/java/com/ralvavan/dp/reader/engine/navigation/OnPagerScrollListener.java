package com.ralvavan.dp.reader.engine.navigation;

public interface OnPagerScrollListener {

	/** Scroll positions in item space (index * pageSize at rest); pageSize includes the margin. */
	void onPagerScroll(Pager sender, int initialX, int initialY, int x, int y, int oldx, int oldy, int pageSize);
}
