/*
 * Feeds the Pager one LayoutPagerArticle per article and reuses cells through convertView. The
 * listeners reach a cell only when it is created, so set them before the first getView.
 */
package com.ralvavan.dp.reader.widget.pager;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralvavan.dp.reader.engine.navigation.LayoutPagerArticle;
import com.ralvavan.dp.reader.engine.navigation.OnPagerChangeListener;
import com.ralvavan.dp.reader.engine.navigation.Pager;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;

/**
 * One LayoutPagerArticle per article of the document.
 */
public class PagerAdapterArticle extends BaseAdapter {

	private final AVEDocument _document;
	private OnPagerChangeListener _pagerChangeListener;
	private PagerLayout.OnScreenSwitchListener _screenSwitchListener;

	public PagerAdapterArticle(AVEDocument document) {
		_document = document;
	}

	public void setPagerChangeListener(OnPagerChangeListener listener) {
		_pagerChangeListener = listener;
	}

	public void setScreenSwitchListener(PagerLayout.OnScreenSwitchListener listener) {
		_screenSwitchListener = listener;
	}

	@Override
	public int getCount() {
		return _document.getArticles().size();
	}

	@Override
	public Article getItem(int position) {
		return _document.getArticles().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** The parent is the Pager: an article before its current one is entered backwards. */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A reused cell keeps the listeners it was created with.
		LayoutPagerArticle cell = convertView != null ? (LayoutPagerArticle) convertView
				: new LayoutPagerArticle(parent.getContext(), _document, _pagerChangeListener, _screenSwitchListener);
		// True when the parent is not a Pager, or when the position is at or after the Pager's
		// current page. Example: current page 3 and position 2 give false.
		cell.updateModelNavigationPosition(!(parent instanceof Pager) || position >= ((Pager) parent).getCurrentPage());
		// PagerLayout positions each cell by this index in onLayout, so it is set on every bind.
		cell.setPagerIndex(position);
		cell.updateModel(getItem(position));
		return cell;
	}
}
