/*
 * Adapter over the pages of one article, in the layout the document picks for the context. The
 * page list is fetched once in the constructor, so it reflects the layout chosen at that time.
 * Cells are LayoutPagerPage views reused through convertView.
 */
package com.ralvavan.dp.reader.widget.pager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralvavan.dp.reader.engine.navigation.LayoutPagerPage;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Page;

import java.util.List;

/**
 * One LayoutPagerPage per page of an article, in the document's best layout.
 */
public class PagerAdapterPage extends BaseAdapter {

	private final List<Page> _pages;

	public PagerAdapterPage(Context context, AVEDocument document, int articleIndex) {
		_pages = document.getArticles().get(articleIndex).getLayout(document.getBestLayout(context)).getPages();
	}

	@Override
	public int getCount() {
		return _pages.size();
	}

	@Override
	public Page getItem(int position) {
		return _pages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutPagerPage cell = convertView != null ? (LayoutPagerPage) convertView : new LayoutPagerPage(parent.getContext());
		// PagerLayout positions each cell by this index, so it is set on every bind, reused cells
		// included.
		cell.setPagerIndex(position);
		cell.updateModel(getItem(position));
		return cell;
	}
}
