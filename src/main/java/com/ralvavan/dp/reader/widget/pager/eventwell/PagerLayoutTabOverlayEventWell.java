/*
 * Adds a tab-style overlay above a PagerLayout: a page turn is driven by a SnapView stacked over
 * the pager instead of by the pager's own touch handling. Scroll and fling gestures are forwarded
 * to that snap view unless some other attached snap view has been moved off its resting screen 2.
 * When the snap view settles on a screen other than 2, the pager moves one page back or forward.
 * When the pager finishes switching, the snap view is sent back to screen 2, ready for the next
 * gesture.
 */
package com.ralvavan.dp.reader.widget.pager.eventwell;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.widget.pager.PagerLayout;
import com.ralvavan.dp.reader.widget.pager.SnapView;

import java.util.ArrayList;
import java.util.List;

/**
 * EventWell permettant d'avoir une tabulation (gestion du doigt sans scroll) au dessus du PagerLayout
 * 
 */
public class PagerLayoutTabOverlayEventWell extends PagerLayoutEventWell
implements PagerLayout.OnScreenSwitchListener, SnapView.OnScreenSwitchListener {

    /**
     * Value of mTouchState when the pager's scroller has finished.
     */
    protected static final int TOUCH_STATE_REST = 0;

    /**
     * Value of mTouchState while the pager's scroller is still running.
     */
    protected static final int TOUCH_STATE_SCROLLING = 1;

    /**
     * Set on each touch down by actionEventDown from the pager scroller's state.
     */
    protected int mTouchState = TOUCH_STATE_REST;

    /**
     * Root view handed out by getNewLayout; holds the pager with the snap view added after it, so
     * the snap view is drawn on top.
     */
    protected FrameLayout _pagerContainer;

    protected LinearLayout _arrowLayout, _arrowLayoutR;

    protected LinearLayout.LayoutParams _arrowLayoutParams;

    // shared by every instance; the snap views in a window
    protected static List<SnapView> _snapViews = new ArrayList<SnapView>();

    /**
     * Snap view owned by this instance; it receives forwarded gestures and reports its screen
     * switches back through onScreenSwitched(SnapView, ...).
     */
    SnapView _snapView;

    public PagerLayoutTabOverlayEventWell(PagerLayout pagerLayout) {

        super(pagerLayout);
        // The pager's own touch handling is turned off because page turns come from the snap view
        // instead.
        _pagerLayout.setActivatedDefaultTouchEvent(false);
        this._pagerLayout.addOnScreenSwitchListener(this);
        // Must run after super(pagerLayout), which provides _pagerLayout; buildUI reads its
        // context and re-parents it into the container.
        buildUI();

    }

    protected void buildUI() {
        Context context = this._pagerLayout.getContext();

        _pagerContainer = new FrameLayout(context);
        _snapView = new SnapView(context, 50, 1.5f);
        _snapView.setOnScreenSwitchListener(this);
        // The list is static, so every instance can see whether any snap view, not only its own,
        // has left screen 2. A snap view is in it while it is in a window.
        _snapView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Adds on each attach and removes on each detach, so the list holds only snap
                // views currently in a window.
                PagerLayoutTabOverlayEventWell._snapViews.add(_snapView);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                PagerLayoutTabOverlayEventWell._snapViews.remove(_snapView);
            }
        });

        FrameLayout.LayoutParams paramsPagerLayout = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Replaces the pager's layout params so it fills the FrameLayout it is added to next.
        _pagerLayout.setLayoutParams(paramsPagerLayout);

        _pagerContainer.addView(_pagerLayout);
        _pagerContainer.addView(_snapView);
    }

    @Override
    public AVEDocument.NavigationModeType getSwitchPageEventType() {
        return AVEDocument.NavigationModeType.TAB;
    }

    @Override
    public ViewGroup getNewLayout() {
        return _pagerContainer;
    }

    public void actionEventDown() {
        // A touch down while the pager is still animating is recorded as scrolling; otherwise the
        // state returns to rest.
        mTouchState = _pagerLayout.getScroller().isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
    }

    public void actionEventUp() {
        // no need
    }

    public void actionEventMoveX(MotionEvent ev, int deltaScrollX) {
        // no need

    }

    public void actionEventMoveY(MotionEvent ev, int deltaScrollY) {
        // no need
    }

    @Override
    public boolean beginGesture(ITouchEventWell.GestureType type, ITouchEventWell.GestureDirection direction,
            Constants.Point point) {
        // Only horizontal or vertical scrolls that the base class handles are considered; every
        // other gesture is refused.
        if (this.isHandledScroll(type, direction, null)
                && (type == ITouchEventWell.GestureType.ScrollHorizontal
                        || type == ITouchEventWell.GestureType.ScrollVertical)) {
            boolean result = false;
            // The orientation is synced from the pager on each gesture, so the checks below see
            // this snap view's current orientation too.
            this._snapView.setOrientation(this._pagerLayout.getOrientation());
            // A scroll across the axis of any snap view (this one included) that is away from
            // screen 2 is claimed with true without forwarding; for example, a vertical scroll
            // while a horizontal snap view sits on screen 1.
            for (SnapView v : _snapViews) {
                if (type == ITouchEventWell.GestureType.ScrollVertical) {

                    if (v.getOrientation() == LinearLayout.HORIZONTAL //
                            && v.getCurrentScreen() != 2) {
                        result = true;
                    }
                } else if (type == ITouchEventWell.GestureType.ScrollHorizontal) {
                    if (v.getOrientation() == LinearLayout.VERTICAL //
                            && v.getCurrentScreen() != 2) {
                        result = true;
                    }
                }

            }
            // Only when no snap view blocks does the gesture reach this snap view, and its answer
            // is returned.
            if (!result) {
                result = this._snapView.beginGesture(type, direction, point);
            }
            return result;
        }
        return false;
    }

    @Override
    public boolean endGesture(ITouchEventWell.GestureType type, ITouchEventWell.GestureDirection direction) {
        return this._snapView.endGesture(type, direction);
    }

    @Override
    public boolean scrollHorizontal(MotionEvent e, float distanceX) {
        return this._snapView.scrollHorizontal(e, distanceX);
    }

    @Override
    public boolean scrollVertical(MotionEvent ev, float distanceY) {

        return this._snapView.scrollVertical(ev, distanceY);
    }

    @Override
    public boolean fling(float velocityX, float velocityY) {
        // Unlike beginGesture, this check skips this instance's own snap view.
        boolean isOtherScreenInactive = true;

        for (SnapView v : _snapViews) {
            if (v != _snapView && v.getCurrentScreen() != 2) {
                isOtherScreenInactive = false;
                break;
            }
        }
        // The fling goes to the snap view only when every other attached snap view rests on screen
        // 2; otherwise false is returned.
        if (isOtherScreenInactive) {
            return this._snapView.fling(velocityX, velocityY);
        } else {
            return false;
        }
    }

    public void onScreenSwitched(SnapView sender, int screen, int previousScreen) {
        int screenPagerLayout = this._pagerLayout.getCurrentScreen();
        // Screen 2 is the resting position, so landing on it (as when the pager sends the snap
        // view back) never turns a page.
        if (screen != 2) {
            // The direction comes from the screen index: going from 2 to 1 sends the pager from
            // page N to N-1, and going from 2 to 3 sends it to N+1.
            if (previousScreen > screen) {

                this._pagerLayout.performScreenBeginSwitching(this, screenPagerLayout - 1);
            } else if (previousScreen < screen) {
                this._pagerLayout.performScreenBeginSwitching(this, screenPagerLayout + 1);
            }
        }

    }

    @Override
    public void onSwitchStart(SnapView sender, int screen) {
        // no need
    }

    @Override
    public void onSwitchCanceled(SnapView sender, int screen) {
        // no need
    }

    public void onScreenSwitched(PagerLayout sender, int screen, ITouchEventWell event) {
        // Returns the snap view to its resting screen after each pager switch, so the next gesture
        // starts from 2.
        this._snapView.snapToScreen(2);

    }

    public void onScreenBeginSwitching(PagerLayout sender, int screen, ITouchEventWell event) {
        // no need
    }
}
