/*
 * Base for reader views that turns a settled Pager into a page selection. When a Pager settles,
 * isAtIndex reads the current article and page back from the subclass and compares them with the
 * last values stored here. From that comparison it derives a navigation direction, then tells the
 * page change listeners. Subclasses also receive the activity lifecycle calls and the jump
 * requests.
 */
package com.ralvavan.dp.reader.engine;

import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.navigation.OnPagerChangeListener;
import com.ralvavan.dp.reader.engine.navigation.Pager;
import com.ralvavan.dp.reader.model.AVEDocument;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the reader view: keeps the selected article and page and tells the page change
 * listeners.
 */
public abstract class ReaderViewAbs extends FrameLayout implements OnPagerChangeListener {

	public enum NavigationDirection {
		NONE, FORWARD, BACKWARD
	}

	protected AVEDocument _document;
	/**
	 * Both indices start at -1, so the first settle, even on article 0 page 0, counts as FORWARD.
	 */
	protected int _currentArticleIndex = -1;
	protected int _currentPageIndex = -1;
	protected NavigationDirection _lastDirection = NavigationDirection.NONE;
	private final List<OnPageChangeListener> _pageChangeListeners = new ArrayList<OnPageChangeListener>();

	public ReaderViewAbs(Context context, AVEDocument document) {
		super(context);
		_document = document;
	}

	public void addPageChangeListener(OnPageChangeListener listener) {
		if (!_pageChangeListeners.contains(listener)) {
			_pageChangeListeners.add(listener);
		}
	}

	protected void performPageSelected(int articleIndex, int pageIndex, boolean isChangedByGesture, NavigationDirection direction) {
		for (OnPageChangeListener listener : new ArrayList<OnPageChangeListener>(_pageChangeListeners)) {
			listener.onPageSelected(this, articleIndex, pageIndex, isChangedByGesture, direction);
		}
	}

	@Override
	public void isAtIndex(Pager sender, int index, ITouchEventWell eventWell) {
		// The sender and index are not used; the position is read back from the subclass.
		int article = getCurrentArticleIndex();
		int page = getCurrentPageIndex();
		NavigationDirection direction = NavigationDirection.NONE;
		// From article 2 page 5, article 2 page 6 gives FORWARD, article 1 page 9 gives BACKWARD,
		// and article 2 page 5 again gives NONE.
		if (article > _currentArticleIndex || (article == _currentArticleIndex && page > _currentPageIndex)) {
			direction = NavigationDirection.FORWARD;
		} else if (article < _currentArticleIndex || page < _currentPageIndex) {
			direction = NavigationDirection.BACKWARD;
		}
		_currentArticleIndex = article;
		_currentPageIndex = page;
		_lastDirection = direction;
		// A non-null event well means a gesture moved the pager; jumps made by code pass null.
		performPageSelected(article, page, eventWell != null, direction);
	}

	public abstract void goToPageInArticle(int indexArticle, int indexPage);

	public abstract int getCurrentArticleIndex();

	public abstract int getCurrentPageIndex();

	public abstract void onPause();

	public abstract void onResume();

	public abstract void onStart();

	public abstract void onStop();

	public abstract void onDestroy();

	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
}
