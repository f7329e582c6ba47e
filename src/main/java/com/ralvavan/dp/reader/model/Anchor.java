package com.ralvavan.dp.reader.model;

/**
 * A named target in the document: a page, or a marker inside a sub-layout.
 */
public class Anchor {

	public enum AnchorType { Page, SublayoutMarker }

	private String _name;
	private AnchorType _anchorType = AnchorType.Page;
	private int _articleIndex;
	private int _pageIndexInArticle;
	/** Id of the LESubLayout holding the marker. */
	private String _layoutElementID;

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public AnchorType getAnchorType() {
		return _anchorType;
	}

	public void setAnchorType(AnchorType anchorType) {
		_anchorType = anchorType;
	}

	public int getArticleIndex() {
		return _articleIndex;
	}

	public void setArticleIndex(int articleIndex) {
		_articleIndex = articleIndex;
	}

	public int getPageIndexInArticle() {
		return _pageIndexInArticle;
	}

	public void setPageIndexInArticle(int pageIndexInArticle) {
		_pageIndexInArticle = pageIndexInArticle;
	}

	public String getLayoutElementID() {
		return _layoutElementID;
	}

	public void setLayoutElementID(String layoutElementID) {
		_layoutElementID = layoutElementID;
	}
}
