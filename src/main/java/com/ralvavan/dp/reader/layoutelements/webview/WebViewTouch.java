/*
 * Web view that decides for each touch whether to handle it itself, hand it to the shared event
 * well, or drop it. A gesture's route is chosen on ACTION_DOWN, when the event well may claim it
 * for another layout element, and _isGestureRedirected keeps that choice until ACTION_UP or
 * ACTION_CANCEL. Touches count only inside the parent container's bounds, compared in screen
 * coordinates. The owner must supply its event-well listener through setLayoutElementEventWellRef,
 * and setGestureEnable switches all handling off.
 */
package com.ralvavan.dp.reader.layoutelements.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;

public class WebViewTouch extends WebView {

    private LayoutElementEventWellListener<?> _layoutElementRef;
    private EventWellLayout _eventWell;
    /**
     * Set by LEWebView from its description; when false every touch is refused.
     */
    private boolean _isGestureEnable;
    private boolean _isGestureRedirected;

    /**
     * Reused buffers, so each touch event allocates nothing.
     */
    private int[] _locationOnScreen;
    private Constants.Point _touchPoint;

    public WebViewTouch(Context context) {
        super(context);
        init();
    }

    public WebViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * @param context Context
     * @param attrs AttributeSet
     * @param defStyle int
     */
    public WebViewTouch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    protected void init() {
        _locationOnScreen = new int[2];
        _touchPoint = new Constants.Point();
        _isGestureEnable = true;
        _isGestureRedirected = false;
        _eventWell = EventWellLayout.getInstance(getContext());

    }

    public void setLayoutElementEventWellRef(LayoutElementEventWellListener<?> layoutElementRef) {
        _layoutElementRef = layoutElementRef;
    }

    public void setGestureEnable(boolean gestureEnable) {
        this._isGestureEnable = gestureEnable;
    }

    public boolean getGestureEnable() {
        return _isGestureEnable;
    }

    /*
     * (non-Javadoc)
     * @see android.webkit.WebView#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean isHandled = false;
        if (isGestureEnable()) {
            getLocationOnScreen(_locationOnScreen);
            // Converts to screen coordinates: a view at (100, 200) touched at (10, 5) gives (110,
            // 205).
            _touchPoint.x = _locationOnScreen[0] + ev.getX();
            _touchPoint.y = _locationOnScreen[1] + ev.getY();

            if (_layoutElementRef != null) {
                if (_layoutElementRef.getLayoutElement()
                        .getLayoutContainerParent() != null
                        && _layoutElementRef.getLayoutElement()
                                .getLayoutContainerParent()
                                .getBoundsWithoutPadding()
                                .contains(_touchPoint)) {

                    if (ev.getAction() == MotionEvent.ACTION_DOWN
                            && _layoutElementRef != null) {
                        // Only a down event decides the route; later events of the same gesture
                        // follow it.
                        _isGestureRedirected = _eventWell
                                .handleEventByAnotherLayoutElement(
                                        _layoutElementRef, ev);
                    }

                    if (_isGestureRedirected) {

                        _eventWell.onBridgeTouchEvent(_layoutElementRef, ev);
                        isHandled = true;
                        // The last event of a redirected gesture is still forwarded, then the flag
                        // resets and false is returned.
                        if (ev.getAction() == MotionEvent.ACTION_CANCEL
                                || ev.getAction() == MotionEvent.ACTION_UP) {
                            _isGestureRedirected = false;
                            isHandled = false;
                        }
                    } else {
                        isHandled = super.onTouchEvent(ev);
                    }
                } else if (_layoutElementRef.getLayoutElement().getLayoutContainerParent() == null) {
                    isHandled = super.onTouchEvent(ev);
                }
            } else {
                isHandled = super.onTouchEvent(ev);
            }
        }
        return isHandled;
    }

    /**
     * False when gestures are switched off or the owning element is not visible; with no owner
     * only the flag counts.
     */
    private boolean isGestureEnable() {
        return (_isGestureEnable && (_layoutElementRef == null || _layoutElementRef.getLayoutElement()
                .getVisibility() == VISIBLE));
    }

}
