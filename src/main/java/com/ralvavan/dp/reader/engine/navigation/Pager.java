package com.ralvavan.dp.reader.engine.navigation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.widget.pager.PagerLayout;
import com.ralvavan.dp.reader.widget.pager.eventwell.EffectDecorator;
import com.ralvavan.dp.reader.widget.pager.eventwell.PagerLayoutEventWell;
import com.ralvavan.dp.reader.widget.pager.eventwell.PagerLayoutTabOverlayEventWell;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through the items of an adapter. At most three cells live, bound to the current item and
 * its neighbours; the current one is loaded and started. The cells lie in a PagerLayout, moved by
 * the pager's event well or by code.
 */
@SuppressLint("ViewConstructor")
public class Pager extends FrameLayout {

	private final PagerLayout _pagerLayout;
	private PagerLayoutEventWell _eventWell;
	private final List<OnPagerChangeListener> _pagerChangeListeners = new ArrayList<OnPagerChangeListener>();
	private final List<ILayoutPager> _cells = new ArrayList<ILayoutPager>();
	private BaseAdapter _adapter;
	private int _current = -1;
	// The cell whose load() was called and not yet undone by unload()
	private ILayoutPager _loadedCell;
	private PagerType _pagerType = PagerType.PagerPages;
	private boolean _forceClearEventWell;
	private boolean _forceSnapEndDirection;
	private boolean _inversedReading;
	private boolean _enableLoadCalled = true;

	public Pager(Context context, AVEDocument.NavigationModeType mode) {
		super(context);
		_pagerLayout = new PagerLayout(this);
		if (mode == AVEDocument.NavigationModeType.TAB) {
			_eventWell = new PagerLayoutTabOverlayEventWell(_pagerLayout);
		} else if (mode == AVEDocument.NavigationModeType.SWIPE) {
			_eventWell = new PagerLayoutEventWell(_pagerLayout);
		} else {
			_eventWell = new PagerLayoutEventWell(_pagerLayout) {
				@Override
				public AVEDocument.NavigationModeType getSwitchPageEventType() {
					return AVEDocument.NavigationModeType.NONE;
				}

				@Override
				public boolean isHandledScroll(GestureType type, GestureDirection direction, Constants.Point point) {
					return false;
				}
			};
		}
		addView(_eventWell.getNewLayout(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	// ///////////////////////////////////////////////////////////////////////////////////
	// CONFIGURATION
	// ///////////////////////////////////////////////////////////////////////////////////
	public void addOnPagerChangeListener(OnPagerChangeListener listener) {
		if (listener != null && !_pagerChangeListeners.contains(listener)) {
			_pagerChangeListeners.add(listener);
		}
	}

	public void removeOnPagerChangeListener(OnPagerChangeListener listener) {
		_pagerChangeListeners.remove(listener);
	}

	public void addOnScreenSwitchListener(PagerLayout.OnScreenSwitchListener listener) {
		if (listener != null) {
			_pagerLayout.addOnScreenSwitchListener(listener);
		}
	}

	public void removeOnScreenSwitchListener(PagerLayout.OnScreenSwitchListener listener) {
		_pagerLayout.removeOnScreenSwitchListener(listener);
	}

	/** ELLASTIC: resisted scroll past the first and last screens, springing back on release. */
	public void addEffect(EffectDecorator.EffectType type) {
		_eventWell = new EffectDecorator(_eventWell, type);
	}

	public void setPagerType(PagerType pagerType) {
		_pagerType = pagerType;
	}

	public PagerType getPagerType() {
		return _pagerType;
	}

	/** When true, a screen switch drops the gesture the event well is running. */
	public void setForceClearEventWell(boolean forceClear) {
		_forceClearEventWell = forceClear;
	}

	public void setOrientation(int linearLayoutOrientation) {
		_pagerLayout.setOrientation(linearLayoutOrientation);
	}

	public void showScrollBars(boolean show) {
		_pagerLayout.showScrollBars(show);
	}

	/** Right to left: item 0 lies at the far end. */
	public void setInversedReading(boolean inversed) {
		_inversedReading = inversed;
		_pagerLayout.setInversedReading(inversed);
	}

	/** When true, neighbours are snapped to the end side whatever their position. */
	public void setForceSnapEndDirection(boolean forceSnapEnd) {
		_forceSnapEndDirection = forceSnapEnd;
	}

	public void setMarginViews(int px) {
		_pagerLayout.setMargin(px);
	}

	/** Resets the cells; with loadNow the current item is preloaded, loaded and started. */
	public void setAdapter(BaseAdapter adapter, boolean loadNow) {
		for (ILayoutPager cell : _cells) {
			release(cell);
		}
		_adapter = adapter;
		_current = -1;
		if (loadNow && getCount() > 0) {
			goToPageInArticle(0, -1);
		}
	}

	public PagerLayoutEventWell getPagerLayoutEventWell() {
		return _eventWell;
	}

	public AVEDocument.NavigationModeType getSwitchPageEventType() {
		return _eventWell.getSwitchPageEventType();
	}

	public int getCount() {
		return _adapter == null ? 0 : _adapter.getCount();
	}

	// ///////////////////////////////////////////////////////////////////////////////////
	// CELLS
	// ///////////////////////////////////////////////////////////////////////////////////
	/** The live cell bound to that item, or null. */
	public ILayoutPager getLayoutPager(int itemIndex) {
		for (ILayoutPager cell : _cells) {
			if (cell.getPagerIndex() == itemIndex && itemIndex >= 0) {
				return cell;
			}
		}
		return null;
	}

	public ILayoutPager getCurrentLayoutPager() {
		return getLayoutPager(_current);
	}

	public int getCurrentPage() {
		return _current;
	}

	private boolean isLive(int item) {
		return item >= 0 && item < getCount();
	}

	private boolean isVertical() {
		return _pagerLayout.getOrientation() == LinearLayout.VERTICAL;
	}

	/** The side a cell is snapped to: the end for a cell lying before the current one. */
	private SnapDirectionType sideOf(int item) {
		boolean before = _inversedReading ? item > _current : item < _current;
		if (before || _forceSnapEndDirection) {
			return isVertical() ? SnapDirectionType.BOTTOM : SnapDirectionType.RIGHT;
		}
		return isVertical() ? SnapDirectionType.TOP : SnapDirectionType.LEFT;
	}

	/** Unloads a loaded cell, destroys it and marks it unbound. */
	private void release(ILayoutPager cell) {
		if (cell == _loadedCell) {
			cell.unload(sideOf(cell.getPagerIndex()));
			_loadedCell = null;
		}
		if (cell.getPagerIndex() >= 0) {
			cell.destroy();
			cell.setPagerIndex(-1);
		}
	}

	/** Binds a cell to the item, reusing a cell that is unbound or out of the window. */
	private ILayoutPager bind(int item) {
		ILayoutPager cell = getLayoutPager(item);
		if (cell != null || !isLive(item)) {
			return cell;
		}
		for (ILayoutPager c : _cells) {
			if (c.getPagerIndex() < 0 || Math.abs(c.getPagerIndex() - _current) > 1) {
				cell = c;
				break;
			}
		}
		if (cell != null) {
			release(cell);
		}
		View view = _adapter.getView(item, (View) cell, this);
		if (cell == null) {
			cell = (ILayoutPager) view;
			_cells.add(cell);
		}
		if (view.getParent() == null) {
			_pagerLayout.addView(view);
		}
		_pagerLayout.requestLayout();
		return cell;
	}

	private void preloadItem(int item) {
		ILayoutPager cell = bind(item);
		if (cell != null) {
			cell.preload(sideOf(item));
		}
	}

	/** Re-binds the current cell to that item, ready for the next preload or load. */
	public void prepareReuseCell(int itemIndex) {
		if (isLive(itemIndex)) {
			_current = itemIndex;
			bind(itemIndex);
			_pagerLayout.requestLayout();
		}
	}

	public void prepareReuseCellForFirstIndex() {
		prepareReuseCell(0);
	}

	public void prepareReuseCellForLastIndex() {
		prepareReuseCell(getCount() - 1);
	}

	/** Moves to the item without loading anything. */
	public void setCurrentScreen(int itemIndex, boolean animate) {
		if (isLive(itemIndex)) {
			_current = itemIndex;
			_pagerLayout.requestLayout();
		}
	}

	/** Preloads the current cell and its neighbours. */
	public void preload() {
		preloadItem(_current);
		preloadItem(_current - 1);
		preloadItem(_current + 1);
	}

	/** Preloads one cell, 0 being the current one. */
	public void preload(int cellOffset) {
		preloadItem(_current + cellOffset);
	}

	public void load() {
		ILayoutPager cell = getCurrentLayoutPager();
		if (cell != null && cell != _loadedCell) {
			unload();
			_loadedCell = cell;
			cell.load();
		}
	}

	public void start() {
		ILayoutPager cell = getCurrentLayoutPager();
		if (cell != null) {
			cell.start();
		}
	}

	public void enableLoadCalled(boolean enable) {
		_enableLoadCalled = enable;
	}

	public boolean isEnableLoadCalled() {
		return _enableLoadCalled;
	}

	public void unload() {
		if (_loadedCell != null) {
			_loadedCell.unload(sideOf(_loadedCell.getPagerIndex()));
			_loadedCell = null;
		}
	}

	/** Destroys the cell at offset -1, 0 or 1 of the current item; an unbound cell is skipped. */
	public void destroy(int cellOffset) {
		ILayoutPager cell = getLayoutPager(_current + cellOffset);
		if (cell != null) {
			release(cell);
		}
	}

	public void onPause() {
		for (ILayoutPager cell : liveCells()) {
			cell.onPause();
		}
	}

	public void onResume() {
		for (ILayoutPager cell : liveCells()) {
			cell.onResume();
		}
	}

	public void onPageTransitionStart() {
		for (ILayoutPager cell : liveCells()) {
			cell.onPageTransitionStart();
		}
	}

	public void setFactorScale(double factorScale) {
		for (ILayoutPager cell : liveCells()) {
			cell.setFactorScale(factorScale);
		}
	}

	public void refresh() {
		for (ILayoutPager cell : liveCells()) {
			cell.refresh();
		}
	}

	private List<ILayoutPager> liveCells() {
		List<ILayoutPager> live = new ArrayList<ILayoutPager>();
		for (ILayoutPager cell : _cells) {
			if (cell.getPagerIndex() >= 0) {
				live.add(cell);
			}
		}
		return live;
	}

	// ///////////////////////////////////////////////////////////////////////////////////
	// NAVIGATION
	// ///////////////////////////////////////////////////////////////////////////////////
	/**
	 * Hard jump: every cell is unloaded and re-bound, then the article and, inside it, the page
	 * are shown, loaded and started. isAtIndex fires even when nothing changed.
	 */
	public void goToPageInArticle(int article, int page) {
		if (!isLive(article)) {
			return;
		}
		for (ILayoutPager cell : _cells) {
			release(cell);
		}
		_current = article;
		ILayoutPager cell = bind(article);
		Pager inner = cell.getPager();
		if (inner != null && inner.isLive(page)) {
			inner.prepareReuseCell(page);
		}
		_pagerLayout.switchScreen(null, article, false);
	}

	/** Scrolls (or jumps) to the article, which shows the page its model records. */
	public void goToArticle(int article, boolean animate) {
		if (isLive(article)) {
			_pagerLayout.switchScreen(null, article, animate);
		}
	}

	public void goToPageInCurrentArticle(int page, boolean animate) {
		ILayoutPager cell = getCurrentLayoutPager();
		if (cell != null && cell.getPager() != null) {
			cell.getPager().goToArticle(page, animate);
		}
	}

	public void nextPage(boolean animate) {
		step(1, animate);
	}

	public void previousPage(boolean animate) {
		step(-1, animate);
	}

	/** Moves inside the current cell first (inner pager, or spread), else to the neighbour. */
	private boolean step(int delta, boolean animate) {
		ILayoutPager cell = getCurrentLayoutPager();
		if (cell == null) {
			return false;
		}
		Pager inner = cell.getPager();
		boolean moved = inner != null ? inner.step(delta, animate) : (delta > 0 ? cell.next(animate) : cell.previous(animate));
		if (!moved && isLive(_current + delta)) {
			_pagerLayout.switchScreen(null, _current + delta, animate);
			moved = true;
		}
		return moved;
	}

	// ///////////////////////////////////////////////////////////////////////////////////
	// CALLS OF THE PAGER LAYOUT
	// ///////////////////////////////////////////////////////////////////////////////////
	/** A switch to another screen begins: the target is made ready and every cell pauses. */
	public void onSwitchBegin(int screen) {
		if (screen != _current) {
			preloadItem(screen);
			onPageTransitionStart();
		}
	}

	/**
	 * The strip rests on the screen: the old cell is unloaded, the window re-bound and preloaded,
	 * the new cell loaded and started. Returns whether the current item changed.
	 */
	public boolean onSwitchSettled(int screen) {
		boolean changed = screen != _current;
		if (changed) {
			ILayoutPager old = getCurrentLayoutPager();
			_current = screen;
			if (old != null && old == _loadedCell) {
				// The article left becomes a neighbour: entered again from here, backwards when it lies before
				if (old instanceof LayoutPagerArticle) {
					((LayoutPagerArticle) old).updateModelNavigationPosition(old.getPagerIndex() > _current);
				}
				old.unload(sideOf(old.getPagerIndex()));
				_loadedCell = null;
			}
		}
		for (ILayoutPager cell : _cells) {
			if (Math.abs(cell.getPagerIndex() - _current) > 1) {
				release(cell);
			}
		}
		preload();
		if (_enableLoadCalled) {
			load();
			start();
		}
		return changed;
	}

	/** Tells the pager change listeners, after the screen switch listeners. */
	public void onSwitchDone(int screen, ITouchEventWell source, boolean changed) {
		if (_forceClearEventWell) {
			EventWellLayout.getInstance(getContext()).cancelGesture();
		}
		if (changed || source == null) {
			for (OnPagerChangeListener l : new ArrayList<OnPagerChangeListener>(_pagerChangeListeners)) {
				l.isAtIndex(this, screen, source);
			}
		}
	}

	/** Scroll positions in item space go to the live cells. */
	public void performPagerScroll(int initial, int position, int oldPosition, int pageSize) {
		boolean vertical = isVertical();
		for (ILayoutPager cell : liveCells()) {
			if (vertical) {
				cell.onPagerScroll(this, 0, initial, 0, position, 0, oldPosition, pageSize);
			} else {
				cell.onPagerScroll(this, initial, 0, position, 0, oldPosition, 0, pageSize);
			}
		}
	}
}
