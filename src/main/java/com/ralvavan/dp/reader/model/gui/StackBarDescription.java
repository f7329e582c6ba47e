/*
 * Holds the stack bar settings as plain mutable ints, each 0 until set. AVEGuiParser fills all six
 * from the attributes of a browseBar element whose type is "stack", and the always-visible flag
 * comes from BrowseBarDescription.
 */
package com.ralvavan.dp.reader.model.gui;

/**
 * A strip of articles, each a stack of its page thumbnails. Sizes in pixels.
 */
public class StackBarDescription extends BrowseBarDescription {

	private int _articleGap;
	private int _pageGap;
	/**
	 * Stored as parsed; no position value is checked or interpreted here.
	 */
	private int _barPosition;
	/**
	 * Read from the scrollDeceleration attribute; no unit or range is enforced here.
	 */
	private int _scrollDeceleration;
	private int _articleWidth;
	private int _articleHeight;

	public int getArticleGap() {
		return _articleGap;
	}

	public void setArticleGap(int articleGap) {
		_articleGap = articleGap;
	}

	public int getPageGap() {
		return _pageGap;
	}

	public void setPageGap(int pageGap) {
		_pageGap = pageGap;
	}

	public int getBarPosition() {
		return _barPosition;
	}

	public void setBarPosition(int barPosition) {
		_barPosition = barPosition;
	}

	public int getScrollDeceleration() {
		return _scrollDeceleration;
	}

	public void setScrollDeceleration(int scrollDeceleration) {
		_scrollDeceleration = scrollDeceleration;
	}

	public int getArticleWidth() {
		return _articleWidth;
	}

	public void setArticleWidth(int articleWidth) {
		_articleWidth = articleWidth;
	}

	public int getArticleHeight() {
		return _articleHeight;
	}

	public void setArticleHeight(int articleHeight) {
		_articleHeight = articleHeight;
	}
}
