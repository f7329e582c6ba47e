/*
 * A FrameLayout page for the pager that wraps one LayoutContainer and passes lifecycle, scroll and
 * navigation calls straight to it. While the page model's resources are not available, it shows a
 * horizontal progress bar, fed by two property-change listeners on the model's PageStatus; those
 * listeners are removed in destroy. Markers from the model are grouped by channel in
 * initMarkerChannels, and checkMarkers picks one main marker per channel, deactivating the
 * previous one and activating the new one. When the container reports that its layout elements
 * have loaded, the registered LayoutPagerLoadListener is called.
 */
package com.ralvavan.dp.reader.engine.navigation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.ReaderEngineConstants;
import com.ralvavan.dp.reader.layoutelements.AveActionListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.marker.LEMarker;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.PageStatus;
import com.ralvavan.dp.reader.model.layoutelements.LEMarkerDescription;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.StringUtils;
import com.ralvavan.utils.adapter.AFIGenItem;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class LayoutPagerPage extends FrameLayout implements AFIGenItem<Page>, ILayoutPager,
        LayoutContainer.OnLoadingListener {

    protected LayoutContainer _layoutContainer;

    protected ProgressBar _resourcesProgressBar;

    protected Page _model;

    /**
     * Used by onSizeChanged to post layout work to a later pass of the message loop.
     */
    protected Handler _handler = SafeHandler.getInstance().createHandler();

    /**
     * The first progress event switches the bar from indeterminate to determinate. The new value
     * is unboxed as Integer, so a null value would throw.
     */
    PropertyChangeListener _resourcesProgressListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent event) {
            int progress = (Integer) event.getNewValue();
            _resourcesProgressBar.setIndeterminate(false);
            _resourcesProgressBar.setProgress(progress);
        }
    };

    /**
     * The bar is hidden only when availability becomes true; a false value leaves it as it is.
     */
    PropertyChangeListener _resourcesAvailableListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent event) {
            boolean isAvailable = (Boolean) event.getNewValue();
            if (isAvailable) {
                _resourcesProgressBar.setVisibility(View.INVISIBLE);
            }
        }
    };

    private int _pagerIndex;

    /**
     * Dictionary of Markers.
     * <p>
     * Key is the MarkerChannelID.
     * </p>
     * <p>
     * Object is the list of Markers in very slide order.
     * </p>
     */
    protected Hashtable<String, ArrayList<LEMarker>> _markerByChannels;

    /**
     * Dictionary of current visibles mains Markers.
     * <p>
     * Key is the MarkerChannelID.
     * </p>
     * <p>
     * Object is the main Markers visible.
     * </p>
     */
    private Hashtable<String, LEMarker> _currentMainMarkers = new Hashtable<String, LEMarker>();

    /**
     * buildUI runs here so the container exists before any model or size arrives.
     */
    public LayoutPagerPage(Context context) {
        super(context);
        buildUI();
    }

    @SuppressLint("NewApi")
    public void buildUI() {
        _layoutContainer = new LayoutContainer(getContext());
        // Registering the page as the loading listener is how onFinishedLELoading reaches
        // performLayoutPagerLoadListener.
        _layoutContainer.addOnLoadingListener(this);
        _layoutContainer.setBackgroundColor(ReaderEngineConstants.READER_BACKGROUND_COLOR);
        addView(_layoutContainer);
    }

    /**
     * The bar is created lazily, only once, as a 200x50 dp horizontal bar centred in the page. It
     * is shown only when a model exists and its resources are not yet available. In every other
     * case an existing bar is hidden.
     */
    private void createResourcesProgressBar() {
        if(_model != null && !_model.getStatus().isResourcesAvailable()) {

            if(_resourcesProgressBar == null) {
                _resourcesProgressBar = new ProgressBar(getContext(), null,
                        android.R.attr.progressBarStyleHorizontal);
                android.widget.FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        Pixels.convertDipsToPixels(getContext(), 200), Pixels.convertDipsToPixels(
                                getContext(), 50), Gravity.CENTER);
                _resourcesProgressBar.setLayoutParams(params);
                _resourcesProgressBar.setIndeterminate(true);
                addView(_resourcesProgressBar);
            }

            _resourcesProgressBar.setVisibility(View.VISIBLE);
            // A progress of 0 keeps the bar indeterminate, while, for example, a progress of 35
            // makes it determinate at 35.
            if(_model.getStatus().getResourcesProgress() > 0) {
                _resourcesProgressBar.setIndeterminate(false);
                _resourcesProgressBar.setProgress(_model.getStatus().getResourcesProgress());
            }

            // The listeners are attached to the current model's status, which is why destroy
            // detaches them from _model.
            _model.getStatus().addPropertyChangeListener(
                    PageStatus.Properties.RESOURCESPROGRESS.toString(), _resourcesProgressListener);
            _model.getStatus().addPropertyChangeListener(
                    PageStatus.Properties.RESOURCESAVAILABLE.toString(),
                    _resourcesAvailableListener);
        } else {
            if(_resourcesProgressBar != null) {
                _resourcesProgressBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Rebuilds the channel map from scratch on each call. Descriptions with a null or empty
     * channel ID are skipped. When the model or its markers are null, the map stays empty rather
     * than null and no check runs. Lists keep the order of the model's marker descriptions.
     */
    public void initMarkerChannels() {
        // Init Dictionary of ArrayList<Marker>
        _markerByChannels = new Hashtable<String, ArrayList<LEMarker>>();
        boolean layoutContainerReady = true;

        if(_model != null && _model.getMarkers() != null) {
            for(LEMarkerDescription markerDesc : _model.getMarkers()) {
                String channelid = markerDesc.getChannelID();
                if(!StringUtils.isNullOrEmpty(channelid)) {
                    ArrayList<LEMarker> markers;

                    // The layout is ready only when the first marker of every channel is there
                    // with bounds. If one is missing or has empty bounds, the whole map is dropped
                    // below and no marker is checked.
                    if(!_markerByChannels.containsKey(channelid)) {
                        markers = new ArrayList<LEMarker>();
                        LEMarker current = getMarkerForDesc(markerDesc);
                        if(current == null || current.getBounds().isEmpty()) {
                            layoutContainerReady = false;
                        }
                        markers.add(current);
                        _markerByChannels.put(markerDesc.getChannelID(), markers);
                    } else {
                        markers = _markerByChannels.get(channelid);
                        markers.add(getMarkerForDesc(markerDesc));
                    }

                }
            }

            // resetAnchorsPositions runs before checkMarkers so that an override can place anchors
            // before marker visibility is evaluated.
            if(layoutContainerReady) {
                resetAnchorsPositions();
                checkMarkers();
            } else {
                // With a null map, checkMarkers does nothing until initMarkerChannels succeeds on
                // a later call.
                _markerByChannels = null;
            }
        }
    }

    @Override
    public int getPagerIndex() {
        return _pagerIndex;
    }

    @Override
    public void setPagerIndex(int pagerIndex) {
        _pagerIndex = pagerIndex;
    }

    /**
     * A hook for subclasses; the base page has no anchors to move.
     */
    public void resetAnchorsPositions() {
        // To be overridden
    }

    /**
     * Does nothing when the map is null, that is when initMarkerChannels has not run or found the
     * layout not ready.
     */
    public void checkMarkers() {
        if(_markerByChannels != null) {
            Enumeration<String> keys = _markerByChannels.keys();
            while(keys.hasMoreElements()) {
                String channelId = keys.nextElement();
                checkMarkers(channelId);
            }
        }
    }

    /**
     * Parcourt nouvelles zones visibles, compare avec anciennes et trigge actions si une zone
     * présente avec action disparait ou apparait.
     */
    private void checkMarkers(String channelID) {
        // Store CurrentMarkerMode
        LEMarker newMainMarker = computeMainMarker(channelID);

        // Store Old Markers
        LEMarker currentMarker = _currentMainMarkers.get(channelID);

        // The listener is null when no marker is visible on the channel.
        AveActionListener listener =
                (newMainMarker != null ? newMainMarker.getAveActionListener()
                        : null);

        // A switch happens only when the main marker has changed and the new one is either absent
        // or has an action listener. For example, if M1 is current and M2 has a listener, M1 is
        // deactivated and M2 is activated and stored. If the new marker is null, M1 is deactivated
        // and the channel entry is removed. If M2 has no listener, M1 stays active and recorded.
        if(currentMarker != newMainMarker && (newMainMarker == null || listener != null)) {
            if(currentMarker != null) {
                currentMarker.triggerDeactivatedMarker();
            }

            if(newMainMarker != null) {
                newMainMarker.triggerActivatedMarker();
                _currentMainMarkers.put(channelID, newMainMarker);
            } else {
                _currentMainMarkers.remove(channelID);
            }
        }
    }

    /**
     * Expects the channel to be a key in _markerByChannels. A channel with one marker always uses
     * it, whatever its visibility. Otherwise the first marker in list order that is visible from
     * the parent rect is chosen, or null if none is visible.
     */
    protected LEMarker computeMainMarker(String channelID) {
        LEMarker mainMarker = null;

        ArrayList<LEMarker> markers = _markerByChannels.get(channelID);

        if(markers.size() == 1) {
            mainMarker = markers.get(0);
        } else {
            for(int i = 0; mainMarker == null && i < markers.size(); i++) {
                if(markers.get(i).isVisibleFromParentRect()) {
                    mainMarker = markers.get(i);
                }
            }
        }

        return mainMarker;
    }

    /**
     * A linear scan of the container's layout elements that returns the first LEMarker whose
     * description ID equals this description's ID, or null if none matches.
     */
    private LEMarker getMarkerForDesc(LEMarkerDescription description) {
        LEMarker markerResult = null;

        for(int i = 0; markerResult == null && i < _layoutContainer.getLayoutElements().size(); i++) {
            if(_layoutContainer.getLayoutElements().get(i) instanceof LEMarker) {
                if(((LEMarker) _layoutContainer.getLayoutElements().get(i))
                        .getLayoutElementDescription().getID()
                        .contentEquals(description.getID())) {
                    markerResult = (LEMarker) _layoutContainer.getLayoutElements().get(i);
                }
            }
        }

        return markerResult;
    }

    @Override
    public ComponentStateType getComponentStateType() {
        return _layoutContainer.getComponentStateType();
    }

    @Override
    @SuppressLint("NewApi")
    public void updateModel(Page model) {
        // Passing the same model instance again does nothing; refresh is the way to push the
        // current model to the container again.
        if(_model != model) {
            _model = model;
            createResourcesProgressBar();
            _layoutContainer.updateModel(_model);
        }
    }

    @Override
    public void refresh() {
        if(_model != null) {
            _layoutContainer.updateModel(_model);
        }
    }

    @Override
    public void onPause() {
        _layoutContainer.onPause();
    }

    @Override
    public void onResume() {
        _layoutContainer.onResume();
    }

    @Override
    public void start() {
        _layoutContainer.start();
    }

    public void reinitBounds() {
        _layoutContainer.reinitBounds();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // A zero width or height, such as before the view is measured, leaves the bounds
        // unchanged.
        if(w != 0 && h != 0) {
            // Updates page bounds
            Constants.Rect pageBounds = new Constants.Rect(0.0, 0.0, w, h);
            _layoutContainer.initBounds(pageBounds);
            _layoutContainer.initPreview(true);
            // requestLayout and showing the container are posted so they run after the current
            // size change has been handled.
            _handler.post(new Runnable() {

                @Override
                public void run() {
                    _layoutContainer.requestLayout();
                    _layoutContainer.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * LayoutPagerPage has not Pager
     */
    @Override
    public Pager getPager() {
        // Always null; the page has no Pager of its own.
        return null;
    }

    @Override
    public void preload(SnapDirectionType direction) {
        _layoutContainer.preload(direction);
    }

    @Override
    public void load() {
        // The container's event listener is registered before loading, and unload removes it after
        // unloading.
        EventWellLayout.getInstance(getContext()).addViewToReceiveEvents(
                _layoutContainer.getEventWellListener());
        _layoutContainer.load();
    }

    @Override
    public void onPageTransitionStart() {
        _layoutContainer.onPageTransitionStart();
    }

    @Override
    public void unload(SnapDirectionType direction) {
        // 1] Defocus Markers
        if(_currentMainMarkers != null) {
            Enumeration<String> keys = _currentMainMarkers.keys();
            while(keys.hasMoreElements()) {
                String channel = keys.nextElement();
                // A channel may be present in _currentMainMarkers only with a non-null marker,
                // because checkMarkers removes the key instead of storing null.
                if(_currentMainMarkers.get(channel) != null) {
                    _currentMainMarkers.get(channel).triggerDeactivatedMarker();
                }

            }

            // Clearing the map means the next checkMarkers treats every channel as having no
            // current marker and activates its main marker again.
            _currentMainMarkers.clear();
        }
        // 2] Unload layout
        _layoutContainer.unload(direction);
        EventWellLayout.getInstance(getContext()).removeViewToReceiveEvents(
                _layoutContainer.getEventWellListener());
    }

    @Override
    @SuppressLint("NewApi")
    public void destroy() {
        // Requires a model to have been set, because _model is used here without a null check.
        _layoutContainer.destroy();
        if(_resourcesProgressBar != null) {
            // The bar is reset to indeterminate at zero and hidden, so it starts fresh if
            // createResourcesProgressBar shows it again.
            _resourcesProgressBar.setProgress(0);
            _resourcesProgressBar.setIndeterminate(true);
            _resourcesProgressBar.setVisibility(View.INVISIBLE);

        }
        _model.getStatus().removePropertyChangeListener(
                PageStatus.Properties.RESOURCESPROGRESS.toString(), _resourcesProgressListener);
        _model.getStatus().removePropertyChangeListener(
                PageStatus.Properties.RESOURCESAVAILABLE.toString(), _resourcesAvailableListener);
    }

    private LayoutPagerLoadListener _onLayoutPagerLoadListener;

    @Override
    public void setLayoutPagerLoadListener(LayoutPagerLoadListener listener) {
        _onLayoutPagerLoadListener = listener;
    }

    /**
     * Does nothing when no listener has been set.
     */
    public void performLayoutPagerLoadListener() {
        if(this._onLayoutPagerLoadListener != null) {
            this._onLayoutPagerLoadListener.onLayoutLoaded(_layoutContainer);
        }
    }

    @Override
    public void onFinishedUnloading(LayoutContainer sender) {
        // no implementation needed

    }

    @Override
    public void onFinishedPreloading(LayoutContainer sender) {
        // no implementation needed

    }

    @Override
    public void onFinishedLoading(LayoutContainer sender) {
        // no implementation needed

    }

    @Override
    public void onFinishedLECreated(LayoutContainer sender, List<LayoutElement<?>> layoutElements) {
        // no implementation needed

    }

    @Override
    public void onFinishedLELoading(LayoutContainer sender, List<LayoutElement<?>> layoutElements) {
        // Of the loading callbacks, this is the only one that acts: it reports the loaded
        // container to the pager's listener.
        performLayoutPagerLoadListener();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void onPagerScroll(Pager sender, int initialX, int initialY, int x, int y, int oldx, int oldy, int pageSize) {
        _layoutContainer.onPagerScroll(sender, initialX, initialY, x, y, oldx, oldy, pageSize);
    }

    @Override
    public void setFactorScale(double scale) {
        // The scale is applied with origin 0,0 and the last flag set to true.
        _layoutContainer.setScaleFactor(scale, 0, 0, true);
    }

    @Override
    public boolean next(boolean withAnimation) {
        // withAnimation is not used; the result is whatever the container's changePage returns.
        return _layoutContainer.changePage(true, null);
    }

    @Override
    public boolean previous(boolean withAnimation) {
        return _layoutContainer.changePage(false, null);
    }

    @Override
    public LayoutContainer getLayoutContainer() {
        return _layoutContainer;
    }
}
