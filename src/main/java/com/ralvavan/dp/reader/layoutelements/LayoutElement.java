package com.ralvavan.dp.reader.layoutelements;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.layoutelements.visitor.LayoutElementVisitor;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.PageStatus;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.SafeHandler;

/**
 * Base of the views a page shows. The container drives it through preload (worker thread), then
 * load, start, pause and unload cycles, and destroy. _bounds is the element's frame in the
 * container's content pixels, at the container's fit scale times the element's scale.
 */
public abstract class LayoutElement<T extends LayoutElementDescription> extends FrameLayout {

	protected T _layoutElementDescription;
	protected Constants.Rect _bounds = new Constants.Rect();
	protected double _scale = 1;
	protected double _layoutScale = 1;
	protected Constants.Rect _currentVisibleRect;
	protected Constants.Rect _currentParentRect;

	private LayoutContainer _parent;
	private AveActionListener _aveActionListener;
	private Status.LoadState _loadState = Status.LoadState.None;
	private final Handler _handler = SafeHandler.getInstance().createHandler();

	private final Runnable _updateBoundsRunnable = new Runnable() {
		@Override
		public void run() {
			updateBounds();
		}
	};

	public LayoutElement(Context context) {
		super(context);
	}

	public void preload() {
		onPreload();
	}

	public void load() {
		onLoad();
	}

	public void start() {
		onStart();
	}

	public void pause() {
		onPause();
	}

	public void unload() {
		onUnload();
	}

	public void destroy() {
		onDestroy();
		setLoadContentState(Status.LoadState.None);
	}

	public abstract void onPreload();

	public void onLoad() {
	}

	public void onStart() {
	}

	public void onPause() {
	}

	public void onUnload() {
	}

	public void onDestroy() {
	}

	public void onActivityResume() {
	}

	public void onActivityPause() {
	}

	public void cancelLoading() {
	}

	public void setLayoutContainerParent(LayoutContainer parent) {
		_parent = parent;
	}

	public LayoutContainer getLayoutContainerParent() {
		return _parent;
	}

	/**
	 * Bounds = relative frame x page size x fit scale x scale. They stay empty while the container
	 * has no fit scale yet.
	 */
	public void initBounds() {
		if (_parent != null && _layoutElementDescription != null && _layoutElementDescription.getRelativeFrame() != null) {
			double fitScale = _parent.getScreenFitScale();
			if (fitScale > 0)
				_layoutScale = fitScale;
			_scale = _parent.getScale();
			double k = fitScale * _scale;
			Constants.Size page = _parent.getPageModelSize();
			Constants.Rect frame = _layoutElementDescription.getRelativeFrame();
			_bounds.origin.x = frame.origin.x * page.width * k;
			_bounds.origin.y = frame.origin.y * page.height * k;
			_bounds.size.width = frame.size.width * page.width * k;
			_bounds.size.height = frame.size.height * page.height * k;
		}
		updateBounds();
	}

	/**
	 * Bounds of an element shown outside a container (popups): width x height at the origin.
	 */
	public void initBounds(double width, double height) {
		_bounds = new Constants.Rect(0, 0, width, height);
		initBounds();
	}

	/**
	 * Places the element by margins, like the container does; posted when called off the main thread.
	 */
	public void updateBounds() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			_handler.post(_updateBoundsRunnable);
			return;
		}
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) Math.round(_bounds.size.width),
				(int) Math.round(_bounds.size.height), Gravity.NO_GRAVITY);
		params.setMargins((int) Math.round(_bounds.origin.x), (int) Math.round(_bounds.origin.y), 0, 0);
		setLayoutParams(params);
	}

	public Constants.Rect getBounds() {
		return _bounds;
	}

	public void setFactorScale(double factorScale) {
		_scale *= factorScale;
		_bounds.origin.x *= factorScale;
		_bounds.origin.y *= factorScale;
		_bounds.size.width *= factorScale;
		_bounds.size.height *= factorScale;
		updateBounds();
	}

	public void onParentVisibleRectChange(Constants.Rect visibleRect, Constants.Rect parentRect) {
		_currentVisibleRect = visibleRect;
		_currentParentRect = parentRect;
	}

	/**
	 * Parallax hook; the description model has no parallax setting, so elements stay in place.
	 */
	public void onParentScrollPositionChanged(int dx, int dy, int centerX, int centerY, int pagerSize, boolean isNext) {
	}

	public void initWithoutDescription(Constants.Rect relativeBounds, Constants.Size originalPageModelSize) {
	}

	public T getLayoutElementDescription() {
		return _layoutElementDescription;
	}

	@SuppressWarnings("unchecked")
	public void setLayoutElementDescription(LayoutElementDescription layoutElementDescription) {
		_layoutElementDescription = (T) layoutElementDescription;
	}

	/**
	 * Records the content state. Entering or leaving Loaded raises or lowers the page's count of
	 * loaded elements, on the main thread.
	 */
	protected void setLoadContentState(Status.LoadState state) {
		final boolean loaded;
		synchronized (this) {
			if ((_loadState == Status.LoadState.Loaded) == (state == Status.LoadState.Loaded)) {
				_loadState = state;
				return;
			}
			_loadState = state;
			loaded = state == Status.LoadState.Loaded;
		}
		if (_parent == null || _parent.getPageModel() == null)
			return;
		final PageStatus status = _parent.getPageModel().getStatus();
		_handler.post(new Runnable() {
			@Override
			public void run() {
				if (loaded)
					status.incrementNbLELoaded();
				else
					status.decrementNbLELoaded();
			}
		});
	}

	public boolean isInCurrentPage() {
		return _parent != null && _parent.getPageModel().getStatus().isCurrentPage();
	}

	/**
	 * The description model defines no appear animation.
	 */
	protected boolean isAnimatedFromDescription() {
		return false;
	}

	/**
	 * Back to the initial display state: shown and opaque.
	 */
	public void onRestoreLEState() {
		setVisibility(VISIBLE);
		setAlpha(1f);
	}

	protected void onLEAnimationStart() {
	}

	protected void onLEAnimationEnd() {
	}

	/**
	 * Bytes of the bitmaps the element holds.
	 */
	protected long onComputeMemorySize() {
		return 0;
	}

	public abstract LayoutElementEventWellListener<?> getEventWellListener();

	public void setOnActionListener(AveActionListener listener) {
		_aveActionListener = listener;
	}

	public AveActionListener getAveActionListener() {
		return _aveActionListener;
	}

	/**
	 * Hands the action to the listener (the reader's controller, which also notifies the dispatch
	 * listeners), or straight to the dispatch listeners when there is none.
	 */
	public void performOnAveAction(final AveActionDescription action) {
		if (_aveActionListener != null) {
			_aveActionListener.onAveActionHappened(this, action);
			return;
		}
		DispatchListenersManager.getInstance().perform(new DispatchEvent<AveActionListener>(AveActionListener.class) {
			@Override
			public void dispatch(AveActionListener listener) {
				listener.onAveActionHappened(LayoutElement.this, action);
			}
		});
	}

	public void startFullscreen() {
	}

	public void accept(LayoutElementVisitor visitor) {
	}
}
