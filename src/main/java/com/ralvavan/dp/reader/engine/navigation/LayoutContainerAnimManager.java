/*
 * Drives animated changes to a LayoutContainer's position, scale and bottom offset: seven
 * AnimationMultiple instances each tween a few float values, and listener callbacks write each
 * frame back into the container. Fling, snap, move, zoom, zoom-about-point and bottom-offset
 * animations report to an inner shared listener that switches on the sender. The three-value
 * navigation animation (x, y, scale) reports to the manager itself, which reuses that shared
 * listener for start, end and stop. When any animation ends or stops, quality and the limit are
 * re-enabled and the fling gesture is ended. Started, changed and ended events are relayed to one
 * optional external listener, and the _isAnimatedNavigation flag suppresses per-frame limit
 * enforcement while a navigation is in progress.
 */
package com.ralvavan.dp.reader.engine.navigation;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureType;
import com.ralvavan.dp.reader.model.Constants.PageDisplay;
import com.ralvavan.dp.reader.model.Constants.Point;
import com.ralvavan.dp.reader.model.Constants.Rect;
import com.ralvavan.dp.reader.model.Constants.Size;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.easing.Easing;
import com.ralvavan.utils.AnimationMultiple;
import com.ralvavan.utils.AnimationMultiple.AnimationMultipleListener;

public class LayoutContainerAnimManager implements AnimationMultipleListener
{

    /**
     * DECELERATION_RATE is the ratio of two logarithms, about 2.73; ALPHA scales both the velocity
     * term and the fling distance, and START_TENSION scales velocity before the logarithm. See
     * startAnimationFling for how they combine.
     */
    private static float DECELERATION_RATE = (float) (Math.log(0.75) / Math.log(0.9));
    private static float ALPHA = 800;
    private static float START_TENSION = 0.4f;

    /**
     * Source of each animation's start values and target of every frame it produces.
     */
    private LayoutContainer _layoutContainer;

    private AnimationMultipleListener _animationMultipleListener;

    /**
     * Set when a navigation animation starts and cleared by restoreState once any animation other
     * than snap or fling ends or stops; while set, positional frames from fling, moveTo and snap
     * skip applyLimit.
     */
    private boolean _isAnimatedNavigation;

    /**
     * One AnimationMultiple per kind of motion so each can be started and stopped on its own; the
     * shared listener tells them apart by the identity of the sender.
     */
    private AnimationMultiple _animationFling;
    private AnimationMultiple _animationSnap;
    private AnimationMultiple _animationMoveTo;
    private AnimationMultiple _animationZoom;
    private AnimationMultiple _animationZoomTo;
    private AnimationMultiple _animationBottomOffset;

    /**
     * Tweens [x, y, scale] together and reports to this manager rather than to
     * _globalAnimListener.
     */
    private AnimationMultiple _animationNavigation;
    
    /**
     * Three-element scratch buffers reused by startAnimationZoomTo(double, double, double) as
     * [scale, x, y] and by startAnimationMoveTo(double, double, double) as [x, y, scale]; either
     * start overwrites them.
     */
    private float[] fromVal;
    private float[] toVal;
    private float[] tempVal;

    public LayoutContainerAnimManager(LayoutContainer layoutContainer)
    {
        _layoutContainer = layoutContainer;

        _animationMultipleListener = null;

        _isAnimatedNavigation = false;

        _animationFling = new AnimationMultiple();
        _animationFling.setAnimationEasing(Easing.QUADRATIC_OUT);
        // _globalAnimListener is a field initializer, so it is already assigned here even though
        // it is declared lower in the class: instance initializers run before the constructor
        // body.
        _animationFling.addAnimationMultipleListener(_globalAnimListener);

        _animationSnap = new AnimationMultiple();
        _animationSnap.setAnimationEasing(Easing.CUBIC_OUT);
        _animationSnap.addAnimationMultipleListener(_globalAnimListener);

        _animationMoveTo = new AnimationMultiple();
        _animationMoveTo.setAnimationEasing(Easing.CUBIC_OUT);
        _animationMoveTo.addAnimationMultipleListener(_globalAnimListener);

        _animationZoom = new AnimationMultiple();
        _animationZoom.setAnimationEasing(Easing.CUBIC_OUT);
        _animationZoom.addAnimationMultipleListener(_globalAnimListener);
        
        _animationZoomTo = new AnimationMultiple();
        _animationZoomTo.setAnimationEasing(Easing.CUBIC_OUT);
        _animationZoomTo.addAnimationMultipleListener(_globalAnimListener);

        _animationBottomOffset = new AnimationMultiple();
        _animationBottomOffset.setAnimationEasing(Easing.CUBIC_OUT);
        _animationBottomOffset.addAnimationMultipleListener(_globalAnimListener);

        _animationNavigation = new AnimationMultiple();
        _animationNavigation.addAnimationMultipleListener(this);
        _animationNavigation.setAnimationEasing(Easing.CUBIC_OUT);
		
		fromVal = new float[3];
        toVal = new float[3];
        tempVal = new float[3];
    }

    /**
     * True while any of the seven animations is running.
     */
    public boolean isRunning()
    {
        return _animationFling.isAnimationRunning() || _animationSnap.isAnimationRunning() || _animationMoveTo.isAnimationRunning() || _animationZoom.isAnimationRunning()
                || _animationZoomTo.isAnimationRunning() || _animationBottomOffset.isAnimationRunning() || _animationNavigation.isAnimationRunning();
    }

    /**
     * Lance l'animation pour supprimer le _bottomOffset
     */
    public void startAnimationRemoveBottomOffset()
    {
        // Nothing starts when the offset is already zero, so no start or end callbacks fire for a
        // no-op.
        if (_layoutContainer.getBottomOffset() != 0)
        {
            stopAnimationRemoveBottomOffset();
            // Both value pairs run from the current offset to 0 over 750 ms; the listener reads
            // only values[0] and truncates it to int each frame.
            _animationBottomOffset.startAnimation(_layoutContainer.getBottomOffset(), 0, _layoutContainer.getBottomOffset(), 0, 750);
        }
    }

    /**
     * Stop l'animation pour supprimer le _bottomOffset
     */
    public void stopAnimationRemoveBottomOffset()
    {
        if (_animationBottomOffset.isAnimationRunning())
        {
            _animationBottomOffset.stopAnimation();
        }
    }

    public void startAnimationFling(float velocityX, float velocityY)
    {
        stopAnimationFling();

        float velocity = (float) Math.sqrt(velocityX * velocityX + velocityY * velocityY);

        // Duration and distance both rise with velocity through this one logarithm. With velocity
        // 2000: 0.4*2000/800 = 1, so l = 0, duration 1000 ms and distance 800. Slower flings make
        // l negative and shrink both; velocity 0 gives l = -infinity, so duration and distance
        // both become 0.
        final double l = Math.log(START_TENSION * velocity / ALPHA);

        int duration = (int) (1000.0 * Math.exp(l / (DECELERATION_RATE - 1.0)));

        // Unit direction of the fling; the (1, 1) fallback for zero velocity avoids a division by
        // zero and moves nothing because totalDistance is then 0.
        float coeffX = velocity == 0 ? 1.0f : velocityX / velocity;
        float coeffY = velocity == 0 ? 1.0f : velocityY / velocity;
        int totalDistance = (int) (ALPHA * Math.exp(DECELERATION_RATE / (DECELERATION_RATE - 1.0) * l));

        Rect bounds = _layoutContainer.getBounds();

        // The target is the current origin pushed totalDistance along the fling direction.
        int finalX = (int) (bounds.origin.x + Math.round(totalDistance * coeffX));
        int finalY = (int) (bounds.origin.y + Math.round(totalDistance * coeffY));

        _animationFling.startAnimation((float) bounds.origin.x, finalX, (float) bounds.origin.y, finalY, duration);
    }

    public void stopAnimationFling()
    {
        if (_animationFling.isAnimationRunning())
        {
            _animationFling.stopAnimation();
        }
    }

    public void startAnimationSnap(float velocityX, float velocityY)
    {
        // A snap already in flight is left alone rather than restarted, so repeated calls during
        // one gesture keep its original 300 ms timing.
        if (_animationSnap.isAnimationRunning())
        {
            return;
        }
        int curIdx = _layoutContainer.getCurrentPageIndexInSpread();

        // velocityX above 150 steps to the previous page, below -150 to the next, and anything
        // within ±150 keeps the current one; e.g. velocityX 400 at index 2 targets index 1.
        if (Math.abs(velocityX) <= 150.f)
        {

        }
        else if (velocityX > 150.f)
        {
            curIdx--;
        }
        else if (velocityX < -150.f)
        {
            curIdx++;
        }

        Spread pageModel = (Spread) _layoutContainer.getPageModel();
        Rect bounds = _layoutContainer.getBounds();
        Rect parentBounds = _layoutContainer.getParentBounds();

        double screenFitScale = _layoutContainer.getScreenFitScale();

        // Clamp into [0, pageCount - 1]; with 3 pages, index 3 becomes 2 and -1 becomes 0.
        curIdx = Math.max(Math.min(curIdx, pageModel.getPages().size() - 1), 0);

        // Page position in model units, converted to screen units by the fit scale.
        double newX = pageModel.getXPositionForPage(curIdx);
        newX *= screenFitScale;
        PageDisplay currentPageDisplay = _layoutContainer.getPageModel().getReaderSettings().getPageDisplay();
        // SmartFit on the last page only adds the left padding. SmartFitCenter, and SmartFit on
        // other pages, also subtract half the parent's free width around the scaled page, except
        // page 0. Example: parent width 1000, scaled page width 600 subtracts 200.
        if (currentPageDisplay == PageDisplay.PageDisplaySmartFit && pageModel.getPages().size() - 1 == curIdx)
        {
            newX += _layoutContainer.getPaddingLeft();
        }
        else if (currentPageDisplay == PageDisplay.PageDisplaySmartFitCenter || currentPageDisplay == PageDisplay.PageDisplaySmartFit)
        {
            if (curIdx != 0)
            {
                newX += _layoutContainer.getPaddingLeft() - ((parentBounds.size.width - (pageModel.getPages().get(curIdx).getSize().width * screenFitScale)) / 2);
            }
        }

        // The target origin is the negated page position, so the content shifts left as the index
        // rises; y stays put and the snap lasts 300 ms.
        _animationSnap.startAnimation((float) bounds.origin.x, (float) -newX, (float) bounds.origin.y, (float) bounds.origin.y, 300);

    }

    public void stopAnimationSnap()
    {
        if (_animationSnap.isAnimationRunning())
        {
            _animationSnap.stopAnimation();
        }
    }

    public void startAnimationMoveTo(float moveX, float moveY)
    {
        // Absolute target origin over 750 ms after cancelling any earlier move; the shared
        // listener applies limits per frame unless a navigation is active.
        stopAnimationMoveTo();
        Rect bounds = _layoutContainer.getBounds();
        _animationMoveTo.startAnimation((float) bounds.origin.x, moveX, (float) bounds.origin.y, moveY, 750);
    }

    public void stopAnimationMoveTo()
    {
        if (_animationMoveTo.isAnimationRunning())
        {
            _animationMoveTo.stopAnimation();
        }
    }

    /**
     * Animates the scale from the current one to the given one
     * 
     * @param zoomTo
     */
    public void startAnimationZoomTo(double zoomTo)
    {
        stopAnimationZoomTo();
        double zoomFrom = _layoutContainer.getScale();

        // Single-value scale tween: the listener passes only values[0] to setScale, and both pairs
        // carry the same range.
        _animationZoom.startAnimation((float) zoomFrom, (float) zoomTo, (float) zoomFrom, (float) zoomTo, 750);

    }
    
    /**
     * Method which start Animation zoom to
     * 
     * @param zoomTo
     *            the zoom to set
     * @param x
     * 			  the x to set
     * @param y
     * 			  the y to set
     */
    public void startAnimationZoomTo(double zoomTo, double x, double y)
    {
        // Either zoom kind is cancelled first; x and y ride along unchanged, so every frame calls
        // setScale about the same point while only the scale moves.
        stopAnimationZoomTo();
        double zoomFrom = _layoutContainer.getScale();

        fromVal[0] = (float) zoomFrom;
        fromVal[1] = (float) x;
        fromVal[2] = (float) y;
        toVal[0] = (float) zoomTo;
        toVal[1] = (float) x;
        toVal[2] = (float) y;
        _animationZoomTo.startAnimation(fromVal, toVal, tempVal, 750);

    }

    /**
     * Stop l'animation du zoom
     */
    public void stopAnimationZoomTo()
    {
        // Stops both the plain and the point-anchored zoom, so starting either kind cancels the
        // other.
        if (_animationZoom.isAnimationRunning())
        {
            _animationZoom.stopAnimation();
        }
        
        if (_animationZoomTo.isAnimationRunning())
        {
            _animationZoomTo.stopAnimation();
        }
    }    

    /**
     * Animates the container so that the given rectangle, relative to the content size, is centred at the given zoom
     * 
     * @param relativeRect
     * @param zoom
     */
    public void startAnimationMoveToRect(Rect relativeRect, double zoom)
    {
        Rect parentBounds = _layoutContainer.getParentBounds();

        // Rect coordinates are fractions of the unscaled content size. Example: content width 500,
        // parent width 1000, rect x 0.2 and width 0.2, zoom 2, no padding: x = 200, w = 200, reelX
        // = 200 - 400 = -200, so the requested origin x is +200 before limits.
        double contentWidth = _layoutContainer.getOriginalSize().width;
        double contentHeight = _layoutContainer.getOriginalSize().height;

        double x = relativeRect.origin.x * contentWidth;
        double y = relativeRect.origin.y * contentHeight;
        double w = relativeRect.size.width * contentWidth;
        double h = relativeRect.size.height * contentHeight;

        double scaleDest = zoom;

        // The zoom is clamped into [1, maxScale], and the clamped value, not the requested one, is
        // passed on.
        if (scaleDest > _layoutContainer.getMaxScale())
        {
            scaleDest = _layoutContainer.getMaxScale();
        }
        else if (scaleDest < 1.0)
        {
            scaleDest = 1.0;
        }

        x *= scaleDest;
        y *= scaleDest;
        w *= scaleDest;
        h *= scaleDest;

        // Padding is scaled with the content, and half the bottom offset pushes y down.
        x += _layoutContainer.getPageHorizontalPadding() * scaleDest;
        y += _layoutContainer.getPageVerticalPadding() * scaleDest;
        y += _layoutContainer.getBottomOffset() / 2.0;

        // Subtracting half the parent's free space around the rect centres it; the origin is then
        // negated because the container moves opposite to the point brought into view.
        double reelX = x - ((parentBounds.size.width - w) / 2.0);
        double reelY = y - ((parentBounds.size.height - h) / 2.0);

        startAnimationMoveTo(-reelX, -reelY, scaleDest);
    }
	
	/**
     * Method which start Animation MoveTo a specific scale
     * 
     * @param moveX
     *            the x to set the layoutContainer moveTo
     * @param moveY
     *            the y to set the layoutContainer moveTo
     * @param zoom
     *            the zoom to test the limit before
     */
    public void startAnimationMoveTo(double moveX, double moveY, double zoom)
    {
        // Limits stay off through the navigation, since the target is clamped once here instead of
        // per frame; restoreState re-enables them when the animation ends or stops.
        _layoutContainer.disableLimit();
        Point newOrigin = applyLimitToTransformation(moveX, moveY, zoom);
        stopAnimationNavigation();

        Rect bounds = _layoutContainer.getBounds();
        double scale = _layoutContainer.getScale();


        fromVal[0] = (float) bounds.origin.x;
        fromVal[1] = (float) bounds.origin.y;
        fromVal[2] = (float) scale;
        toVal[0] = (float) newOrigin.x;
        toVal[1] = (float) newOrigin.y;
        toVal[2] = (float) zoom;

        _animationNavigation.startAnimation(fromVal, toVal, tempVal, 750);
        // Set after starting; from here the shared listener skips applyLimit on positional frames.
        _isAnimatedNavigation = true;
    }  
    /**
     * Method which applies the layout container bounds limits
     * @param moveX
     * @param moveY
     * @param zoom
     */
    public Point applyLimitToTransformation(double moveX, double moveY, double zoom)
    {
    	// Projects the container at the destination zoom onto (moveX, moveY) and returns a clamped
    	// top-left without modifying the container.
    	Point newOrigin = new Point();
    	
    	RectF parentBounds = _layoutContainer.getParentBounds().toRectF();
    	Size parentSize = _layoutContainer.getParentBounds().size;
    	
    	// Target-to-current scale ratio; going from scale 1 to zoom 2 doubles the projected width
    	// and height.
    	double scaleFactor = zoom / _layoutContainer.getScale();
    	
    	// The bottom offset is added to the projected height, so the vertical limits include it.
    	RectF transformRect = new RectF((float)moveX,  (float)moveY, (float)(_layoutContainer.getBounds().size.width * scaleFactor + moveX), (float)(_layoutContainer.getBounds().size.height * scaleFactor + moveY) + _layoutContainer.getBottomOffset());
    	
        double parentCenterX = _layoutContainer.getParentBounds().getCenter().x;
        double parentCenterY = _layoutContainer.getParentBounds().getCenter().y;

        // Parent bounds scaled by zoom about the parent centre; their left and top become the
        // origin on any axis where the content fits.
        Matrix m = new Matrix();
        RectF scaledCenteredRect = _layoutContainer.getParentBounds().toRectF();
        m.postScale((float)zoom, (float)zoom, (float)parentCenterX, (float)parentCenterY);
        m.mapRect(scaledCenteredRect);
        
        
        newOrigin = new Point(transformRect.left, transformRect.top);

    	// Wider content may not leave a gap beyond the margin on either side; the right check runs
    	// second and wins if both hold. Example: parent 0..1000, width 1500, margin 20: moveX 50
    	// gives -20, and moveX -700 gives 1000 - 1500 + 20 = -480.
    	if (transformRect.width() <= parentSize.width)
    	{
    		newOrigin.x = scaledCenteredRect.left;
    	}
    	else
    	{
            float marginH = (float) (_layoutContainer.getPageHorizontalPadding() * zoom);
            if (transformRect.left + marginH > parentBounds.left)
                newOrigin.x = -marginH;

            if (transformRect.right - marginH < parentBounds.right)
                newOrigin.x = parentBounds.right - transformRect.width() + marginH;
    	}

        // limitation de y
    	if (transformRect.height() <= parentSize.height)
    	{
    		newOrigin.y = scaledCenteredRect.top;
    	}
    	else
    	{
            // Same rule vertically, with vertical padding as the margin and the offset-inclusive
            // height.
            float marginV = (float) (_layoutContainer.getPageVerticalPadding() * zoom);
            if (transformRect.top + marginV > parentBounds.top)
                newOrigin.y = -marginV;

            if (transformRect.bottom - marginV < parentBounds.bottom)
                newOrigin.y = parentBounds.bottom - transformRect.height() + marginV;
    	}
    	
    	return newOrigin;
    }   
	
	/**
     * Method which stops Animation Navigation 
     */
    public void stopAnimationNavigation()
    {
        if (_animationNavigation.isAnimationRunning())
        {
            _animationNavigation.stopAnimation();
        }
    }
    
    public boolean animationIsAlreadySnapping()
    {
        // Only the snap animation is checked here; the other six are ignored.
        return _animationSnap.isAnimationRunning();
    }
	

    // --- Manage OnAnimationListener

    private AnimationMultipleListener _globalAnimListener = new AnimationMultipleListener()
    {

        // Quality stays lowered until restoreState; the external listener receives the manager,
        // not the individual animation, as sender.
        @Override
        public void onAnimationMultipleStarted(Object sender)
        {
            _layoutContainer.disableQuality();
            performAnimationMultipleStarted(LayoutContainerAnimManager.this);
        }

        @Override
        public void onAnimationMultipleChanged(Object sender, float[] values)
        {

            // Positional frames write the origin directly, and applyLimit clamps each one unless a
            // navigation owns the movement.
            if (sender == _animationFling || sender == _animationMoveTo || sender == _animationSnap)
            {
                _layoutContainer.getBounds().origin.x = (values[0]);
                _layoutContainer.getBounds().origin.y = (values[1]);
                if (!_isAnimatedNavigation)
                {
                    _layoutContainer.applyLimit();
                }
            }
            else if (sender == _animationZoom)
            {
                // Plain zoom and zoom-about-point differ only in which setScale overload receives
                // the values.
                _layoutContainer.setScale(values[0]);
            }
            else if (sender == _animationZoomTo)
            {
                _layoutContainer.setScale(values[0], values[1], values[2]);
            }
            else if (sender == _animationBottomOffset)
            {
                _layoutContainer.setBottomOffset((int) values[0]);
            }

            // Every frame is forwarded, whichever animation sent it.
            performAnimationMultipleChanged(LayoutContainerAnimManager.this, values);
        }

        // Runs on both natural end and stop. Snap and fling skip resumePDFTile and leave the
        // navigation flag untouched; every other sender resumes tiles and clears the flag. The
        // fling gesture is ended for every sender.
        private void restoreState(Object sender)
        {
            _layoutContainer.enableQuality();
            _layoutContainer.enableLimit();
            if (sender != _animationSnap && sender != _animationFling)
            {
                _layoutContainer.resumePDFTile();
                _isAnimatedNavigation = false;
            }
            _layoutContainer.endGesture(GestureType.Fling);
        }

        @Override
        public void onAnimationMultipleEnded(Object sender)
        {
            restoreState(sender);
            performAnimationMultipleEnded(LayoutContainerAnimManager.this);
        }

        // Same restore as a natural end, but nothing is forwarded to the external listener.
        @Override
        public void onAnimationMultipleStopped(Object sender)
        {
            restoreState(sender);
        }
    };

    /**
     * Reuses the shared start (quality off, event forwarded), then disables limits because the
     * navigation target was already clamped.
     */
    @Override
    public void onAnimationMultipleStarted(Object sender)
    {
        _globalAnimListener.onAnimationMultipleStarted(sender);
        _layoutContainer.disableLimit();
    }

    /**
     * Frame values arrive as [x, y, scale], in the order startAnimationMoveTo filled them. Unlike
     * the shared listener, this forwards the navigation animation itself as sender, not the
     * manager.
     */
    @Override
    public void onAnimationMultipleChanged(Object sender, float[] values)
    {
        _layoutContainer.getBounds().origin.x = (values[0]);
        _layoutContainer.getBounds().origin.y = (values[1]);
        _layoutContainer.setScaleFromOrigin(values[2]);

        performAnimationMultipleChanged(sender, values);
    }

    @Override
    public void onAnimationMultipleEnded(Object sender)
    {
        // restoreState has already re-enabled the limit; the call below repeats it after the
        // external listener has been notified.
        _globalAnimListener.onAnimationMultipleEnded(sender);
        _layoutContainer.enableLimit();
    }

    // --- Manage AnimationListener between GestureManager and LayoutContainer

    public synchronized void setAnimationMultipleListener(AnimationMultipleListener animationMultipleListener)
    {
        // Single slot: a new listener replaces the previous one, and null turns forwarding off.
        // All accessors lock on the manager.
        _animationMultipleListener = animationMultipleListener;
    }

    public synchronized void performAnimationMultipleStarted(Object sender)
    {
        if (_animationMultipleListener != null)
        {
            _animationMultipleListener.onAnimationMultipleStarted(sender);
        }
    }

    public synchronized void performAnimationMultipleChanged(Object sender, float[] values)
    {
        if (_animationMultipleListener != null)
        {
            _animationMultipleListener.onAnimationMultipleChanged(sender, values);
        }
    }

    public synchronized void performAnimationMultipleEnded(Object sender)
    {
        if (_animationMultipleListener != null)
        {
            _animationMultipleListener.onAnimationMultipleEnded(sender);
        }
    }

    /**
     * A stopped navigation restores as an ended one does: quality, limit and the navigation flag.
     */
    @Override
    public void onAnimationMultipleStopped(Object sender)
    {
        _globalAnimListener.onAnimationMultipleStopped(sender);
    }
}
