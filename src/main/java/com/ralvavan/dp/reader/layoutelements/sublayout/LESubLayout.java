/*
 * Holds one SubLayoutPagerPage showing the sub-page at _index. showPage swaps the page model and
 * replays preload, load and start up to the state recorded in _loaded and _started. The gesture
 * listener accepts a scroll only when getStep gives a move to an existing sub-page, and changes
 * page when the gesture ends. goToMarker finds the sub-page owning a marker. When a different page
 * must load first, it stores the marker name until the pager reports the layout loaded. Listeners
 * are told the index each time a sub-page is started.
 */
package com.ralvavan.dp.reader.layoutelements.sublayout;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.LayoutPagerLoadListener;
import com.ralvavan.dp.reader.engine.navigation.SnapDirectionType;
import com.ralvavan.dp.reader.engine.navigation.SubLayoutPagerPage;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.visitor.LESubLayoutVisitor;
import com.ralvavan.dp.reader.layoutelements.visitor.LayoutElementVisitor;
import com.ralvavan.dp.reader.model.Anchor;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.layoutelements.LEMarkerDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESubLayoutDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESubLayoutPageDescription;

import java.util.ArrayList;
import java.util.List;

/**
 * Embedded pager of sub-pages, one shown at a time in a SubLayoutPagerPage. The sub-page's own
 * container scrolls its content; once it reaches its edge, a swipe along the sub-page's scroll
 * direction (reversed when flipped) moves to the next or previous sub-page. Its lifecycle drives
 * the current sub-page.
 */
public class LESubLayout extends LayoutElement<LESubLayoutDescription> {

	/**
	 * Called with the index each time a sub-page starts, from onStart and from showPage while
	 * started.
	 */
	public interface SubLayoutEventListener {
		void onPageSelected(LESubLayout sender, int index);
	}

	private final List<SubLayoutEventListener> _listeners = new ArrayList<SubLayoutEventListener>();
	private final SubLayoutPagerPage _pagerPage;
	/**
	 * -1 until the first sub-page is shown and again after destroy. Pager calls and gesture steps
	 * check it.
	 */
	private int _index = -1;
	/**
	 * Lifecycle flags that let showPage bring a new sub-page to the same state as this element.
	 */
	private boolean _loaded;
	private boolean _started;
	/**
	 * Marker name waiting for the next sub-page load, used and cleared by the load listener.
	 */
	private String _pendingMarker;

	private final LayoutElementEventWellListener<LESubLayout> _eventWell = new LayoutElementEventWellListener<LESubLayout>(this) {
		@Override
		public boolean beginGesture(GestureType type, GestureDirection direction, Constants.Point p) {
			// The gesture is taken only when it would reach an existing sub-page; otherwise it
			// stays with the sub-page or the page.
			return super.beginGesture(type, direction, p) && isHandledScroll(type, direction);
		}

		@Override
		public boolean isHandledScroll(GestureType type, GestureDirection direction) {
			int step = getStep(type, direction);
			// Example: with 3 pages at index 2, a step of +1 gives 3 and is refused.
			return step != 0 && _index + step >= 0 && _index + step < getPages().size();
		}

		@Override
		public boolean scrollHorizontal(MotionEvent e2, float distanceX) {
			// Both scroll callbacks consume the movement; the page changes only in endGesture.
			return true;
		}

		@Override
		public boolean scrollVertical(MotionEvent e2, float distanceY) {
			return true;
		}

		@Override
		public boolean endGesture(GestureType type, GestureDirection direction) {
			// Checked again with the end direction before the page changes.
			if (!isHandledScroll(type, direction))
				return false;
			showPage(_index + getStep(type, direction));
			return true;
		}
	};

	public LESubLayout(Context context) {
		super(context);
		_pagerPage = new SubLayoutPagerPage(context);
		_pagerPage.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		_pagerPage.setLayoutPagerLoadListener(new LayoutPagerLoadListener() {
			@Override
			public void onLayoutLoaded(LayoutContainer layoutContainer) {
				// Only the first load after goToMarker scrolls to the marker. Clearing the name
				// keeps later loads from jumping back to it.
				if (_pendingMarker != null) {
					layoutContainer.goToMarker(_pendingMarker);
					_pendingMarker = null;
				}
			}
		});
		addView(_pagerPage);
	}

	private List<LESubLayoutPageDescription> getPages() {
		return _layoutElementDescription.getPages();
	}

	/**
	 * +1 for a gesture toward the next sub-page, -1 toward the previous one, 0 for any other.
	 */
	private int getStep(ITouchEventWell.GestureType type, ITouchEventWell.GestureDirection direction) {
		// No page shown, or no direction, gives no step.
		if (_index < 0 || direction == null)
			return 0;
		int scroll = getPages().get(_index).getScrollDirection();
		boolean vertical = scroll == LESubLayoutPageDescription.SCROLL_DIRECTION_VERTICAL;
		// Only a scroll on the current sub-page's axis counts. For example, a vertical gesture on
		// a horizontal sub-page gives 0.
		if (type != (vertical ? ITouchEventWell.GestureType.ScrollVertical : ITouchEventWell.GestureType.ScrollHorizontal))
			return 0;
		// Left or Top means next. On a horizontally flipped sub-page, Left gives -1.
		int step = direction == ITouchEventWell.GestureDirection.Left || direction == ITouchEventWell.GestureDirection.Top ? 1 : -1;
		return scroll == LESubLayoutPageDescription.SCROLL_DIRECTION_HORIZONTAL_FLIPPED ? -step : step;
	}

	public void addSubLayoutListener(SubLayoutEventListener listener) {
		// A listener already in the list is not added again.
		if (!_listeners.contains(listener))
			_listeners.add(listener);
	}

	public LayoutContainer getCurrentLayoutContainer() {
		// Null before the first sub-page is shown and after destroy.
		return _index < 0 ? null : _pagerPage.getLayoutContainer();
	}

	/**
	 * Shows the sub-page holding the anchor's marker, then scrolls its container to the marker.
	 */
	public void goToMarker(Anchor anchor) {
		// Sub-pages are searched in order, and the first one holding a marker with the anchor's
		// name wins.
		if (anchor == null)
			return;
		for (int i = 0; i < getPages().size(); i++) {
			List<LEMarkerDescription> markers = getPages().get(i).getMarkers();
			// Sub-pages with a null marker list are skipped.
			for (int j = 0; markers != null && j < markers.size(); j++) {
				if (anchor.getName().equals(markers.get(j).getMarkerName())) {
					_pendingMarker = anchor.getName();
					// On the current sub-page it scrolls at once. Otherwise the page is shown and
					// the load listener scrolls once it reports loaded.
					if (i == _index) {
						_pagerPage.getLayoutContainer().goToMarker(_pendingMarker);
						_pendingMarker = null;
					} else {
						showPage(i);
					}
					return;
				}
			}
		}
	}

	/**
	 * Replaces the shown sub-page and brings the new one to the state of this element.
	 */
	private void showPage(int index) {
		// The old sub-page is unloaded only if it had been loaded.
		if (_loaded)
			_pagerPage.unload(SnapDirectionType.LEFT);
		_index = index;
		_pagerPage.updateModel(getPages().get(index));
		// Preload always runs; load and start follow only when this element has reached those
		// states.
		_pagerPage.preload(SnapDirectionType.LEFT);
		if (_loaded)
			_pagerPage.load();
		if (_started) {
			_pagerPage.start();
			// Listeners are told only once the page starts; before that, onStart tells them.
			performPageSelected();
		}
	}

	private void performPageSelected() {
		// Iterating over a copy lets a listener add listeners during the loop without a
		// ConcurrentModificationException.
		for (SubLayoutEventListener listener : new ArrayList<SubLayoutEventListener>(_listeners))
			listener.onPageSelected(this, _index);
	}

	@Override
	public void accept(LayoutElementVisitor visitor) {
		if (visitor instanceof LESubLayoutVisitor)
			((LESubLayoutVisitor) visitor).visit(this);
	}

	@Override
	public LayoutElementEventWellListener<?> getEventWellListener() {
		return _eventWell;
	}

	@Override
	public void onPreload() {
		// The first sub-page is shown at preload. An empty list leaves _index at -1, so later
		// lifecycle calls skip the pager.
		if (!getPages().isEmpty())
			showPage(0);
		setLoadContentState(Status.LoadState.Loaded);
	}

	@Override
	public void onLoad() {
		// The flag is set even with no page shown, so a later showPage also loads.
		_loaded = true;
		if (_index >= 0)
			_pagerPage.load();
	}

	@Override
	public void onStart() {
		_started = true;
		if (_index >= 0) {
			_pagerPage.start();
			performPageSelected();
		}
	}

	@Override
	public void onPause() {
		// Tells the pager a page transition begins; the lifecycle flags stay set.
		if (_index >= 0)
			_pagerPage.onPageTransitionStart();
	}

	@Override
	public void onUnload() {
		// The flags are cleared first, so a showPage after unload only preloads.
		_started = false;
		_loaded = false;
		if (_index >= 0)
			_pagerPage.unload(SnapDirectionType.LEFT);
	}

	@Override
	public void onDestroy() {
		if (_index >= 0)
			_pagerPage.destroy();
		// After the reset, getCurrentLayoutContainer returns null and getStep returns 0.
		_index = -1;
	}

	@Override
	public void onActivityPause() {
		// Forwarded even when no sub-page is shown.
		_pagerPage.onPause();
	}

	@Override
	public void onActivityResume() {
		_pagerPage.onResume();
	}
}
