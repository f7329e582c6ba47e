/*
 * Pairs an article's ordered page list with the layout description it was built for; the list is
 * created once and filled by callers through getPages.
 */
package com.ralvavan.dp.reader.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One article rendered in one LayoutDescription: its ordered pages.
 */
public class Layout {

	private final List<Page> _pages = new ArrayList<Page>();
	private LayoutDescription _layoutDescription;

	public List<Page> getPages() {
		return _pages;
	}

	public LayoutDescription getLayoutDescription() {
		return _layoutDescription;
	}

	public void setLayoutDescription(LayoutDescription layoutDescription) {
		_layoutDescription = layoutDescription;
	}
}
