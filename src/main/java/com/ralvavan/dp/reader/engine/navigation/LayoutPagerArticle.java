/*
 * Shows one article in the reader. updateModel counts the pages of the article's best layout: with
 * more than one page it shows a Pager driven by a PagerAdapterPage, otherwise a single
 * LayoutPagerPage, and only that view is added. _isMultiplePages records this choice, and each
 * lifecycle call (preload, load, start, pause, resume, unload, destroy) goes only to the chosen
 * view. In multi-page mode the start page comes from the saved session, or, in paging mode 1, from
 * the navigation direction. An internal screen-switch listener keeps the article's current page in
 * step with the pager. The caller's pager listeners are detached on each update and attached again
 * on the first load after it.
 */
package com.ralvavan.dp.reader.engine.navigation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.ReaderEngineConstants;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.persistance.ReaderPersistance;
import com.ralvavan.dp.reader.widget.pager.PagerAdapterPage;
import com.ralvavan.dp.reader.widget.pager.PagerLayout;
import com.ralvavan.dp.reader.widget.pager.eventwell.EffectDecorator;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.adapter.AFIGenItem;

@SuppressLint("ViewConstructor")
public class LayoutPagerArticle extends FrameLayout implements AFIGenItem<Article>, ILayoutPager
{
	// Le modele
	private Article _model;
	
	// L'indice du pager
	private int _pagerIndex;
	
	/**
	 * Source of layout choice, paging mode, direction settings and session persistence used
	 * throughout.
	 */
	private AVEDocument _aveDocument;
	
	// Vue: si il n'y a qu'une page dans l'article on utilise le layoutPagerPage
	private LayoutPagerPage _layoutPagerPage;
	/**
	 * Set by updateModel; chooses which child every other method talks to.
	 */
	private boolean _isMultiplePages;
	// Vue: si il y a n pages dans l'article on utilise le pager
	private Pager _pagerForPages;
	
	// Pager Adapter
	private PagerAdapterPage _readerAdapter;
	
	/**
	 * Set true by each multi-page updateModel and cleared by load once the caller's listeners are
	 * attached, so they are added only on the first load after an update.
	 */
	private boolean _isFirstMultiplePagesLoad;
	
	// reference the current screen Type
	private SnapDirectionType _snapDirection;
	
	private PagerLayout.OnScreenSwitchListener _onScreenSwitchListener;
	
	private OnPagerChangeListener _onPagerChangeListener;
	
	/**
	 * Pager page captured at unload or destroy. In unload it is restored when the article session
	 * is saved.
	 */
	private int _savedPageInPagerBeginUnload;
	
	/**
	 * Set through updateModelNavigationPosition. In paging mode 1 it picks the first page
	 * (forward) or the last page (backward) when loading and unloading.
	 */
	private boolean _navigationPositionForward;	
	
	public LayoutPagerArticle(Context context, AVEDocument aveDocument, OnPagerChangeListener onPagerChangeListener,
			PagerLayout.OnScreenSwitchListener onScreenSwitchListener)
	{
		super(context);
		_aveDocument = aveDocument;
				
		_isMultiplePages = false;
		_isFirstMultiplePagesLoad = true;
		_snapDirection = SnapDirectionType.LEFT;
		_savedPageInPagerBeginUnload = 0;
		_navigationPositionForward = true;
		_onPagerChangeListener = onPagerChangeListener;
		_onScreenSwitchListener = onScreenSwitchListener;
		
		// Construction UI
		buildUI();
	}
	
	/**
	 * Builds both possible children once; updateModel only decides which one is attached.
	 */
	public void buildUI()
	{
		_layoutPagerPage = new LayoutPagerPage(getContext());
		_layoutPagerPage.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		_layoutPagerPage.setBackgroundColor(ReaderEngineConstants.READER_BACKGROUND_COLOR);
		
		com.ralvavan.dp.reader.model.AVEDocument.NavigationModeType forPages = _aveDocument.getArticleNavigation();
		// With swipe disabled, the page pager gets navigation mode NONE, whatever the article
		// navigation setting.
		if (!_aveDocument.isSwipeEnabled())
			forPages = AVEDocument.NavigationModeType.NONE;
		
		_pagerForPages = new Pager(getContext(), forPages);
		
		// Mode de pagination 0 : pages verticales
		if (_aveDocument.getPagingMode() == 0)
		{
			// Only vertical paging mode 0 gets the elastic effect.
			_pagerForPages.addEffect(EffectDecorator.EffectType.ELLASTIC);
		}
		
		_pagerForPages.setPagerType(PagerType.PagerPages);
		_pagerForPages.setForceClearEventWell(true);
		_pagerForPages.setBackgroundColor(ReaderEngineConstants.READER_BACKGROUND_COLOR);
		// 12 (6 on each side) passed through Pixels.convertPixelsToDips as the gap between pages.
		_pagerForPages.setMarginViews(Pixels.convertPixelsToDips(getContext(),6 * 2));
		_pagerForPages.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		_pagerForPages.addOnScreenSwitchListener(new PagerLayout.OnScreenSwitchListener() {
			
			@Override
			public void onScreenSwitched(PagerLayout sender, int screen, ITouchEventWell gestureEvent) {
				// Mise a jour de la page courante
				if (_model != null) {
					_model.setCurrentPage(getContext(), _model.getPage(getContext(), screen));
				}
			}
			
			@Override
			public void onScreenBeginSwitching(PagerLayout sender, int screen, ITouchEventWell gestureEvent) {
				
			}
		});
	}
	
	@Override
	public int getPagerIndex()
	{
		return _pagerIndex;
	}
		
	@Override
	public void setPagerIndex(int pagerIndex)
	{
		_pagerIndex = pagerIndex;
	}
	
	public void updateModelNavigationPosition(boolean forward)
	{
		_navigationPositionForward = forward;
	}
	
	@Override
	public void updateModel(Article model)
	{	
		_model = model;

		// Clears the previous child so only the view chosen below is shown.
		removeAllViews();
		
		LayoutDescription bestLayout = _aveDocument.getBestLayout(getContext());
		
		// More than one page uses the pager. The single-page branch reads index 0, so the layout
		// is expected to have at least one page.
		if ((_model.getLayout(bestLayout).getPages().size() > 1))
		{
			_isMultiplePages = true;
			
			// Position of the article in the document, used both by the adapter and as the key for
			// the saved page.
			int indexArticle = _aveDocument.getArticles().indexOf(_model);
			
			// Pour toutes les pages de l'article actuel on charge l'article dans un pager
			
			// On ajoute le pager avec ses effects
			if (_aveDocument.getPagingMode() == 0)
			{
				// Vertical mode is never read in reverse. Horizontal mode reverses reading and
				// forces end-direction snapping only for right-to-left documents.
				_pagerForPages.setOrientation(LinearLayout.VERTICAL);
				
				// inverse ? non !
				_pagerForPages.setInversedReading(false);
			}
			else
			{
				_pagerForPages.setOrientation(LinearLayout.HORIZONTAL);
				_pagerForPages.showScrollBars(false);
				
				if (!_aveDocument.isRightToLeftMode())
					_pagerForPages.setInversedReading(false);
				else
				{
					_pagerForPages.setInversedReading(true);
					_pagerForPages.setForceSnapEndDirection(true);
				}
			}
						
			// The caller's listeners are detached during the adapter reset and re-attached by load
			// through _isFirstMultiplePagesLoad.
			_pagerForPages.removeOnScreenSwitchListener(_onScreenSwitchListener);
			_pagerForPages.removeOnPagerChangeListener(_onPagerChangeListener);
			
			_isFirstMultiplePagesLoad = true;
			
			_readerAdapter = new PagerAdapterPage(getContext(), _aveDocument, indexArticle);
			_pagerForPages.setAdapter(_readerAdapter, false);
			_pagerForPages.unload();
			
			// In modes other than 1, the start page is the saved one when the session is saved,
			// else 0. In mode 1 it depends on direction: a five-page article entered backward
			// starts at index 4.
			int indexPage = 0;
			
			if (_aveDocument.getPagingMode() != 1)
			{
				if (_aveDocument.isArticleSessionSaved())
				{
					ReaderPersistance persist = ReaderPersistance.getInstance();
					if (persist != null)
					{
						indexPage = persist.getPageIndexForArticle(indexArticle);
					}
				}
			}
			else
			{
				if (_navigationPositionForward)
				{
					indexPage = 0;
				}
				else
				{
					indexPage = _model.getLayout(bestLayout).getPages().size() - 1;
				}
			}
					
			// Mise a jour de la page courante
			_model.setCurrentPage(getContext(), _model.getPage(getContext(), indexPage));
			_pagerForPages.setCurrentScreen(indexPage, false);
			_pagerForPages.prepareReuseCell(indexPage);

			addView(_pagerForPages);
		}
		else
		{
			// Mise a jour de la page courante
			Page page = _model.getLayout(bestLayout).getPages().get(0);
			_model.setCurrentPage(getContext(), page);
			
			_isMultiplePages = false;
			_layoutPagerPage.updateModel(_model.getLayout(bestLayout).getPages().get(0));
			
			addView(_layoutPagerPage);
			Log.d("LayoutPagerArticle", "addView(_layoutPagerPage) ");
		}
	}
	
	@Override
	public ComponentStateType getComponentStateType()
	{
		// A page pager without a current page has no model bound yet.
		if (_isMultiplePages && _pagerForPages.getCurrentLayoutPager() == null)
			return ComponentStateType.WaitingModel;
		// The state comes from whichever child is active.
		return _isMultiplePages ?
				_pagerForPages.getCurrentLayoutPager().getComponentStateType() :
				_layoutPagerPage.getComponentStateType();
	}
	
	@Override
	public void refresh()
	{
		// Rebuilds the adapter while keeping the pager on the page it showed. The view is then
		// removed and re-added.
		if(_isMultiplePages)
		{
			int indexArticle = _aveDocument.getArticles().indexOf(_model);
			
			// Pour toutes les pages de l'article actuel on charge l'article dans un pager
			int indexPage = _pagerForPages.getCurrentPage();
			_readerAdapter = new PagerAdapterPage(getContext(), _aveDocument, indexArticle);
			_pagerForPages.setAdapter(_readerAdapter, false);
			
			_pagerForPages.setCurrentScreen(indexPage, false);
			_pagerForPages.unload();
			_pagerForPages.prepareReuseCell(indexPage);
			
			removeView(_pagerForPages);
			addView(_pagerForPages);
		}
		else
		{
			// The single-page view is rebound to the page from a freshly computed best layout, and
			// its bounds are reset.
			LayoutDescription bestLayout = _aveDocument.getBestLayout(getContext());
			
			_layoutPagerPage.updateModel(_model.getLayout(bestLayout).getPages().get(0));
			_layoutPagerPage.reinitBounds();
		}
	}
	
	@Override
	public void start()
	{
		if(!_isMultiplePages)
		{
			_layoutPagerPage.start();
		}
		else
		{
			_pagerForPages.start();
		}
	}
	
	@Override
	public void onPause()
	{
		if(!_isMultiplePages)
		{
			_layoutPagerPage.onPause();
		}
		else
		{
			_pagerForPages.onPause();
		}
	}
	
	@Override
	public void onResume()
	{
		if(!_isMultiplePages)
		{
			_layoutPagerPage.onResume();
		}
		else
		{
			_pagerForPages.onResume();
		}
	}
	
	@Override
	public LayoutContainer getLayoutContainer()
	{
		// Returns null in multi-page mode while the pager has no current page; onPagerScroll
		// checks for this.
		LayoutContainer layoutContainer = null;
		if(_isMultiplePages)
		{
			if(_pagerForPages.getCurrentLayoutPager() != null)
			{
				layoutContainer = _pagerForPages.getCurrentLayoutPager().getLayoutContainer();
			}
		}
		else
		{
			layoutContainer = _layoutPagerPage.getLayoutContainer();
		}
		
		return layoutContainer;
	}

	@Override
	public Pager getPager()
	{
		// The pager is exposed only in multi-page mode; otherwise null.
		return _isMultiplePages ? _pagerForPages : null;
	}
	
	@Override
	public void preload(SnapDirectionType snapDirection)
	{
		_snapDirection = snapDirection;
		
		if(!_isMultiplePages)
		{
			_layoutPagerPage.preload(snapDirection);
		}
		else
		{	
	        // Entering from the right makes the pager snap toward its end direction before
	        // preloading screen 0.
	        if(_snapDirection.equals(SnapDirectionType.RIGHT))
	        {
	        	_pagerForPages.setForceSnapEndDirection(true);
	        }
	        
			_pagerForPages.preload(0);
		}
	}
	
	@Override
	public void load()
	{
		if(!_isMultiplePages)
		{
			_layoutPagerPage.load();
		}
		else
		{
			// Order: the pager is preloaded, its event well is registered to receive touches, it
			// loads, and then, the first time only, the caller's listeners are attached.
			_pagerForPages.preload();
			EventWellLayout.getInstance(getContext()).addViewToReceiveEvents(_pagerForPages.getPagerLayoutEventWell());
			_pagerForPages.load();
			
			if(_isFirstMultiplePagesLoad)
			{
				_isFirstMultiplePagesLoad = false;
				_pagerForPages.addOnScreenSwitchListener(_onScreenSwitchListener);
				_pagerForPages.addOnPagerChangeListener(_onPagerChangeListener);
			}
		}
	}
	
	@Override
	public void onPageTransitionStart()
	{
		if(!_isMultiplePages)
		{
			_layoutPagerPage.onPageTransitionStart();
		}
		else
		{
			_pagerForPages.onPageTransitionStart();
		}
	}
	
	@Override
	public void unload(SnapDirectionType preloadedDirection)
	{
		if(!_isMultiplePages)
		{
			_layoutPagerPage.unload(preloadedDirection);
		}
		else
		{
			// Saves the current page, unloads, and destroys the neighbours at -1 and 1. It then
			// picks the cell to reuse: the saved page if the session is saved; otherwise the first
			// page in modes other than 1; in mode 1 the first or last page by navigation
			// direction. The article's current page is set to match.
			_savedPageInPagerBeginUnload = _pagerForPages.getCurrentPage();
			_pagerForPages.unload();
			_pagerForPages.destroy(-1);
			_pagerForPages.destroy(1);
			
			if (_aveDocument.isArticleSessionSaved())
			{
				_pagerForPages.prepareReuseCell(_savedPageInPagerBeginUnload);
				_model.setCurrentPage(getContext(), _model.getPage(getContext(), _savedPageInPagerBeginUnload));
			}
			else if (_aveDocument.getPagingMode() != 1)
			{
				if (!_aveDocument.isArticleSessionSaved())
				{
					_pagerForPages.prepareReuseCellForFirstIndex();
					_model.setCurrentPage(getContext(), _model.getFirstPage(getContext()));
				}
			}
			else
			{
				if (_navigationPositionForward)
				{
					_pagerForPages.prepareReuseCellForFirstIndex();
					_model.setCurrentPage(getContext(), _model.getFirstPage(getContext()));
				}
				else
				{
					_pagerForPages.prepareReuseCellForLastIndex();
					_model.setCurrentPage(getContext(), _model.getLastPage(getContext()));
				}
			}
			
			// Mirrors the registration made in load.
			EventWellLayout.getInstance(getContext()).removeViewToReceiveEvents(_pagerForPages.getPagerLayoutEventWell());
		}
	}
	
	@Override
	public void destroy()
	{
		if(!_isMultiplePages)
		{
			_layoutPagerPage.destroy();
		}
		else
		{
			// Unlike unload, all three cells (-1, 0, 1) are destroyed and the pager is reset to
			// its first index, whatever the session setting.
			_savedPageInPagerBeginUnload = _pagerForPages.getCurrentPage();
			_pagerForPages.destroy(-1);
			_pagerForPages.destroy(0);
			_pagerForPages.destroy(1);
			
			_pagerForPages.prepareReuseCellForFirstIndex();
		}
	}
	
	@Override
	public void setLayoutPagerLoadListener(LayoutPagerLoadListener layoutPagerLoadListener)
	{
		// In multi-page mode only the current page's layout pager gets the listener, if there is one.
		if(!_isMultiplePages)
		{
			// No listener is set when the pager has no current layout pager yet.
			_layoutPagerPage.setLayoutPagerLoadListener(layoutPagerLoadListener);
		}
		else if(_pagerForPages.getCurrentLayoutPager() != null)
		{
			//Set the pagerLayoutLoadListener of the current PagerLayout
			_pagerForPages.getCurrentLayoutPager().setLayoutPagerLoadListener(layoutPagerLoadListener);
		}
	}
	
	@Override
	public void onPagerScroll(Pager sender, int initialX, int initialY, int x, int y,
		int oldx, int oldy, int pageSize)
	{
		// Forwards the pager scroll to the active container, if there is one.
		LayoutContainer container = getLayoutContainer();
		if(container != null)
		{
			container.onPagerScroll(sender, initialX, initialY, x, y, oldx, oldy, pageSize);
		}
	}

	@Override
	public void setFactorScale(double factorScale)
	{
		if(!_isMultiplePages)
		{
			_layoutPagerPage.setFactorScale(factorScale);
		}
		else
		{
			// Mise à jour du factorScale sur le pager
			_pagerForPages.setFactorScale(factorScale);
		}
	}
	
	/**
	 * Go to the next page, delegated to the single page layout
	 * 
	 * @param overrideAnimation passed through to the single page layout
	 * @return the result of the single page layout navigation
	 */
	@Override
	public boolean next(boolean overrideAnimation)
	{
		return _layoutPagerPage.next(overrideAnimation);
	}
	
	/**
	 * Go to the previous page, delegated to the single page layout
	 * 
	 * @param overrideAnimation passed through to the single page layout
	 * @return the result of the single page layout navigation
	 */
	@Override
	public boolean previous(boolean overrideAnimation)
	{
		return _layoutPagerPage.previous(overrideAnimation);
	}
}
