package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

/**
 * One page of a PDF file (the file source), drawn in tiles.
 */
public class LEPDFDescription extends LayoutElementDescription {

	private static final long serialVersionUID = 1858340163L;
	private int _pageIndex;
	private Constants.Rect _srcRect;
	private boolean _tileOnlyWhenScaledEnabled;
	private Constants.Size _pdfPageSize;

	/**
	 * 0-based page in the PDF.
	 */
	public int getPageIndex() {
		return _pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		_pageIndex = pageIndex;
	}

	/**
	 * The part of the page to show, as page fractions or in PDF points; null for the whole page.
	 */
	public Constants.Rect getSrcRect() {
		return _srcRect;
	}

	public void setSrcRect(Constants.Rect srcRect) {
		_srcRect = srcRect;
	}

	public boolean isTileOnlyWhenScaledEnabled() {
		return _tileOnlyWhenScaledEnabled;
	}

	public void setTileOnlyWhenScaledEnabled(boolean tileOnlyWhenScaledEnabled) {
		_tileOnlyWhenScaledEnabled = tileOnlyWhenScaledEnabled;
	}

	/**
	 * Page size in PDF points, null until known.
	 */
	public Constants.Size getPdfPageSize() {
		return _pdfPageSize;
	}

	public void setPdfPageSize(Constants.Size pdfPageSize) {
		_pdfPageSize = pdfPageSize;
	}
}
