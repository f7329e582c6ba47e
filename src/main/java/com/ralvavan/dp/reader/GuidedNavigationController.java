package com.ralvavan.dp.reader;

import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.gui.guidednavbar.RMDetectorBar;
import com.ralvavan.dp.reader.gui.guidednavbar.RMNavigationBar;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.readingmotion.OnReadingMotionDetectorListener;
import com.ralvavan.dp.reader.readingmotion.OnReadingMotionNavigationListener;
import com.ralvavan.dp.reader.readingmotion.ReadingMotionDetectEvent;
import com.ralvavan.dp.reader.readingmotion.ReadingMotionNavigator;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;

/**
 * Controller used to manage navigation bars in guided reading
 *
 */
public class GuidedNavigationController implements RMNavigationBar.OnRMNavigationBarListener,
        OnReadingMotionDetectorListener, RMDetectorBar.OnRMDetectorBarListener, OnReadingMotionNavigationListener {
    private ReaderView _readerView;
    private ReaderBarManager _barManager;
    private ReadingMotionNavigator _readingMotionNavigator;
    private ReadingMotionDetectEvent _lastRMDetectEvent;
    private ReadingMotion _lastReadingMotion;

    /**
     * Registers this instance as the reader view's detection and navigation listener, and as the
     * listener of both bars.
     */
    public GuidedNavigationController(ReaderView readerView, ReaderBarManager barManager) {
        _readerView = readerView;
        _readerView.setOnReadingMotionDetectorListener(this);
        _readerView.setOnReadingMotionNavigationListener(this);

        _barManager = barManager;
        _barManager.setNavigationBarsListener(this, this);

        _readingMotionNavigator = _readerView.getReadingMotionNavigator();
        _readingMotionNavigator.setBottomOffset(ReaderBarManager.NAVIGATION_BAR_HEIGHT);

        _lastRMDetectEvent = null;
    }

    public ReadingMotionDetectEvent getLastRMDetectEvent() {
        return _lastRMDetectEvent;
    }

    @Override
    public void goToPreviousRM(Object sender) {
        // If container is animating, we ignore the click
        if (!_readerView.getCurrentLayoutContainer().getAnimationsManager().isRunning()) {
            // The sender decides the action. The detector bar starts a new navigation, while the
            // navigation bar only steps a navigation that is already running.
            if (sender == _barManager.getRMDetectorBar()) {
                startGuidedNavigation(true, ReadingMotionNavigator.ReadingMotionDirection.BACKWARD);
            } else if (sender == _barManager.getRMNavigationBar() && _readingMotionNavigator.isRunning()) {
                // Go to previous ReadingMotion
                _readingMotionNavigator.previous();
            }
        }
    }

    /**
     * Start Guided navigation on the last ReadingMotion detected
     *
     * @param keepCurrentScale : true if the scale of the current layout container need to be keep, false otherwise
     */
    public void startGuidedNavigation(boolean keepCurrentScale, ReadingMotionNavigator.ReadingMotionDirection readingMotionDirection) {
        // Does nothing when nothing has been detected, or when onReadingMotionNotDetected has
        // cleared the last detection.
        if (getLastRMDetectEvent() != null) {
            _barManager.showGuidedNavBar(true);

            // Callers from the detector bar pass true, so the container's current scale becomes
            // the reference before navigation starts.
            if (keepCurrentScale)
                _readingMotionNavigator.initializeScaleReference(_readerView.getCurrentLayoutContainer().getScale());

            // Starts on the container stored in the detection event, which is not necessarily the
            // current one.
            _readingMotionNavigator.startWithReadingMotion(getLastRMDetectEvent().getLayoutContainer(), getLastRMDetectEvent().getPTarget(),
                                                           getLastRMDetectEvent().getIndexRM(), readingMotionDirection);
        }
    }

    @Override
    public void goToNextRM(Object sender) {
        // If container is animating, we ignore the click
        if (!_readerView.getCurrentLayoutContainer().getAnimationsManager().isRunning()) {
            if (sender == _barManager.getRMDetectorBar()) {
                startGuidedNavigation(true, ReadingMotionNavigator.ReadingMotionDirection.FORWARD);
            } else if (sender == _barManager.getRMNavigationBar() && _readingMotionNavigator.isRunning()) {
                // Go to next ReadingMotion
                _readingMotionNavigator.next();
            }
        }
    }

    @Override
    public void onReadingMotionDetected(Object sender, ReadingMotionDetectEvent rmDetectEvent) {
        // Stored even when the detector bar is not shown, so a later start can use it.
        _lastRMDetectEvent = rmDetectEvent;

        // If it not a reading motion guided, we display the rm detector button
        if (!rmDetectEvent.getStartGuidedNavigation() &&
            _readerView.getAVEDocument().getReaderSettings().isRMDetectorActivated()) {
            _barManager.showDetectorGuidedNavBar(true);
        }
    }

    @Override
    public void onReadingMotionNotDetected(Object sender) {
        _lastRMDetectEvent = null;
        _barManager.showDetectorGuidedNavBar(false);
    }

    @Override
    public void goToFirstRM(Object sender) {
        // If container is animating, we ignore the click
        if (!_readerView.getCurrentLayoutContainer().getAnimationsManager().isRunning()) {
            if (sender == _barManager.getRMNavigationBar()) {
                if (_readingMotionNavigator.isRunning()) {
                    // Go to first ReadingMotion
                    _readingMotionNavigator.goToFirstRM();
                }
            } else if (sender == _barManager.getRMDetectorBar()) {
                _barManager.showGuidedNavBar(true);
                // Needs a prior detection. This uses the current layout container rather than the
                // one stored in the event.
                _readingMotionNavigator.initializeWithReadingMotion(_readerView.getCurrentLayoutContainer(), _lastRMDetectEvent.getIndexRM());
                _readingMotionNavigator.goToFirstRM();
            }
        }
    }

    @Override
    public void decreaseZoom() {
        // Zoom requests are ignored unless guided navigation is running.
        if (_readingMotionNavigator.isRunning())
            _readingMotionNavigator.decreaseZoom();
    }

    @Override
    public void increaseZoom() {
        if (_readingMotionNavigator.isRunning())
            _readingMotionNavigator.increaseZoom();
    }

    /**
     * Go to the initial ReadingMotion
     */
    @Override
    public void goToInitialRM() {
        // The guided bar is shown only when the navigator reports that it resumed.
        if (_readingMotionNavigator.resume())
            _barManager.showGuidedNavBar(true);
    }


    @Override
    public void closeBar(Object sender) {
        // If we stop the guided reading on close guided navigation bar
        if (sender == _barManager.getRMNavigationBar()) {
            // Closing the navigation bar also stops the navigator. Any other sender only hides the
            // detector bar.
            _barManager.showGuidedNavBar(false);
            _readingMotionNavigator.stop();
        } else {
            _barManager.showDetectorGuidedNavBar(false);
        }
        // In both cases the mask is removed and the current page is recentred.
        _readerView.getCurrentLayoutContainer().removeMask();

        // Center the current page
        Constants.Rect rectPageBounds = _readerView.getCurrentLayoutContainer().getRelativeCurrentPageBoundsInSpread();
        _readerView.startPageAnimationMoveTo(rectPageBounds, 1.0);
    }

    @Override
    public void onRMNavigationEnded() {
        stopGuidedNavigation();
    }

    /**
     * Hides both bars whatever is currently shown.
     */
    public void stopGuidedNavigation() {
        // Stop reading motion and reset bottom offset
        _readingMotionNavigator.stop();
        _readerView.removeBottomOffset();

        // Hide bars
        _barManager.showGuidedNavBar(false);
        _barManager.showDetectorGuidedNavBar(false);
    }


    DispatchEvent<OnStartGuidedReadingListener> dispatchGuidedReadingEvent = new DispatchEvent<OnStartGuidedReadingListener>(OnStartGuidedReadingListener.class) {
        @Override
        public void dispatch(OnStartGuidedReadingListener listener) {
            ReadingMotion currentMotion = _readingMotionNavigator.getCurrentReadingMotion();

            // Notifies only when the current motion differs by reference from the last one sent,
            // so a repeated move onto the same ReadingMotion sends nothing. _lastReadingMotion is
            // updated once every listener has been told (see onMoveToReadingMotion).
            if (currentMotion != _lastReadingMotion) {
                listener.onStartGuidedReading(currentMotion);
            }
        }
    };

    /**
     * When the ReadingMotion moved, we update the status of the navigation bar button
     */
    @Override
    public void onMoveToReadingMotion() {
        // Listeners are told about the new motion first, and the bar buttons are refreshed
        // afterwards.
        DispatchListenersManager.getInstance().perform(dispatchGuidedReadingEvent);
        _lastReadingMotion = _readingMotionNavigator.getCurrentReadingMotion();
        checkGuidedNavBar();
    }

    /**
     * Button states follow the navigator's availability and are refreshed after every move.
     */
    public void checkGuidedNavBar() {
        _barManager.setPreviousRMButtonEnabled(_readingMotionNavigator.isAvailablePrevious());
        _barManager.setNextRMButtonEnabled(_readingMotionNavigator.isAvailableNext());
        _barManager.setDecreaseZoomRMButtonEnabled(_readingMotionNavigator.isAvailableDecreaseZoom());
        _barManager.setIncreaseZoomRMButtonEnabled(_readingMotionNavigator.isAvailableIncreaseZoom());
    }
}
