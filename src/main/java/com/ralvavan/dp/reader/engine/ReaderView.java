/*
 * Hosts a paged document reader: a horizontal Pager holds one entry per article, and each
 * article's layout pager holds that article's pages. Navigation requests pick between an animated
 * scroll and a fade-out jump, and the shared EventWellLayout is deactivated while the reader
 * moves. Loading callbacks from the shared dispatcher wire each new layout element to the action
 * controller and global listeners, then fade the reader back in. Marker actions are queued per
 * (article, page) and run once that page is current and loaded. onDestroy must run to leave the
 * shared dispatcher and release the shared singletons.
 */
package com.ralvavan.dp.reader.engine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.engine.navigation.ILayoutPager;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainerAnimManager;
import com.ralvavan.dp.reader.engine.navigation.OnPagerChangeListener;
import com.ralvavan.dp.reader.engine.navigation.Pager;
import com.ralvavan.dp.reader.engine.navigation.PagerType;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementMedia;
import com.ralvavan.dp.reader.layoutelements.image.tile.TileLoader;
import com.ralvavan.dp.reader.layoutelements.map.MapCameraPosition;
import com.ralvavan.dp.reader.layoutelements.popup.LEPopupActivity;
import com.ralvavan.dp.reader.layoutelements.popup.LEPopupContainer;
import com.ralvavan.dp.reader.layoutelements.popup.LEPopupFullScreenActivity;
import com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayout;
import com.ralvavan.dp.reader.layoutelements.visitor.LESubLayoutVisitor;
import com.ralvavan.dp.reader.layoutelements.visitor.LayoutElementMediaVisitor;
import com.ralvavan.dp.reader.layoutelements.webview.LEWebViewFullScreenActivity;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Anchor;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.actions.AveActionChangeContentIndex;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveActionGoToMarker;
import com.ralvavan.dp.reader.model.actions.AveActionGoToWeb;
import com.ralvavan.dp.reader.model.actions.AveActionMapGoToLocation;
import com.ralvavan.dp.reader.model.actions.AveActionMediaGoTo;
import com.ralvavan.dp.reader.model.actions.AveActionShowPopup;
import com.ralvavan.dp.reader.model.layoutelements.LEImageCollectionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEVideoDescription;
import com.ralvavan.dp.reader.model.layoutelements.map.LEMapDescription;
import com.ralvavan.dp.reader.persistance.ReaderPDFPersistance;
import com.ralvavan.dp.reader.readingmotion.OnReadingMotionDetectorListener;
import com.ralvavan.dp.reader.readingmotion.OnReadingMotionNavigationListener;
import com.ralvavan.dp.reader.readingmotion.ReadingMotionNavigator;
import com.ralvavan.dp.reader.widget.pager.PagerAdapterArticle;
import com.ralvavan.dp.reader.widget.pager.PagerLayout;
import com.ralvavan.dp.reader.widget.pager.eventwell.EffectDecorator;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.AnimationMultiple;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.cache.BitmapCache;
import com.ralvavan.utils.wrapper.AFMultiOSWrapper;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listens to its own pagers, layout-container loading, multi-step animations, question dialogs and
 * reader-setting property changes, so most of the behaviour below runs from those callbacks.
 */
@SuppressLint({"ViewConstructor"})
public class ReaderView extends ReaderViewAbs implements PagerLayout.OnScreenSwitchListener, AnimationMultiple.AnimationMultipleListener, LayoutContainer.OnLoadingListener, DialogUtils.SimpleQuestionListener, PropertyChangeListener {

	// Dialog tag that makes both dialogCancelled and dialogResponse finish the activity.
	private static final String ACTION_DIALOG_ERROR = "ActionDialogError";
	private EventWellLayout _eventWellLayout;
	private OnReadingMotionDetectorListener _onReadingMotionDetectorListener;
	private OnReadingMotionNavigationListener _onReadingMotionNavigationListener;
	// Cast from getContext() in the constructor, so the view must be created with an Activity or
	// construction fails with a ClassCastException.
	private Activity _context;
	private PagerAdapterArticle _readerAdapter;
	private Pager _pagerForArticles;
	private Handler _handler;
	private AveActionController _aveActionController;
	private ReadingMotionNavigator _readingMotionNavigator;
	private ReaderGlobalListener _readerGlobalListeners;
	private AlphaAnimation _fadeInAnimation;
	private AlphaAnimation _fadeOutAnimation;
	// Stays false until the first isAtIndex callback. Until then every navigation is forced to run
	// without scroll animation, and configuration changes skip stopping the navigator and
	// resetting the container.
	private boolean _isReaderInitialized;
	// Applied in onFinishedLELoading: every media listener currently held by the global listener
	// object is added to each media element that accepts this visitor.
	private LayoutElementMediaVisitor _leMediaVisitor = new LayoutElementMediaVisitor() {

		@Override
		public void visit(LayoutElementMedia<?> le) {
			ArrayList<LayoutElementMedia.MediaEventListener> listeners = _readerGlobalListeners.getMediaListeners();
			for (LayoutElementMedia.MediaEventListener m : listeners) {
				le.addMediaEventListener(m);
			}
		}
	};
	// Same pattern as the media visitor, for sublayout event listeners on LESubLayout elements.
	private LESubLayoutVisitor _leSubLayoutVisitor = new LESubLayoutVisitor() {

		@Override
		public void visit(LESubLayout le) {
			ArrayList<LESubLayout.SubLayoutEventListener> listeners = _readerGlobalListeners.getSubLayoutListeners();
			for (LESubLayout.SubLayoutEventListener m : listeners) {
				le.addSubLayoutListener(m);
			}
		}
	};
	// Shows the reader again if the fade out did not complete in time
	private Runnable _fadeOutTimeOutRunnable = new Runnable() {

		@Override
		public void run() {
			fadeInReaderView();
		}
	};
	// Inline popup created by showPopup; kept so a configuration change can dismiss it while it is
	// showing.
	private LEPopupContainer _lePopup;
	private boolean _goToAnchorCalled;
	// Key x is the article index and y the page index. put replaces, so each page holds at most
	// one pending marker action.
	private Map<Point, AveActionGoToMarker> _pagePendingAveActions;
	private ReaderPDFPersistance _readerSettingsPersistor;

	public ReaderView(Context context, AVEDocument document) {
		super(context, document);

		// Carries the fade-out timeout and the posted move-to-rect animation; fadeInReaderView
		// removes the timeout from it.
		_handler = SafeHandler.getInstance().createHandler();

		_context = (Activity) getContext();
		_aveActionController = new AveActionController(this);

		_readingMotionNavigator = ReadingMotionNavigator.getInstance();
		_readingMotionNavigator.setController(this);

		_readerGlobalListeners = new ReaderGlobalListener();
		_isReaderInitialized = false;
		_lePopup = null;
		_goToAnchorCalled = false;

		_pagePendingAveActions = new HashMap<Point, AveActionGoToMarker>();

		// Must come after _context is assigned, because buildDiskCache passes _context to
		// BitmapCache.
		buildDiskCache();

		_readerSettingsPersistor = ReaderPDFPersistance.getInstance(context);

		// Settings are restored before this view is registered as their property listener, so
		// values applied during restore never reach propertyChange.
		if (isReaderPersistanceEnabled()) {
			_readerSettingsPersistor.restore(_document.getReaderSettings());
			
			_document.getReaderSettings().addPropertyChangeListener(this);
		}

		// Registered with the shared dispatcher until onDestroy, so loading callbacks from every
		// LayoutContainer arrive here.
		DispatchListenersManager.getInstance().addListener(LayoutContainer.OnLoadingListener.class, this);

		// Sets the document's orientation policy before the UI exists; unlockCurrentOrientation
		// reapplies the same policy after each screen switch.
		applyOrientation(_context, _document);

		// buildUI leaves the view INVISIBLE; it becomes visible only through fadeInReaderView,
		// once layout elements finish loading.
		buildUI();
		buildAnimation();

	}

	// Persistence is active only when the menu bar contains item 2. The same test gates restoring,
	// listening and saving.
	public boolean isReaderPersistanceEnabled() {
		return (_document.getMenuBar().containsItem(2));
	}

	// ///////////////////////////////////////////////////////////////////////////////////
	// BUILD ELEMENT
	// ///////////////////////////////////////////////////////////////////////////////////
	protected void buildUI() {
		// must have invisible during build
		this.setVisibility(INVISIBLE);

		_readerAdapter = new PagerAdapterArticle(_document);
		_readerAdapter.setPagerChangeListener(this);
		_readerAdapter.setScreenSwitchListener(this);

		// With swipe disabled the article pager gets NONE as its navigation mode, so it can only
		// be moved through the goTo methods.
		_pagerForArticles = new Pager(_context, (_document.isSwipeEnabled() ? _document.getArticleNavigation() : AVEDocument.NavigationModeType.NONE));
		_pagerForArticles.addOnPagerChangeListener(this);
		_pagerForArticles.addOnScreenSwitchListener(this);

		_pagerForArticles.addEffect(EffectDecorator.EffectType.ELLASTIC);
		_pagerForArticles.setPagerType(PagerType.PagerArticle);
		_pagerForArticles.setForceClearEventWell(true);
		_pagerForArticles.setOrientation(LinearLayout.HORIZONTAL);

		_pagerForArticles.setBackgroundColor(ReaderEngineConstants.READER_BACKGROUND_COLOR);

		// Scroll bars are hidden only when the paging mode equals 1; any other value leaves the
		// pager default.
		int pagingMode = _document.getPagingMode();
		if (pagingMode == 1)
			_pagerForArticles.showScrollBars(false);

		// Define the Inverse Reading
		if (!_document.isRightToLeftMode()) {
			_pagerForArticles.setInversedReading(false);
		} else {
			// Right-to-left documents reverse the reading direction and force snapping toward the
			// end direction.
			_pagerForArticles.setInversedReading(true);
			_pagerForArticles.setForceSnapEndDirection(true);
		}
		_pagerForArticles.setMarginViews(Pixels.convertPixelsToDips(getContext(), 12));
		_pagerForArticles.setAdapter(_readerAdapter, false);

		// The event well is a shared instance, and a view may have only one parent, so it is
		// detached from any earlier parent before being added here.
		_eventWellLayout = EventWellLayout.getInstance(_context);
		if (_eventWellLayout.getParent() != null) {
			((ViewGroup) _eventWellLayout.getParent()).removeView(_eventWellLayout);
		}

		_eventWellLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		// The article pager's event well is registered as the last receiver, so it gets touch
		// events after every other receiver in the layout.
		_eventWellLayout.addViewLastToReceiveEvents(_pagerForArticles.getPagerLayoutEventWell());
		
		// Added before the pager, so the pager is drawn on top of the event well.
		addView(_eventWellLayout);
		
		addView(_pagerForArticles);

	}

	protected void buildAnimation() {
		// Both fades last 200 ms: fade in decelerates, fade out accelerates.
		_fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
		_fadeInAnimation.setDuration(200);
		_fadeInAnimation.setInterpolator(new DecelerateInterpolator());

		_fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
		_fadeOutAnimation.setDuration(200);
		_fadeOutAnimation.setInterpolator(new AccelerateInterpolator());
	}

	// ///////////////////////////////////////////////////////////////////////////////////
	// ACCESSOR
	// ///////////////////////////////////////////////////////////////////////////////////
	public EventWellLayout removeEventWellLayout() {
		// Detaches the shared event well and hands it to the caller; nothing here adds it back.
		removeView(_eventWellLayout);
		
		return _eventWellLayout;
	}
	
	/**
	 * Define a listener for ReadingMotion's events
	 * @param onReadingMotionNavigationListener
	 */
	public void setOnReadingMotionNavigationListener(OnReadingMotionNavigationListener onReadingMotionNavigationListener) {
		_onReadingMotionNavigationListener = onReadingMotionNavigationListener;
		// The listener reaches the navigator only if guided navigation is on at the time of this
		// call; otherwise it is just stored.
		if (_document.getReaderSettings().isGuidedNavigationActivated()) {
			_readingMotionNavigator.setOnReadingMotionNavigationListener(_onReadingMotionNavigationListener);
		}
	}

	/**
	 * Define a listener for ReadingMotionDetector's events
	 * @param onReadingMotionDetectorListener
	 */
	public void setOnReadingMotionDetectorListener(OnReadingMotionDetectorListener onReadingMotionDetectorListener) {
		_onReadingMotionDetectorListener = onReadingMotionDetectorListener;
	}

	/**
	 * Get the AveActionController for this ReaderView
	 */
	public AveActionController getAveActionController() {
		return _aveActionController;
	}

	/**
	 * Get the ReadingMotionNavigator
	 */
	public ReadingMotionNavigator getReadingMotionNavigator() {
		return _readingMotionNavigator;
	}

	/**
	 * @param layoutElementID
	 * @return The layoutElement associated to the layoutElementID or null if no
	 *         layoutElement has been found.
	 */
	public LayoutElement<?> findLayoutElementByID(String layoutElementID, List<LayoutElement<?>> layoutElements) {
		// Scans the whole list without stopping, so when several elements match, the last one
		// found wins. A match on an element's own ID is not searched inside; otherwise only
		// VISIBLE sublayouts with a current container are searched recursively. Null entries and
		// elements with a null ID are skipped.
		LayoutElement<?> result = null;
		for (LayoutElement<?> layoutElement : layoutElements) {
			if (layoutElement != null) {
				if (layoutElement.getLayoutElementDescription().getID() != null && layoutElement.getLayoutElementDescription().getID().equals(layoutElementID)) {
					result = layoutElement;
				} else if (layoutElement instanceof LESubLayout && layoutElement.getVisibility() == View.VISIBLE) {
					LayoutContainer subLayoutContainer = ((LESubLayout) layoutElement).getCurrentLayoutContainer();
					if (subLayoutContainer != null) {
						LayoutElement<?> resultTemp = findLayoutElementByID(layoutElementID, subLayoutContainer.getLayoutElements());
						if (resultTemp != null) {
							result = resultTemp;
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * @param groupID
	 * @param layoutElements
	 * @return The layoutElements belonging to the groupID, including those
	 *         found in sublayouts.
	 */
	public List<LayoutElement<?>> findLayoutElementByGroupID(String groupID, List<LayoutElement<?>> layoutElements) {
		// Unlike the ID search, this recurses into every sublayout whatever its visibility and
		// does not skip null entries. The contains check removes duplicates only among elements at
		// the same level, because sublayout results are appended with addAll.
		List<LayoutElement<?>> result = new ArrayList<LayoutElement<?>>();
		for (final LayoutElement<?> layoutElement : layoutElements) {
			for (String leGroupID : layoutElement.getLayoutElementDescription().getGroupsIDs()) {
				if (leGroupID.equals(groupID) && !result.contains(layoutElement)) {
					result.add(layoutElement);
				}
			}

			if (layoutElement instanceof LESubLayout) {
				LayoutContainer subLayoutContainer = ((LESubLayout) layoutElement).getCurrentLayoutContainer();
				if (subLayoutContainer != null) {
					result.addAll(findLayoutElementByGroupID(groupID, subLayoutContainer.getLayoutElements()));
				}
			}
		}
		return result;
	}

	/**
	 * @return the avedocument
	 */
	public AVEDocument getAVEDocument() {
		return _document;
	}

	public ReaderGlobalListener getGlobalListener() {
		return _readerGlobalListeners;
	}

	// ///////////////////////////////////////////////////////////////////////////////////
	// INTERACTION
	// ///////////////////////////////////////////////////////////////////////////////////
	public void goToPreviousArticle() {
		// Page -1 means the article itself rather than a page: it leads goToPageInArticle to
		// internalGoToArticle.
		goToPageInArticle(getCurrentArticleIndex() - 1, (-1));
	}

	public void goToNextArticle() {
		goToPageInArticle(getCurrentArticleIndex() + 1, (-1));
	}

	public void goToNextPage() {
		goToPageInArticle(getCurrentArticleIndex(), getCurrentPageIndex() + 1);
	}

	public void goToPreviousPage() {
		goToPageInArticle(getCurrentArticleIndex(), getCurrentPageIndex() - 1);
	}

	/**
	 * Go to the specified indexPage in the specified indexArticle
	 * 
	 * @param indexArticle
	 * @param indexPage
	 */
	@Override
	public void goToPageInArticle(final int indexArticle, final int indexPage) {
		goToPageInArticle(indexArticle, indexPage, true);
	}

	// Entry point for article/page navigation. It clamps nothing: out-of-range articles are
	// ignored, and page indices are passed on unchecked.
	public void goToPageInArticle(int indexArticle, int indexPage, boolean withScrollAnimation) {

		// An article that doesn't exist (next or previous section at either end) leaves the reader where it is.
		if (indexArticle < 0 || indexArticle >= _pagerForArticles.getCount()) {
			return;
		}

		// Before the first isAtIndex the pager has not settled, so every jump is immediate.
		if (!_isReaderInitialized) {
			withScrollAnimation = false;
		}

		final int numArticle = getCurrentArticleIndex();
		final int numPage = getCurrentPageIndex();

		final ILayoutPager layoutPager = _pagerForArticles.getLayoutPager(indexArticle);

		int targetPage = 0;

		// Keep targetPage = 0 when the target article has no layout pager
		if (layoutPager != null) {
			Pager targetPager = layoutPager.getPager();
			if (targetPager != null) {
				targetPage = targetPager.getCurrentPage();
			}
		}
		// && binds before ||, so animation survives only for a neighbouring page in the same
		// article, or for an article at most one away whose remembered page equals indexPage.
		// Example: current (3,2) to (3,3) gives |2-3|=1, so it animates. (3,2) to (4,-1) has
		// indexPage -1 against targetPage 0, so it fades and jumps.
		if (withScrollAnimation == true && (indexArticle == numArticle && Math.abs(numPage - indexPage) < 2 || indexPage == targetPage && Math.abs(numArticle - indexArticle) < 2)) {
			withScrollAnimation = true;
		} else {
			withScrollAnimation = false;
		}

		// Without animation, page -1 goes to the article and any other page to that exact page;
		// both paths may fade out first.
		if (withScrollAnimation == false) {
			if (indexPage != (-1)) {
				internalGoToPageInArticle(indexArticle, indexPage);
			} else {
				internalGoToArticle(indexArticle, false);
			}
		} else {
			if (indexArticle == numArticle) {
				internalGoToPageInCurrentArticle(indexPage, true);
			} else if (indexPage == targetPage && indexArticle != numArticle) {
				internalGoToArticle(indexArticle, true);
			} else if (indexPage < 0) {
				internalGoToArticle(indexArticle, true);
			}
		}
	}

	// Applies the same animation decision as goToPageInArticle but has no article bounds check, so
	// callers must pass an article index the pager holds.
	public void goToPageInSpreadInArticle(int indexArticle, int indexSpread, int indexPage, boolean withScrollAnimation) {

		if (!_isReaderInitialized) {
			withScrollAnimation = false;
		}

		final int numArticle = getCurrentArticleIndex();
		final int numPage = getCurrentPageIndex();

		final ILayoutPager layoutPager = _pagerForArticles.getLayoutPager(indexArticle);

		int targetPage = 0;

		// Keep targetPage = 0 when the target article has no layout pager
		if (layoutPager != null) {
			Pager targetPager = layoutPager.getPager();
			if (targetPager != null) {
				targetPage = targetPager.getCurrentPage();
			}
		}
		if (withScrollAnimation == true && (indexArticle == numArticle && Math.abs(numPage - indexPage) < 2 || indexPage == targetPage && Math.abs(numArticle - indexArticle) < 2)) {
			withScrollAnimation = true;
		} else {
			withScrollAnimation = false;
		}

		if (withScrollAnimation == false) {
			if (indexPage != (-1)) {
				internalGoToPageInArticle(indexArticle, indexPage);
			} else {
				internalGoToArticle(indexArticle, false);
			}
		} else {
			if (indexArticle == numArticle) {
				internalGoToPageInCurrentArticle(indexPage, true);
			} else if (indexPage == targetPage && indexArticle != numArticle) {
				internalGoToArticle(indexArticle, true);
			} else if (indexPage < 0) {
				internalGoToArticle(indexArticle, true);
			}
		}
	}
	
	// Deactivating the event well blocks touches during the jump; isAtIndex reactivates it once
	// the pager settles.
	private void internalGoToPageInArticle(final int indexArticle, final int indexPage) {

		final int numArticle = getCurrentArticleIndex();
		final int numPage = getCurrentPageIndex();

		// Already at the target: nothing moves, so listeners are notified again and the view is
		// faded in directly, since no loading callback would do it.
		if (numArticle == indexArticle && numPage == indexPage) {
			LayoutContainer layoutContainer = _pagerForArticles.getLayoutPager(numArticle).getLayoutContainer();
			_readerGlobalListeners.performGoToPageInArticle(layoutContainer, indexArticle, indexPage);
			fadeInReaderView();
		} else {

			EventWellLayout.getInstance(_context).deactivate();
			fadeOutReaderView(new Runnable() {

				@Override
				public void run() {
					_pagerForArticles.goToPageInArticle(indexArticle, indexPage);

				}
			});

		}
	}

	// Already on page 0 of the target article counts as arrival. Otherwise guided navigation is
	// stopped and touches are blocked before moving.
	private void internalGoToArticle(final int article, final boolean withScrollAnimation) {

		final int numArticle = getCurrentArticleIndex();
		final int numPage = getCurrentPageIndex();

		if (numArticle == article && numPage == 0) {
			LayoutContainer layoutContainer = _pagerForArticles.getLayoutPager(numArticle).getLayoutContainer();
			_readerGlobalListeners.performGoToPageInArticle(layoutContainer, article, 0);
			fadeInReaderView();
		} else {

			_readingMotionNavigator.stop();
			EventWellLayout.getInstance(_context).deactivate();

			// Scrolling is kept only for an adjacent article; a longer jump fades out and moves
			// without scrolling.
			boolean animation = withScrollAnimation && Math.abs(numArticle - article) < 2;
			if (!animation) {
				fadeOutReaderView(new Runnable() {

					@Override
					public void run() {
						_pagerForArticles.goToArticle(article, false);
					}
				});
			} else {
				_pagerForArticles.goToArticle(article, true);
			}
		}
	}

	// Page -1 is ignored here. An equal page only re-notifies and fades in; otherwise the current
	// article's page pager scrolls.
	private void internalGoToPageInCurrentArticle(final int pageIndex, final boolean withScrollAnimation) {

		if (pageIndex != (-1)) {
			final int numArticle = getCurrentArticleIndex();
			final int numPage = getCurrentPageIndex();

			if (numPage == pageIndex) {
				LayoutContainer layoutContainer = _pagerForArticles.getLayoutPager(numArticle).getLayoutContainer();
				_readerGlobalListeners.performGoToPageInArticle(layoutContainer, numArticle, pageIndex);
				fadeInReaderView();
			} else {
				EventWellLayout.getInstance(_context).deactivate();

				_pagerForArticles.goToPageInCurrentArticle(pageIndex, true);

			}
		}
	}

	// Cancels any pending fade-out timeout first, so an early fade in does not fire the timeout
	// later. It animates only from INVISIBLE, so repeated calls do nothing.
	private void fadeInReaderView() {
		_handler.removeCallbacks(_fadeOutTimeOutRunnable);
		if (getVisibility() == INVISIBLE) {
			setVisibility(VISIBLE);
			startAnimation(_fadeInAnimation);
		}
	}

	// Runs onHiddenRunnable immediately when fade transitions are off or the view is already
	// hidden. Otherwise it runs at the end of the fade, after the view is set INVISIBLE. The
	// shared fade-out animation gets a new listener on each call.
	private void fadeOutReaderView(final Runnable onHiddenRunnable) {
		if (!_document.hasFadeTransitionEnable()) {
			onHiddenRunnable.run();
		} else if (getVisibility() == VISIBLE) {
			_fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					ReaderView.this.setVisibility(INVISIBLE);
					onHiddenRunnable.run();
				}
			});
			startAnimation(_fadeOutAnimation);
			// If nothing calls fadeInReaderView within 3000 ms of starting the fade out, the
			// timeout runnable shows the reader again.
			_handler.postDelayed(_fadeOutTimeOutRunnable, 3000);
		} else {
			onHiddenRunnable.run();
		}
	}

	// Returns null when the article has no layout pager.
	public Pager getPagerPages(int numArticle) {
		Pager p = null;
		ILayoutPager lp = _pagerForArticles.getLayoutPager(numArticle);
		if (lp != null)
			p = lp.getPager();

		return p;
	}

	public LayoutContainer getCurrentLayoutContainer() {

		return _pagerForArticles.getCurrentLayoutPager().getLayoutContainer();
	}

	@Override
	public int getCurrentArticleIndex() {
		return _pagerForArticles.getCurrentPage();
	}

	@Override
	public int getCurrentPageIndex() {
		// Falls back to 0 when the current article has no layout pager or page pager.
		int pageIndex = 0;
		Pager p = null;
		ILayoutPager lp = _pagerForArticles.getLayoutPager(getCurrentArticleIndex());
		if (lp != null) {
			p = lp.getPager();
		}
		if (p != null)
			pageIndex = p.getCurrentPage();

		return pageIndex;
	}

	public Pager getPagerArticles() {
		return _pagerForArticles;
	}

	// ///////////////////////////////////////////////////////////////////////////////////
	// REDEFINE METHODS
	// ///////////////////////////////////////////////////////////////////////////////////
	@Override
	public void onPause() {
		_pagerForArticles.onPause();
	}

	@Override
	public void onResume() {
		_pagerForArticles.onResume();
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onStop() {
		// stop any task when user leave the activity
		TileLoader.getInstance().stopAnyTask();
	}

	// Order: leave the shared dispatcher, release the shared event well, notify listeners, unload
	// the pager, then release the persistence instance.
	@Override
	public void onDestroy() {
		DispatchListenersManager.getInstance().removeListener(LayoutContainer.OnLoadingListener.class, this);
		EventWellLayout.releaseInstance();
		_readerGlobalListeners.performOnReleased(this);
		_pagerForArticles.unload();
		ReaderPDFPersistance.releaseInstance();
	}

	// The first settle marks the reader initialized. Touches come back unless guided navigation is
	// driving the reader. When the settled container already has elements, its pending marker
	// action runs here, because no later loading callback would trigger it.
	@Override
	public void isAtIndex(Pager sender, int index, ITouchEventWell eventWell) {

		if (!_isReaderInitialized) {
			_isReaderInitialized = true;
		}

		if (!_readingMotionNavigator.isRunning()) {
			EventWellLayout.getInstance(_context).activate();
		}

		if (_document.getReaderSettings().isGuidedNavigationActivated()) {
			getCurrentLayoutContainer().getReadingMotionDetector().setOnReadingMotionDetectorListener(_onReadingMotionDetectorListener);
		}
		
		super.isAtIndex(sender, index, eventWell);

		// A target page loaded before it became current runs its pending action now.
		if (!getCurrentLayoutContainer().getLayoutElements().isEmpty()) {
			launchPagePendingAveAction();
		}
	}

	// ///////////////////////////////////////////////////////////////////////////////////
	// LISTENER METHODS
	// ///////////////////////////////////////////////////////////////////////////////////
	@Override
	public void onScreenBeginSwitching(PagerLayout sender, int screen, ITouchEventWell event) {
		// Locked at the start of a switch and released in onScreenSwitched, so the device cannot
		// rotate in the middle of a page change.
		lockCurrentOrientation();
	}

	@Override
	public void onScreenSwitched(PagerLayout sender, int screen, ITouchEventWell event) {
		unlockCurrentOrientation();
	}


	public void lockCurrentOrientation() {

		// Locks to the sensor variant of whichever orientation is current; a square or undefined
		// configuration clears the request.
		final int orientation = getResources().getConfiguration().orientation;

		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Lock landscape
			_context.setRequestedOrientation(AFMultiOSWrapper.getScreenOrientationLandscapeSensor());
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			// Lock portrait
			_context.setRequestedOrientation(AFMultiOSWrapper.getScreenOrientationPortraitSensor());
		} else {
			// No orientation preference
			_context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
	}

	public void unlockCurrentOrientation() {
		applyOrientation(_context, getAVEDocument());
	}

	// Both layouts available leaves rotation free; only one locks to it; neither clears the
	// request. It is static so it can run with any activity and document.
	public static void applyOrientation(Activity activity, AVEDocument document) {
		if (document.isAvailableHLayout() && document.isAvailableVLayout()) {
			// Unlock orientation sensor
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		} else {
			if (document.isAvailableHLayout()) {
				// Lock Landscape sensor
				activity.setRequestedOrientation(AFMultiOSWrapper.getScreenOrientationLandscapeSensor());
			} else if (document.isAvailableVLayout()) {
				// Lock Portrait sensor
				activity.setRequestedOrientation(AFMultiOSWrapper.getScreenOrientationPortraitSensor());
			} else {
				// No orientation preference
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}
		}
	}

	// Posted to the handler so it runs after the current work. The listener is set before
	// starting, so onAnimationMultipleEnded is called when the move ends.
	public void startPageAnimationMoveTo(final Constants.Rect zone, final double scale) {

		_handler.post(new Runnable() {

			@Override
			public void run() {
				LayoutContainer currentLayoutContainer = getCurrentLayoutContainer();
				currentLayoutContainer.getAnimationsManager().setAnimationMultipleListener(ReaderView.this);
				currentLayoutContainer.getAnimationsManager().startAnimationMoveToRect(zone, scale);
			}
		});
	}

	@Override
	public void onAnimationMultipleStarted(Object sender) {
	}

	@Override
	public void onAnimationMultipleChanged(Object sender, float[] values) {

	}

	// The sender must be a LayoutContainerAnimManager. The listener is cleared and touches
	// reactivated, and a pager load disabled by snapTo is enabled and started here.
	@Override
	public void onAnimationMultipleEnded(Object sender) {
		((LayoutContainerAnimManager) sender).setAnimationMultipleListener(null);
		EventWellLayout.getInstance(_context).activate();

		if (!_pagerForArticles.isEnableLoadCalled()) {
			_pagerForArticles.enableLoadCalled(true);
			_pagerForArticles.load();
		}
	}

	@Override
	public void onAnimationMultipleStopped(Object sender) {
	}

	// The listener is added to the article pager and not removed here. Loading is disabled until
	// onAnimationMultipleEnded re-enables it.
	public void snapTo(OnPagerChangeListener listener, String pageID) {
		int articleIndex = getArticleIndexForPageID(pageID);

		_pagerForArticles.addOnPagerChangeListener(listener);

		_pagerForArticles.enableLoadCalled(false);
		// Within the current article the page pager must move too: the reader jumps to the page.
		List<Page> pages = _document.getArticles().get(articleIndex).getLayout(_document.getBestLayout(_context)).getPages();
		int pageIndex = 0;
		// The loop stops at the last page, so an unknown pageID selects the last page. Example:
		// three pages and no match give pageIndex 2.
		while (pageIndex < pages.size() - 1 && !pages.get(pageIndex).getIndex().equals(pageID)) {
			pageIndex++;
		}
		// A different page in the current article jumps within it; every other case scrolls to the
		// article.
		if (articleIndex == getCurrentArticleIndex() && pageIndex != getCurrentPageIndex()) {
			_pagerForArticles.goToPageInArticle(articleIndex, pageIndex);
		} else {
			_pagerForArticles.goToArticle(articleIndex, true);
		}
	}

	// The last article holding the page ID wins; an ID found nowhere gives article 0.
	private int getArticleIndexForPageID(String pageID) {
		int articleTargetedIndex = 0;
		int indexArticle = 0;
		LayoutDescription bestLayout = _document.getBestLayout(_context);
		for (Article article : _document.getArticles()) {
			for (Page page : article.getLayout(bestLayout).getPages()) {
				if (page.getIndex().equals(pageID)) {
					articleTargetedIndex = indexArticle;
				}
			}
			indexArticle++;
		}
		return articleTargetedIndex;
	}

	// ///////////////////////////////////////////////////////////////////////////////////
	// LOADING LISTENER METHOD
	// ///////////////////////////////////////////////////////////////////////////////////

	@Override
	public void onFinishedUnloading(LayoutContainer sender) {
	}

	@Override
	public void onFinishedPreloading(LayoutContainer sender) {
	}

	@Override
	public void onFinishedLoading(LayoutContainer sender) {
	}

	// Every created element reports its actions to the controller, including actions for elements
	// created before they are loaded.
	@Override
	public void onFinishedLECreated(LayoutContainer sender, List<LayoutElement<?>> layoutElements) {
		for (LayoutElement<?> layoutElement : layoutElements) {
			layoutElement.setOnActionListener(_aveActionController);
		}
	}

	// Runs for every loading container, including preloaded neighbours, so listener wiring happens
	// for each one.
	@Override
	public void onFinishedLELoading(LayoutContainer sender, List<LayoutElement<?>> layoutElements) {
		for (LayoutElement<?> layoutElement : layoutElements) {
			layoutElement.accept(_leMediaVisitor);
			layoutElement.accept(_leSubLayoutVisitor);
		}

		// Outside swipe mode the orientation is released here, unless guided navigation is
		// running.
		if (_pagerForArticles.getSwitchPageEventType() != AVEDocument.NavigationModeType.SWIPE) {
			if (!_readingMotionNavigator.isRunning()) {
				// Unlock orientation
				unlockCurrentOrientation();
			}
		}

		// Pending marker actions run only when the loaded container is the current one, so
		// preloaded neighbours do not consume them.
		if (sender == getCurrentLayoutContainer()) {
			launchPagePendingAveAction();
		}

		// Notifies GlobalListener that the page is shown
		performPageSelected(_currentArticleIndex, _currentPageIndex, false, _lastDirection);

		// Loading finished, so the reader is shown; this also cancels the fade-out timeout.
		fadeInReaderView();
	}

	// ///////////////////////////////////////////////////////////////////////////////////
	// INTERNAL METHODS
	// ///////////////////////////////////////////////////////////////////////////////////
	public void showScrollBars(boolean showScrollBar) {
		_pagerForArticles.showScrollBars(showScrollBar);
	}

	// The article pager always comes first, followed by the article's page pager when it exists.
	public List<Pager> getPagers(int articleIndex) {
		List<Pager> pagerList = new ArrayList<Pager>();
		pagerList.add(_pagerForArticles);
		ILayoutPager lp = _pagerForArticles.getLayoutPager(articleIndex);
		if (lp != null) {
			Pager pagerPage = lp.getPager();
			if (pagerPage != null) {
				pagerList.add(pagerPage);
			}
		}
		return pagerList;
	}

	public boolean isAnimationRunning() {
		LayoutContainer currentLayoutContainer = getCurrentLayoutContainer();
		return currentLayoutContainer.getAnimationsManager().isRunning();
	}

	// Re-issues the current position straight to the pager, bypassing the fade and same-page
	// checks of goToPageInArticle.
	public void forceRefresh() {
		_pagerForArticles.goToPageInArticle(getCurrentArticleIndex(), getCurrentPageIndex());
	}

	public void refresh() {
		_pagerForArticles.refresh();
	}

	public void removeBottomOffset() {
		getCurrentLayoutContainer().removeBottomOffset();
	}

	public void setBottomOffset(int offset) {
		getCurrentLayoutContainer().setBottomOffset(offset);
	}

	// ///////////////////////////////////////////////////////////////////////////////////
	// LAYOUT_ELEMENT_CALLING METHODS
	// ///////////////////////////////////////////////////////////////////////////////////
	public void goToWeb(View sender, AveActionGoToWeb aveActionGoToWeb) {

		// In extern mode the action itself is the dialog tag, and only a positive answer in
		// dialogResponse opens it outside the app.
		if (aveActionGoToWeb.isExternMode()) {
			DialogUtils.showSimpleQuestionDial(_context, R.drawable.afdpreaderengine_ic_fullscreen, aveActionGoToWeb.getWarningTitle(), aveActionGoToWeb.getWarningMessage(), aveActionGoToWeb.getValidLabel(), aveActionGoToWeb.getCancelLabel(), this, aveActionGoToWeb);
		} else {
			// Global listeners hear about the link only when the sender is a layout element; the
			// web view opens in every case.
			if (sender instanceof LayoutElement) {
				_readerGlobalListeners.performGoToWeb((LayoutElement<?>) sender, aveActionGoToWeb.getUrl());
			}

			// Opens the URL in the full-screen web view activity with a fade-in transition and no
			// exit animation.
			Intent i = new Intent(_context, LEWebViewFullScreenActivity.class);
			i.putExtra(LEWebViewFullScreenActivity.EXTRA_WEB_LINK, aveActionGoToWeb.getUrl());
			_context.startActivity(i);
			_context.overridePendingTransition(android.R.anim.fade_in, 0);
		}
	}

	public void goToWebExternal(AveActionGoToWeb aveActionGoToWeb) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(aveActionGoToWeb.getUrl()));
		_context.startActivity(i);
		_context.overridePendingTransition(android.R.anim.fade_in, 0);
	}

	// ///////////////////////////////////////////////////////////////////////////////////
	// DIALOG UTILS METHODS
	// ///////////////////////////////////////////////////////////////////////////////////
	@Override
	public void dialogCancelled(Object tag) {
		// The tag must not be null, since equals is called on it.
		if (tag.equals(ACTION_DIALOG_ERROR)) {
			_context.finish();
		}
	}

	// Error dialogs finish the activity whatever the answer; web-link dialogs act only on a
	// positive answer.
	@Override
	public void dialogResponse(boolean positive, Object tag) {
		if (tag.equals(ACTION_DIALOG_ERROR)) {
			_context.finish();
		} else if (tag instanceof AveActionGoToWeb) {
			if (positive) {
				goToWebExternal((AveActionGoToWeb) tag);
			}
		}
	}

	// The initial scale comes from the current container's screen-fit scale, so a current layout
	// container must exist.
	protected void showActivityPopup(AveActionShowPopup aveAction, boolean forceFullScreen, boolean addLEAfterAnim) {

		Intent i = new Intent(_context, LEPopupActivity.class);
		i.putExtra("EXTRA_FORCE_FULL_SCREEN", forceFullScreen);
		i.putExtra("EXTRA_ADD_LE_AFTER_ANIM", addLEAfterAnim);
		i.putExtra("EXTRA_LAYOUT_ELEMENT_CONTENT", aveAction.getContent());
		i.putExtra("EXTRA_INITIAL_SCALE", getCurrentLayoutContainer().getScreenFitScale());
		_context.startActivity(i);
	}

	protected void showActivityPopupFullScreen(AveActionShowPopup aveAction) {

		Intent i = new Intent(_context, LEPopupFullScreenActivity.class);
		i.putExtra("LESerializableContent", aveAction.getContent());
		_context.startActivity(i);
		_context.overridePendingTransition(R.anim.afdpreader_slide_bottom_to_top, R.anim.afdpreader_none);
	}

	// Type 2 opens the full-screen popup activity. Type 1 opens the popup activity, where
	// forceFullScreen evaluates to false and a video content adds its element after the animation.
	// Other types use the popup activity for video and an inline container for everything else.
	protected void showPopup(View anchorView, AveActionShowPopup aveAction) {
		int popupType = aveAction.getPopupType();
		LayoutElementDescription content = aveAction.getContent();
		boolean isVideo = content instanceof LEVideoDescription;

		if (popupType == 1 || popupType == 2) {
			boolean fullScreen = false;
			if (popupType == 2) {
				fullScreen = true;
			}

			if (fullScreen) {
				showActivityPopupFullScreen(aveAction);
			} else {
				boolean forceFullScreen = popupType == 2;
				showActivityPopup(aveAction, forceFullScreen, isVideo);
			}

			return;
		} else if (isVideo) {
			// Video content of any other popup type still gets the popup activity, never forced
			// full screen.
			showActivityPopup(aveAction, false, isVideo);
		} else {
			// Inline popup anchored on the view that triggered the action; it is kept in _lePopup
			// so it can be dismissed later.
			double initialScale = getCurrentLayoutContainer().getScreenFitScale();
			_lePopup = new LEPopupContainer(_context, aveAction.getContent(), initialScale);
			_lePopup.show(anchorView);
		}
	}

	// Only after initialization: the navigator stops before the superclass handles the change,
	// then the current container is unmasked and hidden, and an open inline popup is dismissed.
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {

		if (_isReaderInitialized) {
			_readingMotionNavigator.stop();
		}
		super.onConfigurationChanged(newConfig);

		if (_isReaderInitialized) {
			getCurrentLayoutContainer().removeMask();
			getCurrentLayoutContainer().setVisibility(View.GONE);

			if (_lePopup != null && _lePopup.isShowing()) {
				_lePopup.dismiss();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Each handled result becomes an AveAction targeting the element by ID and fed to the
		// controller with a null sender. 5113 restores video position and play state, 4900 an
		// image collection index, 6000 a map camera.
		if (requestCode == 5113) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				LEVideoDescription leVideoDesc = (LEVideoDescription) data.getSerializableExtra("ExtraDescription");
				int currentPosition = data.getExtras().getInt("resultPosition");
				boolean isPlaying = data.getExtras().getBoolean("resultIsPlaying");

				if (leVideoDesc != null) {
					final AveActionMediaGoTo aveAction = new AveActionMediaGoTo();
					aveAction.setContentId(leVideoDesc.getID());
					aveAction.setTargetPosition(currentPosition);
					aveAction.setPlaying(isPlaying);
					aveAction.setAllowedFullScreen(false);
					getAveActionController().onAveActionHappened(null, aveAction);
				}
			}
		} else if (requestCode == 4900) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				LEImageCollectionDescription layoutElemImageCollDesc = (LEImageCollectionDescription) data.getSerializableExtra("ExtraDescription");
				int index = data.getIntExtra("ExtraDiaporamaIndex", 0);

				if (layoutElemImageCollDesc != null) {
					final AveActionChangeContentIndex aveAction = new AveActionChangeContentIndex();
					aveAction.setContentId(layoutElemImageCollDesc.getID());
					aveAction.setIndex(index);
					getAveActionController().onAveActionHappened(null, aveAction);
				}
			}
		} else if (requestCode == 6000) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				LEMapDescription layoutElementMapDesc = (LEMapDescription) data.getSerializableExtra("ExtraDescription");
				MapCameraPosition mapCamPos = (MapCameraPosition) data.getSerializableExtra("ExtraCameraPosition");

				if (layoutElementMapDesc != null) {
					final AveActionMapGoToLocation aveAction = new AveActionMapGoToLocation();
					aveAction.setContentId(layoutElementMapDesc.getID());
					// The camera position extra is read without a null check, so a result carrying
					// a map description must also carry the camera position.
					aveAction.setLatitude(mapCamPos.getLat());
					aveAction.setLongitude(mapCamPos.getLng());
					aveAction.setZoom(mapCamPos.getZoom());
					aveAction.setMapType(mapCamPos.getMapType());
					getAveActionController().onAveActionHappened(null, aveAction);
				}
			}
		}
	}

	// Must list the same request codes as onActivityResult, or results would be routed elsewhere
	// or ignored.
	public boolean isRequestCodeTargeted(int requestCode) {
		boolean isReaderViewTargeted = false;

		// Video
		isReaderViewTargeted = isReaderViewTargeted || requestCode == 5113;

		// Image
		isReaderViewTargeted = isReaderViewTargeted || requestCode == 4900;

		// Map
		isReaderViewTargeted = isReaderViewTargeted || requestCode == 6000;

		return isReaderViewTargeted;
	}

	// Any property change, whatever its name, saves the whole settings object.
	@Override
	public void propertyChange(PropertyChangeEvent event) {

		if (isReaderPersistanceEnabled()) {
			_readerSettingsPersistor.save(_document.getReaderSettings());
		}
	}
	
	//////////////////////////////////////////////////////////////////////////////////
	////////// DISK CACHE ////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////
	
	protected void buildDiskCache() {
		// The cache directory is created with mkdir, so the document directory itself must already
		// exist.
		if (_document != null) {
			String cacheDirPath = _document.getDocumentPath() + File.separator + ".cache";
			File cacheDirFile = new File(cacheDirPath);
			if (!cacheDirFile.exists()) {
				cacheDirFile.mkdir();
			}
			// 50 * 1024 * 1024 = 52,428,800 bytes of disk cache, under the name issueCache.
			BitmapCache.getInstance(_context).initDiskCache(cacheDirPath, "issueCache", 50 * 1024 * 1024);
		}
	}
		
	// The superclass runs first; global listeners are then given the current layout container with
	// the selected position.
	@Override
	protected void performPageSelected(int articleIndex,
			int pageIndex,
			boolean isChangedByGesture,
			NavigationDirection direction) {

		super.performPageSelected(articleIndex, pageIndex, isChangedByGesture, direction);
		_readerGlobalListeners.performGoToPageInArticle(getCurrentLayoutContainer(), articleIndex, pageIndex);
	}
	
	
	/////////////////////////
	////////   Anchor  //////
	/////////////////////////
	
	static {
		// Loaded once, when the class is initialized; a missing library fails with
		// UnsatisfiedLinkError before any ReaderView exists.
		System.loadLibrary("nativeInterface");
	}
	
	// An unknown anchor ID does nothing. Only SublayoutMarker anchors create a marker action;
	// other anchors just navigate.
	public void goToAnchor(String anchorID) {
        AVEDocument document = getAVEDocument();
        Anchor anchorTarget = document.getAnchor(anchorID);
        
        Log.v(">> goToAnchor", ">>  " + anchorID);
        
        // The marker action is registered before navigating, so it is already pending when the
        // target page loads and isAtIndex or onFinishedLELoading looks for it.
        if (anchorTarget != null) {
            int articleIndex = anchorTarget.getArticleIndex();
            int pageIndex = anchorTarget.getPageIndexInArticle();
            
            Log.v(">> goToAnchor", ">>  "+articleIndex +" / "+ pageIndex);
            
            AveActionGoToMarker secondaryAction = null;
            if (anchorTarget.getAnchorType() == Anchor.AnchorType.SublayoutMarker) {
            	secondaryAction = new AveActionGoToMarker();
            	secondaryAction.setTriggerType(AveActionDescription.TriggerType.FinishedGoToArticlePage);
            	secondaryAction.setContentId(anchorTarget.getLayoutElementID());
            	secondaryAction.setMarkerId(anchorTarget.getName());
            }

            // Register the equivalent AveAction to launch if needed
			if (secondaryAction != null) {
				registerPageChangeAction(articleIndex, pageIndex, secondaryAction);
			}

            // If the current page is already the target, run the pending action now
			if (articleIndex == getCurrentArticleIndex()
					&& pageIndex == getCurrentPageIndex()) {
				launchPagePendingAveAction();
			} else {
				goToPageInArticle(articleIndex, pageIndex, true);
				_goToAnchorCalled = true;
			}
        }
    }
	
	// A negative page is stored as page 0, matching how launchPagePendingAveAction normalizes the
	// current page.
	public void registerPageChangeAction(int articleIndex, int pageIndex, AveActionGoToMarker action) {
		if (pageIndex < 0) {
			pageIndex = 0;
		}
		// Point uses value equality, so a newer action for the same page replaces the older one.
		_pagePendingAveActions.put(new Point(articleIndex, pageIndex), action);
	}
	
	// Looks for an action keyed by the current article and page; negative pages are read as 0.
	private void launchPagePendingAveAction() {
		int articleIndex = getCurrentArticleIndex();
		int pageIndex = getCurrentPageIndex();
		
		if (pageIndex < 0) {
			pageIndex = 0;
		}
		
		Point key = null;
		AveActionGoToMarker value = null;
		// Keys are compared field by field, so a matching entry is found even when it was stored
		// under a different Point instance.
		for (Map.Entry<Point, AveActionGoToMarker> pageChangeActionEntry : _pagePendingAveActions.entrySet()) {
			Point position = pageChangeActionEntry.getKey();
			
			if (articleIndex == position.x && pageIndex == position.y) {
				key = position;
				value = pageChangeActionEntry.getValue();
			}
		}
		
		if (key != null && value != null) {
			// Removed before executing, so each action runs at most once even if loading callbacks
			// repeat.
			_pagePendingAveActions.remove(key);
			executeGoToMarker(value);
		}
	}

	// Targets are resolved by the controller from the action's content ID, and any target that is
	// not a sublayout is skipped.
	public void executeGoToMarker(final AveActionGoToMarker action) {	
		for (LayoutElement<?> layoutElement : _aveActionController.getLayoutElementsTarget(action)) {
			if (layoutElement != null && layoutElement instanceof LESubLayout) {
				String markerID = action.getMarkerId();
				// The anchor is looked up in the document's anchors map by the marker ID and may
				// be null if the ID is unknown.
				Anchor anchor = getAVEDocument().getAnchors().get(markerID); 
				((LESubLayout)layoutElement).goToMarker(anchor);
			}
		}
	}

	// Steps the article pager directly, with no bounds check, fade or event-well handling.
	public void next(boolean withAnimation){
		_pagerForArticles.nextPage(withAnimation);
	}
	public void previous(boolean withAnimation){
		_pagerForArticles.previousPage(withAnimation);
	}
}
