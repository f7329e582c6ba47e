/*
 * An action description that names a target article and page by index. Both indexes are 0 until
 * set.
 */
package com.ralvavan.dp.reader.model.actions;

/**
 * Goes to a page of an article (page -1: the article entry).
 */
public class AveActionGoToArticle extends AveActionDescription {

	private static final long serialVersionUID = 2622157358L;
	private int _articleIndex;
	/**
	 * Defaults to 0, not -1, so an action built without setPageIndex does not point to the article
	 * entry.
	 */
	private int _pageIndex;

	public AveActionGoToArticle() {
		super(ACTION_TYPE_GOTOARTICLE);
	}

	public int getArticleIndex() {
		return _articleIndex;
	}

	public void setArticleIndex(int articleIndex) {
		_articleIndex = articleIndex;
	}

	public int getPageIndex() {
		return _pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		_pageIndex = pageIndex;
	}
}
