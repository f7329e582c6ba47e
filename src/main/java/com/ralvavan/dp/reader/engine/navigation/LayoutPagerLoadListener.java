/*
 * Callback told when the LayoutContainer of a pager cell has loaded.
 */
package com.ralvavan.dp.reader.engine.navigation;

public interface LayoutPagerLoadListener {

	void onLayoutLoaded(LayoutContainer layoutContainer);
}
