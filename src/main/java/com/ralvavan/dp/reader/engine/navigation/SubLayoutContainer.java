/*
 * A LayoutContainer variant for use inside a SubLayoutPagerPage. It turns off scaling and parallax
 * and uses its own event-well listener. It registers no pager-scroll or reader-settings listeners
 * and computes padding in display-fill mode. It also gives the preview thumbnail a transparent
 * background, and after each bounds update it passes the bounds to the parent page's scroll bars.
 */
package com.ralvavan.dp.reader.engine.navigation;

import android.content.Context;
import android.graphics.Color;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.model.Page;

import java.util.List;

/**
 * A LayoutContainer hosted inside a SubLayoutPagerPage. It cannot be scaled and has no parallax
 * animation.
 */
public class SubLayoutContainer extends LayoutContainer {

    protected SubLayoutContainerEventWellListener _eventWellListener;

    /**
     * Default Constructor
     */
    public SubLayoutContainer(Context context) {
        super(context);
        _isAutorizedScale = false;
        // Created with this container as its owner; getEventWellListener returns it instead of the
        // base listener.
        _eventWellListener = new SubLayoutContainerEventWellListener(this);
        setActivatedParallaxAnimation(false);
    }

    @Override
    public void onPageTransitionStart() {
        super.onPageTransitionStart();
    }

    @Override
    public LayoutContainerEventWellListener getEventWellListener() {
        return _eventWellListener;
    }

    /**
     * No pager scroll observation for this LayoutContainer
     */
    public void registerPagerScrollListeners() {
        // Do Nothing.
        // Nobody observes a SubLayoutContainer
    }

    protected void unregisterPagerScrollListener() {
        // Do Nothing.
        // Nobody observes a SubLayoutContainer
    }

    /**
     * UpdateScrollBars.
     */
    @Override
    public void updateBounds() {
        super.updateBounds();
        // The cast assumes the parent is a SubLayoutPagerPage, so any other parent type would
        // throw ClassCastException.
        if(getParent() != null) {
            ((SubLayoutPagerPage) getParent()).updateScrollBars(_bounds);
        }
    }

    @Override
    protected void performFinishedLELoading(List<LayoutElement<?>> layoutElements) {
        super.performFinishedLELoading(layoutElements);
        // Bounds, and with them the parent's scroll bars, are refreshed after elements load only
        // when a current page is set.
        if(_currentPage != null) {
            updateBounds();
        }
    }

    /**
     * Compute Padding
     */
    @Override
    public void computePadding() {
        computePaddingDisplayFill();
        applyPadding();
    }

    /**
     * InitPreview
     */
    @Override
    public void initPreview(boolean force) {
        super.initPreview(force);
        // Runs after the base preview setup so that the transparent colour overrides the
        // background it set.
        _backGroundThumbView.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void updateModel(Page model) {
        super.updateModel(model);
    }

    @Override
    protected void registerReaderSettingsListener() {
        // Do nothing
    }

    @Override
    protected void unregisterReaderSettingsListener() {
        // Do nothing
    }
}
