/*
 * Holds the sub-pages of a sub-layout in a mutable list. There is no setter or adder, so pages are
 * added through the live list that getPages returns, and they keep that order.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;

import java.util.ArrayList;
import java.util.List;

/**
 * A sub-layout: a pager of sub-pages inside a page.
 */
public class LESubLayoutDescription extends LayoutElementDescription {

	private static final long serialVersionUID = 2566123080L;
	private List<LESubLayoutPageDescription> _pages = new ArrayList<LESubLayoutPageDescription>();

	public List<LESubLayoutPageDescription> getPages() {
		return _pages;
	}
}
