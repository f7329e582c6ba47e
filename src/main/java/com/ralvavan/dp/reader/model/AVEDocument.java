/*
 * Root model of a parsed document, owning its articles, its layout descriptions by id, its named
 * anchors, the reader settings and the resource status. getBestLayout picks the layout description
 * that fits the device orientation, and Article uses it to choose which Layout's pages to show.
 * Paging mode, document type, transition and zoom flags are kept in the shared ReaderSettings,
 * while navigation, swipe and session flags live in plain fields. Part lists and page totals are
 * recomputed by walking articles, layouts and pages on every call.
 */
package com.ralvavan.dp.reader.model;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.gui.MenuBarDescription;
import com.ralvavan.dp.reader.model.stats.StatSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * The root of a parsed document: articles, layout variants, anchors and the shared reader settings.
 */
public class AVEDocument {

	public enum NavigationModeType { NONE, SWIPE, TAB }

	private final String _documentPath;
	private final List<Article> _articles = new ArrayList<Article>();
	/**
	 * Keyed by layout id; as a Hashtable it rejects null keys and values, and its iteration order
	 * is unspecified.
	 */
	private final Hashtable<String, LayoutDescription> _layoutDesc = new Hashtable<String, LayoutDescription>();
	private final Map<String, Anchor> _anchors = new HashMap<String, Anchor>();
	private final ReaderSettings _readerSettings = new ReaderSettings();
	/**
	 * Created with this document as owner; it reports resource availability and download progress
	 * for the whole document.
	 */
	private final AVEDocumentStatus _documentStatus = new AVEDocumentStatus(this);
	private MenuBarDescription _menuBar;
	/**
	 * Defaults: swipe navigation and fade transitions are on, right-to-left mode and session
	 * saving are off.
	 */
	private NavigationModeType _articleNavigation = NavigationModeType.SWIPE;
	private boolean _swipeEnabled = true;
	private boolean _rightToLeftMode;
	private boolean _articleSessionSaved;
	private boolean _lastPageReadSaved;
	private boolean _fadeTransitionEnable = true;
	private int _indexForSummaryArticle;
	private List<StatSettings> _statsSettings = new ArrayList<StatSettings>();
	private String _tocPath;
	private TocContent _tocContent;
	private AVEDocumentDescription _documentDescription;
	private boolean _subLayoutScrollBarsEnable;
	private boolean _subLayoutScrollBarsAlwaysVisible;

	/**
	 * @param documentPath the document folder
	 */
	public AVEDocument(String documentPath) {
		_documentPath = documentPath;
	}

	public String getDocumentPath() {
		return _documentPath;
	}

	public List<Article> getArticles() {
		return _articles;
	}

	public Article getArticle(int index) {
		// Throws IndexOutOfBoundsException for an index outside the article list.
		return _articles.get(index);
	}

	/** The layout descriptions by id. */
	public Hashtable<String, LayoutDescription> getLayoutDesc() {
		return _layoutDesc;
	}

	/**
	 * @return the layout for the context's orientation, else any layout
	 */
	public LayoutDescription getBestLayout(Context context) {
		// Example: a device in landscape with only a portrait layout gets no match, so the
		// fallback returns that portrait layout; with no layouts at all the result is null.
		LayoutDescription best = findLayout(context.getResources().getConfiguration().orientation);
		return best != null || _layoutDesc.isEmpty() ? best : _layoutDesc.elements().nextElement();
	}

	private LayoutDescription findLayout(int orientation) {
		// Returns the first fitting layout in Hashtable order, so when two layouts fit, insertion
		// order does not decide which one is chosen.
		for (LayoutDescription layoutDescription : _layoutDesc.values()) {
			if (layoutDescription.fits(orientation)) {
				return layoutDescription;
			}
		}
		return null;
	}

	public boolean isAvailableHLayout() {
		// Also true when a layout declares ORIENTATION_UNDEFINED, since fits accepts such a layout
		// for every orientation.
		return findLayout(Configuration.ORIENTATION_LANDSCAPE) != null;
	}

	public boolean isAvailableVLayout() {
		return findLayout(Configuration.ORIENTATION_PORTRAIT) != null;
	}

	public Map<String, Anchor> getAnchors() {
		return _anchors;
	}

	/** @return the anchor, or null when unknown */
	public Anchor getAnchor(String name) {
		return _anchors.get(name);
	}

	public ReaderSettings getReaderSettings() {
		return _readerSettings;
	}

	public AVEDocumentStatus getDocumentStatus() {
		return _documentStatus;
	}

	public MenuBarDescription getMenuBar() {
		return _menuBar;
	}

	public void setMenuBar(MenuBarDescription menuBar) {
		_menuBar = menuBar;
	}

	/** 0 = pages stacked vertically inside an article, 1 = pages side by side. */
	public int getPagingMode() {
		// Stored in ReaderSettings, so setPagingMode and hasTwoDimension read and write the same
		// value.
		return _readerSettings.getPagingMode();
	}

	public void setPagingMode(int pagingMode) {
		_readerSettings.setPagingMode(pagingMode);
	}

	public NavigationModeType getArticleNavigation() {
		return _articleNavigation;
	}

	public void setArticleNavigation(NavigationModeType articleNavigation) {
		_articleNavigation = articleNavigation;
	}

	public boolean isSwipeEnabled() {
		return _swipeEnabled;
	}

	public void setSwipeEnabled(boolean swipeEnabled) {
		_swipeEnabled = swipeEnabled;
	}

	public boolean isRightToLeftMode() {
		return _rightToLeftMode;
	}

	public void setRightToLeftMode(boolean rightToLeftMode) {
		_rightToLeftMode = rightToLeftMode;
	}

	/** Reopen each article on its saved page. */
	public boolean isArticleSessionSaved() {
		return _articleSessionSaved;
	}

	public void setArticleSessionSaved(boolean articleSessionSaved) {
		_articleSessionSaved = articleSessionSaved;
	}

	public boolean isLastPageReadSaved() {
		return _lastPageReadSaved;
	}

	public void setLastPageReadSaved(boolean lastPageReadSaved) {
		_lastPageReadSaved = lastPageReadSaved;
	}

	public boolean hasFadeTransitionEnable() {
		return _fadeTransitionEnable;
	}

	public void setFadeTransitionEnable(boolean fadeTransitionEnable) {
		_fadeTransitionEnable = fadeTransitionEnable;
	}

	/** True when articles and the pages stacked in them form a grid, so pages are labelled "article-page". */
	public boolean hasTwoDimension() {
		return getPagingMode() == 0;
	}

	/** The count of printed pages, from the pages' page indexes in each article's first layout. */
	public int getNbrTotalPages() {
		int count = 0;
		for (Article article : _articles) {
			// Articles without layouts add nothing, and only the first layout is counted, so
			// orientation variants are not counted twice.
			if (!article.getLayouts().isEmpty()) {
				for (Page page : article.getLayouts().get(0).getPages()) {
					// Each page adds the number of entries in its split page index, at least 1: an
					// index that splits into 2 entries adds 2, and one that yields none still adds
					// 1.
					count += Math.max(1, SpreadHelper.splitString(page.getPageIndex()).size());
				}
			}
		}
		return count;
	}

	public int getIndexForSummaryArticle() {
		return _indexForSummaryArticle;
	}

	public void setIndexForSummaryArticle(int indexForSummaryArticle) {
		_indexForSummaryArticle = indexForSummaryArticle;
	}

	/** The pages of every layout grouped by their download part. */
	public Map<String, List<Page>> getParts() {
		// A new map is built on every call, and getPart rebuilds it too; changes to the returned
		// map do not touch the document.
		Map<String, List<Page>> parts = new HashMap<String, List<Page>>();
		for (Article article : _articles) {
			for (Layout layout : article.getLayouts()) {
				// Pages of every layout are gathered, so one part collects pages from all
				// orientation variants.
				for (Page page : layout.getPages()) {
					String part = page.getResourceName();
					// Pages with a null or empty resource name belong to no part and are skipped.
					if (!TextUtils.isEmpty(part)) {
						if (!parts.containsKey(part)) {
							parts.put(part, new ArrayList<Page>());
						}
						parts.get(part).add(page);
					}
				}
			}
		}
		return parts;
	}

	/** @return the pages of that part, or null */
	public List<Page> getPart(String partId) {
		return getParts().get(partId);
	}

	public List<StatSettings> getStatsSettings() {
		return _statsSettings;
	}

	public void setStatsSettings(List<StatSettings> statsSettings) {
		// Null is replaced by an empty list, so getStatsSettings never returns null.
		_statsSettings = statsSettings != null ? statsSettings : new ArrayList<StatSettings>();
	}

	public String getTocPath() {
		return _tocPath;
	}

	public void setTocPath(String tocPath) {
		_tocPath = tocPath;
	}

	public void setTocContent(TocContent tocContent) {
		_tocContent = tocContent;
	}

	public void setDocumentDescription(AVEDocumentDescription documentDescription) {
		_documentDescription = documentDescription;
	}

	public void setDocumentType(Constants.AVEDocumentType documentType) {
		_readerSettings.setDocumentType(documentType);
	}

	public void setPageTransitionType(PageTransition.TransitionType transitionType) {
		_readerSettings.setTransitionType(transitionType);
	}

	public void setCanZoom(boolean canZoom) {
		_readerSettings.setCanZoom(canZoom);
	}

	public void setDisplayGlassPan(boolean displayGlassPan) {
		_readerSettings.setDisplayGlassPan(displayGlassPan);
	}

	public boolean isSubLayoutScrollBarsEnable() {
		return _subLayoutScrollBarsEnable;
	}

	public void setSubLayoutScrollBarsEnable(boolean subLayoutScrollBarsEnable) {
		_subLayoutScrollBarsEnable = subLayoutScrollBarsEnable;
	}

	public boolean isSubLayoutScrollBarsAlwaysVisible() {
		return _subLayoutScrollBarsAlwaysVisible;
	}

	public void setSubLayoutScrollBarsAlwaysVisible(boolean subLayoutScrollBarsAlwaysVisible) {
		_subLayoutScrollBarsAlwaysVisible = subLayoutScrollBarsAlwaysVisible;
	}
}
