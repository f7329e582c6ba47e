/*
 * Holds the parsed data of one page: its ids, its place in the article, its size, its element,
 * marker and reading-motion lists, its resource and image paths, and how it enters the screen. The
 * three lists are final and have no setters, so the parser fills them through their getters, and
 * callers hold the page's own lists. The three transient links are null after deserialization.
 * getStatus() rebuilds the status on demand, but whoever restores a page must call
 * setReaderSettings and setParentLayout again.
 */
package com.ralvavan.dp.reader.model;

import com.ralvavan.dp.reader.model.layoutelements.LEMarkerDescription;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of an article layout. The status, the shared reader settings and the parent layout are runtime
 * links, not serialized.
 */
public class Page implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The page id. */
	private String _index;
	/** 0-based printed page numbers joined with ';'. */
	private String _pageIndex;
	private int _articleIndex;
	private int _indexInArticle;
	/** Unscaled size in layout pixels. */
	private Constants.Size _size = new Constants.Size(0, 0);
	/**
	 * Returned as is by getLayoutElements(), so adding to the returned list changes the page
	 * itself, and references handed out earlier stay valid.
	 */
	private final List<LayoutElementDescription> _layoutElements = new ArrayList<LayoutElementDescription>();
	private final List<LEMarkerDescription> _markers = new ArrayList<LEMarkerDescription>();
	private final List<ReadingMotion> _readingMotions = new ArrayList<ReadingMotion>();
	/** Id of the download part, null when the page needs none. */
	private String _resourceName;
	private String _resourcesPath;
	/** Absolute image paths joined with ';'. */
	private String _previewFilePath;
	private String _thumbnailFilePath;
	private String _statTag;
	/**
	 * Starts as a NONE transition, so getTransition() returns an object unless a caller passes
	 * null to setTransition.
	 */
	private PageTransition _transition = new PageTransition();
	/**
	 * Transient, so a restored page has no status until getStatus() builds one.
	 */
	private transient PageStatus _status;
	/**
	 * Transient, so it is null after deserialization until setReaderSettings is called again.
	 */
	private transient ReaderSettings _readerSettings;
	private transient Layout _parentLayout;

	public String getIndex() {
		return _index;
	}

	public void setIndex(String index) {
		_index = index;
	}

	public String getPageIndex() {
		return _pageIndex;
	}

	public void setPageIndex(String pageIndex) {
		_pageIndex = pageIndex;
	}

	public int getArticleIndex() {
		return _articleIndex;
	}

	public void setArticleIndex(int articleIndex) {
		_articleIndex = articleIndex;
	}

	public int getIndexInArticle() {
		return _indexInArticle;
	}

	public void setIndexInArticle(int indexInArticle) {
		_indexInArticle = indexInArticle;
	}

	public Constants.Size getSize() {
		return _size;
	}

	public void setSize(Constants.Size size) {
		_size = size;
	}

	/** In z order. */
	public List<LayoutElementDescription> getLayoutElements() {
		return _layoutElements;
	}

	/** The marker elements, also in getLayoutElements(). */
	public List<LEMarkerDescription> getMarkers() {
		return _markers;
	}

	public List<ReadingMotion> getReadingMotions() {
		return _readingMotions;
	}

	public String getResourceName() {
		return _resourceName;
	}

	public void setResourceName(String resourceName) {
		_resourceName = resourceName;
	}

	/** The folder of the download part. */
	public String getResourcesPath() {
		return _resourcesPath;
	}

	public void setResourcesPath(String resourcesPath) {
		_resourcesPath = resourcesPath;
	}

	public String getPreviewFilePath() {
		return _previewFilePath;
	}

	public void setPreviewFilePath(String previewFilePath) {
		_previewFilePath = previewFilePath;
	}

	/**
	 * Tests only for null, so an empty path string still counts as having a preview.
	 */
	public boolean hasPreview() {
		return _previewFilePath != null;
	}

	public String getThumbnailFilePath() {
		return _thumbnailFilePath;
	}

	public void setThumbnailFilePath(String thumbnailFilePath) {
		_thumbnailFilePath = thumbnailFilePath;
	}

	public String getStatTag() {
		return _statTag;
	}

	public void setStatTag(String statTag) {
		_statTag = statTag;
	}

	public PageTransition getTransition() {
		return _transition;
	}

	public void setTransition(PageTransition transition) {
		_transition = transition;
	}

	public PageStatus getStatus() {
		// The status is built on the first call with this page as owner, so its events carry the
		// page as source. Later calls return that same instance, and after the page is restored a
		// new one is built.
		if (_status == null) {
			_status = new PageStatus(this);
		}
		return _status;
	}

	/** The document's shared instance. */
	public ReaderSettings getReaderSettings() {
		return _readerSettings;
	}

	public void setReaderSettings(ReaderSettings readerSettings) {
		_readerSettings = readerSettings;
	}

	public Layout getParentLayout() {
		return _parentLayout;
	}

	public void setParentLayout(Layout parentLayout) {
		_parentLayout = parentLayout;
	}
}
