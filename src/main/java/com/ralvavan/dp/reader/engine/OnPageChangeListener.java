/*
 * Receives each article and page selection that ReaderViewAbs reports, with its navigation
 * direction.
 */
package com.ralvavan.dp.reader.engine;

public interface OnPageChangeListener {

	void onPageSelected(ReaderViewAbs sender, int articleIndex, int pageIndex, boolean isChangedByGesture, ReaderViewAbs.NavigationDirection direction);
}
