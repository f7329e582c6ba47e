package com.ralvavan.dp.reader.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages shown side by side (PDF). Its size is the whole spread: summed widths, largest height.
 */
public class Spread extends Page {

	private static final long serialVersionUID = 1L;

	private final List<Page> _pages = new ArrayList<Page>();

	/** The inner pages, left to right. */
	public List<Page> getPages() {
		return _pages;
	}

	/** The summed widths of inner pages 0..i-1, in unscaled spread units. */
	public double getXPositionForPage(int i) {
		double x = 0;
		for (int j = 0; j < i && j < _pages.size(); j++) {
			x += _pages.get(j).getSize().width;
		}
		return x;
	}
}
