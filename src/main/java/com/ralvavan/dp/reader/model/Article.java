package com.ralvavan.dp.reader.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * One article of the document, with one Layout per layout description.
 */
public class Article {

	private final AVEDocument _document;
	private final List<Layout> _layouts = new ArrayList<Layout>();
	private String _title;
	private Page _currentPage;

	public Article(AVEDocument document) {
		_document = document;
	}

	public List<Layout> getLayouts() {
		return _layouts;
	}

	/**
	 * @return the layout for that description, or the first layout when none matches
	 */
	public Layout getLayout(LayoutDescription layoutDescription) {
		for (Layout layout : _layouts) {
			if (layout.getLayoutDescription() == layoutDescription) {
				return layout;
			}
		}
		return _layouts.isEmpty() ? null : _layouts.get(0);
	}

	/**
	 * @return the page at index (clamped into range) in the layout that fits the context
	 */
	public Page getPage(Context context, int index) {
		List<Page> pages = getLayout(_document.getBestLayout(context)).getPages();
		return pages.get(Math.max(0, Math.min(index, pages.size() - 1)));
	}

	public Page getFirstPage(Context context) {
		return getPage(context, 0);
	}

	public Page getLastPage(Context context) {
		return getPage(context, Integer.MAX_VALUE);
	}

	/** Records the article's current page. */
	public void setCurrentPage(Context context, Page page) {
		_currentPage = page;
	}

	public String getTitle() {
		return _title;
	}

	public void setTitle(String title) {
		_title = title;
	}
}
