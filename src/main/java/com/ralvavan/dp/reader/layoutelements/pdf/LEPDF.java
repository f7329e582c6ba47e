/*
 * Hosts a PDF tile view that fills this layout element, and keeps that view's scale and visible
 * rectangle in step with the element's bounds and its parent's visible area, in the element's
 * local pixels. Loading starts in onPreload. It forces a load at once when there are neither
 * bounds nor a relative frame, or runs performLoading directly when bounds are known. Otherwise it
 * sets _hasToLoad so that initBounds starts performLoading on a background thread once bounds are
 * non-empty. The tile view calls back onTilesLoaded, which marks the content as Loaded.
 */
package com.ralvavan.dp.reader.layoutelements.pdf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.PDFTileView;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;

/**
 * A PDF layout element
 * 
 */
public class LEPDF extends LayoutElement<LEPDFDescription> implements
		PDFTileView.TileViewLoadListener {

	/** The pdf view. */
	private PDFTileView _pdfView;

	/**
	 * Set by onPreload when bounds are still empty, and consumed and cleared by initBounds once
	 * they are known.
	 */
	private boolean _hasToLoad = false;
	
	/**
	 * Gesture handling for this element, returned by getEventWellListener.
	 */
	private LEPDFEventWellListener _gestureListener = new LEPDFEventWellListener(this);

	public LEPDF(Context context) {
		super(context);
		_pdfView = new PDFTileView(context);
		_pdfView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		_pdfView.setTileBackgroundColor(Color.WHITE);
		// Registering this element makes onTilesLoaded update the load state once the tiles are
		// ready.
		_pdfView.setOnTilesLoadedListener(this);
		addView(_pdfView);
	}


	/**
	 * One rectangle reused by onSizeChanged, defaultVisibleRect and onParentVisibleRectChange;
	 * each overwrites it before passing it to the tile view.
	 */
	private Rect _pdfViewVisibleRect = new Rect();

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Recomputes only when a non-zero parent rect and a visible rect are both known; otherwise
		// the tile view keeps its previous rectangle.
		if (_currentParentRect != null && _currentParentRect.size.width != 0
				&& _currentParentRect.size.height != 0
				&& _currentVisibleRect != null) {

			// Shifts the parent's visible origin into local coordinates and clamps at 0, adding .5
			// to round; e.g. visible x 300 and bounds x 100 give x 200.
			int x = (int) (Math
					.max(0, _currentVisibleRect.origin.x + -_bounds.origin.x) + .5);
			int y = (int) (Math
					.max(0, _currentVisibleRect.origin.y + -_bounds.origin.y) + .5);

			// The right edge is clamped to the view's current width; e.g. 200 + parent width 800
			// against a width of 600 gives r 600.
			int r = (int) (Math.min(_currentVisibleRect.origin.x + -_bounds.origin.x
					+ _currentParentRect.size.width, getWidth()) + .5);
			int b = (int) (Math.min(_currentVisibleRect.origin.y + -_bounds.origin.y
					+ _currentParentRect.size.height, getHeight()) + .5);

			_pdfViewVisibleRect.set(x, y, r, b);

			// The tile view always receives the product of the element scale and the layout scale.
			_pdfView.setCurrentScale((float)(_scale * _layoutScale));
			_pdfView.setVisibleRect(_pdfViewVisibleRect);
		}
	}

	public void setPDFBackgroundColor(int color) {
		_pdfView.setTileBackgroundColor(color);
	}

	/**
	 * Init bounds; starts a postponed loading once the bounds are known.
	 */
	@Override
	public void initBounds() {
		super.initBounds();
		// The unscaled size is the bounds divided by the combined scale; e.g. a width of 1200 at
		// combined scale 2 gives 600.
		_pdfView.setOriginalSize((float)(_bounds.size.width / (_scale * _layoutScale)), 
				(float)(_bounds.size.height / (_scale * _layoutScale)));
		_pdfView.setCurrentScale((float)(_scale * _layoutScale));
		
		// Only a load postponed by onPreload starts here, and only once bounds are non-empty; the
		// flag is cleared so it runs once.
		if(_hasToLoad && !_bounds.isEmpty()) {
			defaultVisibleRect();
			
			Thread t = new Thread(new Runnable() {
				public void run() {
					performLoading();
				}
			});
			// Tile loading runs one step below normal thread priority.
			t.setPriority(Thread.NORM_PRIORITY - 1);
			t.start();			
			_hasToLoad = false;
		}
	}

	@Override
	public void setLayoutElementDescription(
			LayoutElementDescription layoutElementDescription) {
		super.setLayoutElementDescription(layoutElementDescription);
		// A null source rect means the whole page; the tile view needs it as page fractions.
		if (_layoutElementDescription.getSrcRect() == null)
			_layoutElementDescription.setSrcRect(new Constants.Rect(0, 0, 1, 1));
		_pdfView.setDataSource((LEPDFDescription) layoutElementDescription);
		// Uses whatever _bounds holds now, so the rectangle is refreshed again by later bounds or
		// visible-rect updates.
		defaultVisibleRect();
	}
	
	private void defaultVisibleRect() {
		// Any part of the element at a negative origin is treated as hidden; e.g. origin x -50
		// gives x 50 and r = width + 50.
		int x = (int) (Math.max(0, -_bounds.origin.x) + .5);
		int y = (int) (Math.max(0, -_bounds.origin.y) + .5);
		
		int r = (int) (_bounds.size.width + x + .5);
		int b = (int) (_bounds.size.height + y + .5);
		
		_pdfViewVisibleRect.set(x, y, r, b);
		_pdfView.setVisibleRect(_pdfViewVisibleRect);
	}

	/**
	 * Init the Layout Element View without description
	 * 
	 * @param relativeBounds
	 * @param originalPageModelSize
	 */
	@Override
	public void initWithoutDescription(Constants.Rect relativeBounds,
			Constants.Size originalPageModelSize) {
		// Builds an empty description from the relative frame alone, then gives the element
		// zero-size layout params with no margins.
		_layoutElementDescription = new LEPDFDescription();
		_layoutElementDescription.setRelativeFrame(relativeBounds,
				originalPageModelSize);
		_pdfView.setDataSource(_layoutElementDescription);
		
        //Change bounds params
        FrameLayout.LayoutParams layoutElementParam = new FrameLayout.LayoutParams(0, 0,
                android.view.Gravity.NO_GRAVITY);
        layoutElementParam.setMargins(0, 0, 0, 0);
        setLayoutParams(layoutElementParam);
	}

	private void performLoading() {
		// Applies the description's background colour to the tiles before forcing the tile load.
		setPDFBackgroundColor(_layoutElementDescription.getBackgroundColor());
		preloadTiles();
	}

	@Override
	public synchronized void onPreload() {
		onRestoreLEState();
		_pdfView.forceRenderOutside(isAnimatedFromDescription());
    	setOnlyWhenScaled(_layoutElementDescription.isTileOnlyWhenScaledEnabled());

		// With neither bounds nor a relative frame, the tile load is forced at once and the
		// background colour is not applied.
		if (_bounds.isEmpty() && (_layoutElementDescription.getRelativeFrame() == null ||
				_layoutElementDescription.getRelativeFrame().isEmpty())) {
			_hasToLoad = false;
			_pdfView.forceLoad();
		} else if (_bounds.isEmpty()) {
			// A relative frame exists but bounds are not yet known, so loading waits for
			// initBounds.
			Log.v("AFDPLEPdf", " load pdf postpone. LEPDF is waiting to know its bounds.");
			_hasToLoad = true;
		} else {
			performLoading();
		}
	}

	@Override
	public void onLoad() {
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onUnload() {
		_pdfView.unload();
	}

	@Override
	public void onDestroy() {
		_pdfView.unbindAllResources();
		// Returns the element to the None load state after the tile view's resources are released.
		setLoadContentState(Status.LoadState.None);
	}

	@Override
	public void cancelLoading() {
		_pdfView.cancelAllLoadings();
	}

	@Override
	public void onParentVisibleRectChange(Constants.Rect visibleRect, Constants.Rect parentRect) {
		super.onParentVisibleRectChange(visibleRect, parentRect);

		// Same mapping as onSizeChanged, but clamped to the bounds size; e.g. visible y 500,
		// bounds y 300, parent height 800, bounds height 1000 give y 200 and b 1000.
		int x = (int) (Math.max(0, visibleRect.origin.x + -_bounds.origin.x) + .5);
		int y = (int) (Math.max(0, visibleRect.origin.y + -_bounds.origin.y) + .5);

		int r = (int) (Math.min(visibleRect.origin.x + -_bounds.origin.x
				+ parentRect.size.width, _bounds.size.width) + .5);
		int b = (int) (Math.min(visibleRect.origin.y + -_bounds.origin.y
				+ parentRect.size.height, _bounds.size.height) + .5);

		_pdfViewVisibleRect.set(x, y, r, b);
		_pdfView.setVisibleRect(_pdfViewVisibleRect);
	}

	/**
	 * Will pause tile loading
	 */
	public void stopTile() {
		_pdfView.pauseTileLoading();
	}

	/**
	 * Will resume tile loading
	 */
	public void resumeTile() {
		_pdfView.resumeTileWithoutDelay();
	}

	public void enableFastRender(boolean enable) {
		_pdfView.enableFastRender(enable);
	}

	@Override
	public LayoutElementEventWellListener<?> getEventWellListener() {
		return _gestureListener;
	}

	@Override
	public void setBackgroundColor(int color) {
		Log.w("LEPDF", "background color in layout element pdf shouldn't be set!");
		Log.w("LEPDF", "use setPDFBackgroundColor() instead");
		// Any colour given here is replaced by transparent; the PDF colour belongs on the tiles
		// through setPDFBackgroundColor.
		super.setBackgroundColor(Color.TRANSPARENT);
	}

	/** Only on scale change, when true. Even on move when false. */
	public void setOnlyWhenScaled(boolean b) {
		_pdfView.setOnlyWhenScaled(b);
	}

	@Override
	public void updateBounds() {
		super.updateBounds();
	}

	/**
	 * This will render some tiles independantly of the LE life cycle
	 */
	public void preloadTiles() {
		_pdfView.forceLoad();
	}

	public void setOnTilesLoadedListener(PDFTileView.TileViewLoadListener listener) {
	}

	@Override
	public void onTilesLoaded(PDFTileView tileView) {
		if (tileView != null) {
			// Detaches itself after the first notification, so later tile loads do not report
			// again.
			tileView.setOnTilesLoadedListener(null);
		}
		setLoadContentState(Status.LoadState.Loaded);
	}

	@Override
	protected void onLEAnimationStart() {
	}

	@Override
	protected void onLEAnimationEnd() {
	}

	@Override
	public void onRestoreLEState() {
		super.onRestoreLEState();
		
		// After the base state is restored, the tile view decides whether it needs redrawing.
		_pdfView.invalidateIfNeeded();
	}

    @Override
    protected long onComputeMemorySize() {
        return _pdfView.computeMemorySize();
    }

	@Override
	public void setFactorScale(double factorScale) {
		super.setFactorScale(factorScale);
		// Keeps the tile view's scale equal to the recomputed element scale times the layout
		// scale.
		_pdfView.setCurrentScale((float)(_scale * _layoutScale));
	}
}
