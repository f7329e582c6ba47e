/*
 * Lays the Pager's screens along one axis, one page size (cell extent plus margin) apart, and
 * moves between them by scrolling itself. An event well drives it: dragBy follows the finger, then
 * switchScreen picks a target and either animates there with the Scroller, one animation frame at
 * a time, or settles at once. settle snaps exactly onto the target, resets the drag state and
 * notifies the Pager and the listeners. onScrollChanged reports every scroll to the Pager in
 * reading order. _atRest, _targetScreen and _initialScroll are shared by the drag, switch and
 * layout paths, and keep them consistent.
 */
package com.ralvavan.dp.reader.widget.pager;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.navigation.ILayoutPager;
import com.ralvavan.dp.reader.engine.navigation.Pager;

import java.util.ArrayList;
import java.util.List;

/**
 * Scrolling strip of the Pager's screens. Each cell lies at its item position (mirrored when the
 * reading is inversed), separated by the margin; the strip is dragged by its event well and
 * snaps to a screen with a Scroller.
 */
@SuppressLint("ViewConstructor")
public class PagerLayout extends ViewGroup {

	public interface OnScreenSwitchListener {
		void onScreenSwitched(PagerLayout sender, int screen, ITouchEventWell event);

		void onScreenBeginSwitching(PagerLayout sender, int screen, ITouchEventWell event);
	}

	/**
	 * Length of the snap animation, in milliseconds.
	 */
	private static final int SNAP_DURATION = 300;

	private final Pager _pager;
	private final Scroller _scroller;
	private final List<OnScreenSwitchListener> _listeners = new ArrayList<OnScreenSwitchListener>();
	private int _orientation = LinearLayout.HORIZONTAL;
	private boolean _inversed;
	private boolean _elastic;
	private boolean _defaultTouchEvent = true;
	private int _margin;
	// At rest the strip lies on the current screen; a drag or a switch moves it away
	private boolean _atRest = true;
	/**
	 * Holds -1 when no switch is in progress. The animation runnable stops as soon as it sees -1.
	 */
	private int _targetScreen = -1;
	private ITouchEventWell _switchSource;
	/**
	 * The scroll offset when the strip left rest, given to the Pager as the start of the current
	 * move.
	 */
	private int _initialScroll;

	private final Runnable _animation = new Runnable() {
		@Override
		public void run() {
			// A drag cancels a switch by setting -1, so a frame that was already posted ends here
			// without settling.
			if (_targetScreen < 0) {
				return;
			}
			if (_scroller.computeScrollOffset()) {
				scrollTo(_scroller.getCurrX(), _scroller.getCurrY());
				// Reposted each frame until the Scroller finishes, and then settle runs.
				postOnAnimation(this);
			} else {
				settle();
			}
		}
	};

	public PagerLayout(Pager pager) {
		super(pager.getContext());
		_pager = pager;
		_scroller = new Scroller(getContext());
	}

	public void setActivatedDefaultTouchEvent(boolean activated) {
		_defaultTouchEvent = activated;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When an event well has switched default handling off, the view neither consumes nor
		// intercepts touches.
		return _defaultTouchEvent && super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return _defaultTouchEvent && super.onInterceptTouchEvent(ev);
	}

	public void addOnScreenSwitchListener(OnScreenSwitchListener listener) {
		if (!_listeners.contains(listener)) {
			_listeners.add(listener);
		}
	}

	public void removeOnScreenSwitchListener(OnScreenSwitchListener listener) {
		_listeners.remove(listener);
	}

	public Scroller getScroller() {
		return _scroller;
	}

	public int getOrientation() {
		return _orientation;
	}

	public void setOrientation(int orientation) {
		_orientation = orientation;
		// The old offset was along the other axis, so the scroll is reset before layout places the
		// cells again.
		scrollTo(0, 0);
		requestLayout();
	}

	public void setInversedReading(boolean inversed) {
		_inversed = inversed;
		requestLayout();
	}

	public void setElastic(boolean elastic) {
		_elastic = elastic;
	}

	public void setMargin(int margin) {
		_margin = margin;
		requestLayout();
	}

	public void showScrollBars(boolean show) {
		setHorizontalScrollBarEnabled(show && isHorizontal());
		setVerticalScrollBarEnabled(show && !isHorizontal());
	}

	public int getCurrentScreen() {
		return _pager.getCurrentPage();
	}

	private boolean isHorizontal() {
		return _orientation == LinearLayout.HORIZONTAL;
	}

	private int extent() {
		return isHorizontal() ? getWidth() : getHeight();
	}

	/** The extent of a cell plus the margin. */
	public int getPageSize() {
		// Example: a 1080 px wide strip with a margin of 20 gives 1100, so screen 2 starts at
		// scroll 2200 when not inversed.
		return extent() + _margin;
	}

	private int slot(int screen) {
		// Example: with 5 screens and inversed reading, screen 0 lies in slot 4 and screen 4 in
		// slot 0.
		return _inversed ? _pager.getCount() - 1 - screen : screen;
	}

	private int scrollOf(int screen) {
		return slot(screen) * getPageSize();
	}

	private int scroll() {
		return isHorizontal() ? getScrollX() : getScrollY();
	}

	private void scrollToPosition(int position) {
		if (isHorizontal()) {
			scrollTo(position, 0);
		} else {
			scrollTo(0, position);
		}
	}

	/**
	 * The screen to rest on from the present scroll: the nearest one for sign 0, else the next one
	 * towards greater (sign > 0) or smaller scroll positions.
	 */
	public int getRestScreen(int sign) {
		int size = getPageSize();
		// Before layout the size is 0, and the fraction is taken as 0.
		float f = size > 0 ? scroll() / (float) size : 0;
		// Example: size 1100 and scroll 1650 give 1.5. Sign 0 rounds to 2, a positive sign takes
		// the ceiling 2, and a negative sign takes the floor 1.
		int s = (int) (sign > 0 ? Math.ceil(f) : sign < 0 ? Math.floor(f) : Math.round(f));
		// s is a slot; slot maps a slot back to its screen the same way, so inversed with 5
		// screens, slot 1 gives screen 3.
		return slot(Math.max(0, Math.min(_pager.getCount() - 1, s)));
	}

	/** Whether a gesture in that direction can move the strip from the current screen. */
	public boolean canScroll(ITouchEventWell.GestureDirection direction) {
		// Left and Top need a slot after the current one, Right and Bottom a slot before it.
		// Example: 3 screens at slot 2 give false for Left. Any other direction is true whenever
		// there are two or more screens.
		int s = slot(getCurrentScreen());
		if (direction == ITouchEventWell.GestureDirection.Left || direction == ITouchEventWell.GestureDirection.Top) {
			return s < _pager.getCount() - 1;
		}
		if (direction == ITouchEventWell.GestureDirection.Right || direction == ITouchEventWell.GestureDirection.Bottom) {
			return s > 0;
		}
		return _pager.getCount() > 1;
	}

	/**
	 * Drags the strip by delta pixels, at most to the neighbouring screens; past the first or last
	 * screen only with the elastic effect, resisted. Returns false when it could not move.
	 */
	public boolean dragBy(int delta) {
		// A drag during a switch animation stops it where it is and takes over. settle does not
		// run, so the listeners hear of no end for that switch.
		if (_targetScreen >= 0) {
			_targetScreen = -1;
			_scroller.forceFinished(true);
			removeCallbacks(_animation);
		}
		int current = scroll();
		// The first move after rest records where the strip started.
		if (_atRest) {
			_atRest = false;
			_initialScroll = current;
		}
		int size = getPageSize();
		int last = (_pager.getCount() - 1) * size;
		// Example: size 1100, 3 screens, current slot 1: base 1100, low 0, high 2200, last 2200.
		// Without elasticity, a target of 2500 stops at 2200. With it, only a third of delta is
		// applied, and the limit grows to 2200 + 360 for a 1080 px extent.
		int base = scrollOf(Math.max(0, getCurrentScreen()));
		int low = Math.max(0, base - size);
		int high = Math.min(last, base + size);
		int target = current + delta;
		if (target < low || target > high) {
			int slack = 0;
			if (_elastic) {
				target = current + delta / 3;
				slack = extent() / 3;
			}
			// Slack is added only at the ends of the strip. At an inner bound (low > 0 or high <
			// last), movement stops at the neighbour screen even when elastic.
			target = Math.max(low == 0 ? -slack : low, Math.min(high == last ? last + slack : high, target));
		}
		scrollToPosition(target);
		// False tells the event well that the strip did not move, for example when it is pinned at
		// a bound.
		return target != current;
	}

	public void performScreenBeginSwitching(ITouchEventWell source, int screen) {
		switchScreen(source, screen, true);
	}

	/**
	 * Moves to the screen (clamped), telling the listeners when it begins and when it rests there.
	 */
	public void switchScreen(ITouchEventWell source, int screen, boolean animate) {
		int count = _pager.getCount();
		if (count == 0) {
			return;
		}
		// Example: with 4 screens, a request for screen 7 goes to 3.
		screen = Math.max(0, Math.min(count - 1, screen));
		// Drops a pending frame of an earlier switch, so two animations never run together.
		removeCallbacks(_animation);
		_targetScreen = screen;
		_switchSource = source;
		if (_atRest) {
			_atRest = false;
			_initialScroll = scroll();
		}
		_pager.onSwitchBegin(screen);
		// The list is copied, so a listener may add or remove listeners during its callback.
		for (OnScreenSwitchListener l : new ArrayList<OnScreenSwitchListener>(_listeners)) {
			l.onScreenBeginSwitching(this, screen, source);
		}
		int from = scroll();
		int to = scrollOf(screen);
		// The Pager or a listener may start another switch during the callbacks above. The
		// _targetScreen check then keeps this call from animating or settling a stale target.
		if (animate && from != to && _targetScreen == screen) {
			if (isHorizontal()) {
				_scroller.startScroll(from, 0, to - from, 0, SNAP_DURATION);
			} else {
				_scroller.startScroll(0, from, 0, to - from, SNAP_DURATION);
			}
			postOnAnimation(_animation);
		} else if (_targetScreen == screen) {
			settle();
		}
	}

	private void settle() {
		int screen = _targetScreen;
		ITouchEventWell source = _switchSource;
		// State is cleared before any callback, so a callback that starts a new switch or drag
		// finds the strip at rest.
		_targetScreen = -1;
		_switchSource = null;
		_atRest = true;
		// The Pager hears first, and its result is passed to onSwitchDone after the listeners have
		// run.
		boolean changed = _pager.onSwitchSettled(screen);
		// Sets the exact slot offset, both after an animation and when settling without one.
		scrollToPosition(scrollOf(screen));
		for (OnScreenSwitchListener l : new ArrayList<OnScreenSwitchListener>(_listeners)) {
			l.onScreenSwitched(this, screen, source);
		}
		_pager.onSwitchDone(screen, source, changed);
	}

	private int itemSpace(int position) {
		// Turns a scroll offset into a distance in reading order. Example: 5 screens, size 1100,
		// inversed: offset 4400 gives 0, and 0 gives 4400.
		return _inversed ? (_pager.getCount() - 1) * getPageSize() - position : position;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (getPageSize() > 0) {
			boolean h = isHorizontal();
			// Skipped before layout, when the page size is 0.
			_pager.performPagerScroll(itemSpace(_initialScroll), itemSpace(h ? l : t), itemSpace(h ? oldl : oldt), getPageSize());
		}
	}

	@Override
	protected int computeHorizontalScrollRange() {
		// Covers all screens with their margins, giving scroll bars the full range.
		return _pager.getCount() * getPageSize();
	}

	@Override
	protected int computeVerticalScrollRange() {
		return _pager.getCount() * getPageSize();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Every child is measured to exactly this view's size, so each screen fills the viewport.
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(w, h);
		int cw = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
		int ch = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(cw, ch);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l;
		int h = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int index = ((ILayoutPager) child).getPagerIndex();
			// an unbound cell lies out of sight
			int position = index < 0 ? -2 * getPageSize() : scrollOf(index);
			if (isHorizontal()) {
				child.layout(position, 0, position + w, h);
			} else {
				child.layout(0, position, w, position + h);
			}
		}
		// At rest the scroll is realigned to the current screen, since a change of size, margin,
		// orientation or inversion moves the slot offsets. A drag or switch in progress keeps its
		// scroll.
		if (_atRest && _pager.getCurrentPage() >= 0) {
			scrollToPosition(scrollOf(_pager.getCurrentPage()));
		}
	}
}
