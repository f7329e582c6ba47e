/*
 * Builds the reader's bar views from the document's layout and menu description, then attaches or
 * detaches them on a frame according to a small state machine. The download progress overlay and
 * the browse bar share one vertical bottom container; the menu bar, guided navigation bar and
 * detector bar are separate children of the frame. Public show, hide and toggle calls go to the
 * current BarState, unless a bar is mid-animation, and that state picks a successor. Entering a
 * state records the state it left and runs updateView, which syncs each view with the new state's
 * flags and re-arms a 3-second hide timer. When the timer fires, the Hideable listener decides
 * whether to hide the menu and browse bars or wait another period.
 */
package com.ralvavan.dp.reader;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.gui.browsebar.BrowseBar;
import com.ralvavan.dp.reader.gui.guidednavbar.RMDetectorBar;
import com.ralvavan.dp.reader.gui.guidednavbar.RMNavigationBar;
import com.ralvavan.dp.reader.gui.menubar.MenuBar;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.AVEDocumentStatus;
import com.ralvavan.dp.reader.model.gui.MenuBarItemDescription;
import com.ralvavan.dp.reader.model.gui.StackBarDescription;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.DisplayStateType;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.widgets.RemoveableLinearLayout;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

/**
 * Silences the lint check for the anonymous Handler at the end, which keeps a reference to this
 * manager.
 */
@SuppressLint("HandlerLeak")
/**
 * ReaderBarManager manage the different bars of the reader
 * @see {@link BrowseBar}, {@link MenuBar}, {@link RMNavigationBar},{@link RMDetectorBar}
 */
public class ReaderBarManager {

    /**
     * The activity is used as the Context for every view and as the listener passed to the browse
     * bar and menu bar.
     */
    private ReaderActivity _controller;

    /**
     * The frame that bars are added to and removed from; its last child is drawn on top.
     */
    private FrameLayout _barLayout;

    private AVEDocument _aveDoc;

    /**
     * Consulted each time the hide timeout fires; it must be set before the first one, which the
     * constructor already schedules.
     */
    private Hideable _hideListener;

    private BrowseBar _browseBar;
    private MenuBar _menuBar;

    private RMNavigationBar _rmNavigationBar;
    private RMDetectorBar _rmDetectorBar;

    private ProgressBar _progressiveDownloadProgressBar;
    private TextView _progressTextView;

    private RelativeLayout _relativeLayoutProgressBar;

    /**
     * Fixed once in buildUI; every access to _browseBar is guarded by it, because the browse bar
     * is only created when this is true.
     */
    private boolean _isBrowseBarDisplayed;
    /**
     * The current state; it is one of the four BarState singletons declared below.
     */
    private BarState _state;

    /**
     * Holds the progress overlay above the browse bar, so both are attached and detached together
     * in updateView.
     */
    private RemoveableLinearLayout _bottomLinearLayout;

    /**
     * Delay in milliseconds before the Handler's hide message is delivered.
     */
    private static final int HIDE_BAR_DELAY = 3000;
    private static final int HIDE_BAR = 0;
    /**
     * Height in dp, converted to pixels for the layout params shared by both guided navigation
     * bars.
     */
    public static final int NAVIGATION_BAR_HEIGHT = 55;

    /**
     * Lets the owner veto an automatic hide, for example while the user is still interacting with
     * the page.
     */
    public interface Hideable{
        public boolean isHideable();
    }

    /**
     * ReaderBarManager Constructor
     * @param controller
     * @param barLayout
     * @param aveDoc
     */
    public ReaderBarManager(ReaderActivity controller, FrameLayout barLayout, AVEDocument aveDoc) {
        _controller = controller;
        _barLayout = barLayout;
        _aveDoc = aveDoc;
        // The views must exist before setState, because updateView reads their display states; the
        // state fields and the Handler are field initializers, so they are already set when this
        // body runs.
        buildUI();
        setState(_noBarState);
    }

    protected void buildUI() {
        // A browse bar is only built when the best layout describes one that is not a
        // StackBarDescription; a null description or a stack description leaves it out.
        _isBrowseBarDisplayed = (_aveDoc.getBestLayout(_controller).getBrowseBar() != null && !(_aveDoc.getBestLayout(_controller).getBrowseBar() instanceof StackBarDescription));

        //Navigation bar                
        FrameLayout.LayoutParams paramsNavBar = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, Pixels.convertDipsToPixels(_controller, NAVIGATION_BAR_HEIGHT));
        // The same params object is given to both the navigation bar and the detector bar below.
        paramsNavBar.gravity = Gravity.BOTTOM;

        //LinearLayout contains the different bar in one place
        FrameLayout.LayoutParams paramsBottomLinearLayout = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        // As a child of the FrameLayout, the container sits at the bottom with full width and
        // wraps its children's height.
        _bottomLinearLayout = new RemoveableLinearLayout(_controller);
        _bottomLinearLayout.setLayoutParams(paramsBottomLinearLayout);
        _bottomLinearLayout.setOrientation(LinearLayout.VERTICAL);

        //Create progress bar for the bottom bar
        LinearLayout.LayoutParams paramsRelativeLayoutProgressBar = new LinearLayout.LayoutParams(Pixels.convertDipsToPixels(_controller, 100), Pixels.convertDipsToPixels(_controller, 20));
        // A 100 x 20 dp box aligned to the right of the bottom container, with a 5-pixel bottom
        // margin.
        paramsRelativeLayoutProgressBar.gravity = Gravity.RIGHT;
        paramsRelativeLayoutProgressBar.setMargins(0, 0, 0, 5);

        RelativeLayout.LayoutParams paramsProgressBar = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        paramsProgressBar.addRule(RelativeLayout.CENTER_IN_PARENT, 1);

        _relativeLayoutProgressBar = new RelativeLayout(_controller);
        _relativeLayoutProgressBar.setLayoutParams(paramsRelativeLayoutProgressBar);

        _progressiveDownloadProgressBar = new ProgressBar(_controller, null, android.R.attr.progressBarStyleHorizontal);
        // A maximum of 100 lets the percentage values from the progress listener be passed
        // straight to setProgress.
        _progressiveDownloadProgressBar.setMax(100);
        _progressiveDownloadProgressBar.setProgressDrawable(_controller.getResources().getDrawable(R.drawable.afdpreader_progressbar));
        _progressiveDownloadProgressBar.setLayoutParams(paramsProgressBar);

        RelativeLayout.LayoutParams paramsTextProgressBar = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        paramsTextProgressBar.addRule(RelativeLayout.CENTER_IN_PARENT, 1);

        _progressTextView = new TextView(_controller);
        _progressTextView.setLayoutParams(paramsTextProgressBar);

        // The initial visibility comes from the current status; the RESOURCESAVAILABLE listener
        // below keeps it in sync afterwards.
        _relativeLayoutProgressBar.setVisibility(_aveDoc.getDocumentStatus().isResourcesAvailable() ? View.GONE : View.VISIBLE);

        _relativeLayoutProgressBar.addView(_progressiveDownloadProgressBar);
        _relativeLayoutProgressBar.addView(_progressTextView);
        _aveDoc.getDocumentStatus().addPropertyChangeListener(AVEDocumentStatus.Properties.RESOURCESPROGRESS.toString(), new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                // The event's new value is treated as a percentage: a value of 42 shows "42%" and
                // fills 42 of the bar's 100 steps.
                _progressTextView.setText((((Integer) event.getNewValue()) + "%"));
                _progressiveDownloadProgressBar.setProgress((Integer) event.getNewValue());

            }
        });

        _aveDoc.getDocumentStatus().addPropertyChangeListener(AVEDocumentStatus.Properties.RESOURCESAVAILABLE.toString(), new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent event) {
                // The new value is unboxed as a Boolean, so available resources hide the overlay
                // and unavailable ones show it again.
                boolean isAvailable = (Boolean) event.getNewValue();
                if (isAvailable) {
                    _relativeLayoutProgressBar.setVisibility(View.GONE);
                } else {
                    _relativeLayoutProgressBar.setVisibility(View.VISIBLE);
                }
            }
        });
        // Added before the browse bar, so in the vertical container the progress box sits above
        // it.
        _bottomLinearLayout.addView(_relativeLayoutProgressBar, paramsRelativeLayoutProgressBar);

        if (_isBrowseBarDisplayed) {
            // Built from the same description that was checked above, so _browseBar is non-null
            // exactly when _isBrowseBarDisplayed is true.
            _browseBar = BrowseBar.createBrowseBarFromDescription(_controller, _aveDoc.getBestLayout(_controller).getBrowseBar());
            _browseBar.setLayoutParams(_browseBar.createLayoutParams());
            _browseBar.setListener(_controller);
            _bottomLinearLayout.addView(_browseBar);
        }

        List<MenuBarItemDescription> menuItems = _aveDoc.getMenuBar().getItems();

        // The number of items in the document's menu bar description drives the phone layout
        // choice in getLayoutToUse.
        MenuBar.LayoutType layoutType = getLayoutToUse(menuItems.size());
        _menuBar = new MenuBar(_controller, layoutType, _aveDoc.getMenuBar(), _controller, _controller);
        _menuBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        // Every touch on the menu bar restarts the 3-second hide countdown; returning false leaves
        // the touch unconsumed by this listener.
        _menuBar.setOnActivityListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                _hideMenuBarHandler.removeMessages(HIDE_BAR);
                _hideMenuBarHandler.sendEmptyMessageDelayed(HIDE_BAR, HIDE_BAR_DELAY);
                return false;
            }
        });
        _menuBar.setLayoutParams(_menuBar.createLayoutParams());
        FrameLayout.LayoutParams paramsMenuBar = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        paramsMenuBar.gravity = Gravity.BOTTOM;

        //Guided navigation bars
        _rmNavigationBar = new RMNavigationBar(_controller);
        _rmNavigationBar.setLayoutParams(paramsNavBar);
        // The listener body is empty; the guided navigation bar's actions go through the listener
        // given to setNavigationBarsListener.
        _rmNavigationBar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        _rmDetectorBar = new RMDetectorBar(_controller);
        _rmDetectorBar.setLayoutParams(paramsNavBar);
    }

    /**
     * Non-phone devices always get DEFAULT_LAYOUT. Phones get PHONE_LAYOUT, switching to
     * PHONE_DROPDOWN only when isAvailableVLayout is true and there are more than 4 items: 5 items
     * gives PHONE_DROPDOWN, while 4 stays PHONE_LAYOUT.
     */
    private MenuBar.LayoutType getLayoutToUse(int numberOfItems) {
        MenuBar.LayoutType result = MenuBar.LayoutType.DEFAULT_LAYOUT;

        if (DeviceUtils.getDeviceType(_controller) == DeviceUtils.DeviceType.PHONE) {
            result = MenuBar.LayoutType.PHONE_LAYOUT;

            if (_aveDoc.isAvailableVLayout()) {
                int threshold = 4;
                if (numberOfItems > threshold) {
                    result = MenuBar.LayoutType.PHONE_DROPDOWN;
                }
            }
        }

        return result;
    }

    /**
     * Set the OnRMDetectorBarListener and the OnRMNavigationBarListener on the GuidedNavigationBars
     * @param onRMDetectorBarListener
     * @param onRMNavigationBarListener
     */
    public void setNavigationBarsListener(RMDetectorBar.OnRMDetectorBarListener onRMDetectorBarListener, RMNavigationBar.OnRMNavigationBarListener onRMNavigationBarListener) {
        // When guided navigation is off in the reader settings, both listeners are ignored and
        // neither bar gets one from this method.
        if (_aveDoc.getReaderSettings().isGuidedNavigationActivated()) {
            _rmDetectorBar.setOnRMDetectorBarListener(onRMDetectorBarListener);
            _rmNavigationBar.setOnRMNavigationBarListener(onRMNavigationBarListener);
        }
    }

    /**
     * Set the listener that will hide or not the menubar and browse bar
     * @param listener
     */
    public void setHideableCondition(Hideable listener) {
        _hideListener = listener;
    }
    
    /**
     * Forget the previous bar state, so hiding the menu and browse bars does not restore it
     */
    public void setLastBarTypeToNone() {
        // States are shared singletons, so this clears the link on the current state object; a
        // later hideMenuBrowseBar from the menu/browse state then goes to the no-bar state instead
        // of returning to a guided bar.
        _state._previousState = null;
    }

    /**
     * Set the index article for the current state of the bars
     * @param indexArticle represents the index of the article currently displayed
     */
    public void setArticleIndex(int indexArticle) {

        // Without a browse bar only the menu bar is told the article index.
        if (_isBrowseBarDisplayed) {
            _browseBar.isAtArticle(indexArticle);
        }
        _menuBar.isAtArticle(indexArticle);
    }
    
    public void setPreviousRMButtonEnabled(boolean isEnabled) {
        _rmNavigationBar.enableGoToPreviousRMButton(isEnabled);
    }
    
    public void setNextRMButtonEnabled(boolean isEnabled) {
        _rmNavigationBar.enableGoToNextRMButton(isEnabled);
    }
    
    public void setDecreaseZoomRMButtonEnabled(boolean isEnabled) {
        _rmNavigationBar.enableDecreaseZoomRMButton(isEnabled);
    }
    
    public void setIncreaseZoomRMButtonEnabled(boolean isEnabled) {
        _rmNavigationBar.enableIncreaseZoomRMButton(isEnabled);
    }

    /**
     * @return RMDetectorBar
     */
    public RMDetectorBar getRMDetectorBar() {
        return _rmDetectorBar;
    }

    /**
     * @return RMNavigationBar
     */
    public RMNavigationBar getRMNavigationBar() {
        return _rmNavigationBar;
    }
    
    public int getHeightMenuBar() {
        // Uses the height from the document's menu bar description in dp, not the measured height
        // of the view.
        return Pixels.convertDipsToPixels(_controller, _aveDoc.getMenuBar().getHeight());
    }

    /**
     * Show or hide the Menubar and the BrowseBar
     * @param visibility
     */
    public void showMenuAndBrowseBar(boolean visibility) {
        // While any bar is animating, the request is dropped rather than queued.
        if (!isRunningAnimation()) {
            if (visibility) {
                _state.showMenuBrowseBar();
            } else {
                _state.hideMenuBrowseBar();
            }
        }
    }

    /**
     * Hide or show the MenuBar and the BrowseBar
     */
    public void toggleMenuBrowseBar() {
        if (!isRunningAnimation()) {
            _state.toggleMenuBrowseBar();
        }
    }

    /**
     * Hide the MenuBar and the BrowseBar
     */
    public void hideMenuBrowseBar() {
        if (!isRunningAnimation()) {
            _state.hideMenuBrowseBar();
        }
    }

    /**
     * True if any bar is ADDING or REMOVING. The browse bar clauses also report true when a browse
     * bar is expected but _browseBar is still null.
     */
    protected boolean isRunningAnimation() {
        return (_rmDetectorBar.getDisplayStateType() == DisplayStateType.REMOVING || _rmDetectorBar.getDisplayStateType() == DisplayStateType.ADDING
                || _rmNavigationBar.getDisplayStateType() == DisplayStateType.REMOVING || _rmNavigationBar.getDisplayStateType() == DisplayStateType.ADDING
                || _menuBar.getDisplayStateType() == DisplayStateType.REMOVING || _menuBar.getDisplayStateType() == DisplayStateType.ADDING || (_isBrowseBarDisplayed
                && (_browseBar == null || _browseBar.getDisplayStateType() == DisplayStateType.REMOVING)) || (_isBrowseBarDisplayed && (_browseBar == null || _browseBar.getDisplayStateType() == DisplayStateType.ADDING)));
    }

    public boolean isBrowseBarRemoved() {
        // With no browse bar this reports true, and so does isBrowseBarAdded, so callers treat a
        // missing bar as both removed and added.
        return (!_isBrowseBarDisplayed || _browseBar.getDisplayStateType() == DisplayStateType.REMOVED);
    }

    public boolean isBrowseBarAdded() {
        return (!_isBrowseBarDisplayed || _browseBar.getDisplayStateType() == DisplayStateType.ADDED);
    }

    public DisplayStateType getMenuBarDisplayStateType() {
        return _menuBar.getDisplayStateType();
    }

    /**
     * Show or hide the NavigationBar
     * @param visibility
     */
    public void showGuidedNavBar(boolean visibility) {
        if (!isRunningAnimation()) {
            // The animation check lives here; the force variant below skips it.
            forceShowGuidedNavBar(visibility);
        }
    }

    /**
     * Show or hide the DetectorBar
     * @param visibility
     */
    public void showDetectorGuidedNavBar(boolean visibility) {
        if (!isRunningAnimation()) {
            forceShowDetectorGuidedNavBar(visibility);
        }
    }

    /**
     * Skips the animation check, so subclasses can drive the guided bar during a transition.
     */
    protected void forceShowGuidedNavBar(boolean visibility) {
        if (visibility) {
            _state.showNavBar();
        } else {
            _state.hideNavBar();
        }
    }

    protected void forceShowDetectorGuidedNavBar(boolean visibility) {
        if (visibility) {
            _state.showDetectorBar();
        } else {
            _state.hideDetectorBar();
        }
    }

    public boolean isShowing() {
        // Only fully ADDED bars count; a bar still in its adding or removing animation does not
        // make this true.
        return (_rmNavigationBar.getDisplayStateType() == DisplayStateType.ADDED || _rmDetectorBar.getDisplayStateType() == DisplayStateType.ADDED
                || (_isBrowseBarDisplayed && _browseBar.getDisplayStateType() == DisplayStateType.ADDED) || _menuBar.getDisplayStateType() == DisplayStateType.ADDED);
    }

    /**
     * Hide all the bars
     */
    public void hideAllBars() {
        // Unlike the other hide methods, this applies even while a bar is animating.
        _state.hideAllBars();
    }

    /**
     * Set the current state and update the view
     * @param state
     */
    protected void setState(BarState state) {
        // Called by BarState.setState after it has recorded the previous state; the constructor
        // calls it directly, so the initial no-bar state gets no previous state.
        _state = state;
        updateView();
    }

    /**
     * Update the different views depending of the current state
     */
    private void updateView() {

        // Each view is attached only from REMOVED and detached only from ADDED, so a bar that is
        // mid-animation is left alone.
        boolean sendDisplayTimeOut = false;

        //BrowseBar update
        if ((_browseBar != null)) {
            // An always-visible browse bar description keeps the bottom container attached in
            // every state.
            if (_state.isBrowseBarVisible() || _browseBar.getBrowseBarDescription().isAlwaysVisible()) {
                if (isBrowseBarRemoved() && _isBrowseBarDisplayed) {
                    // removeView first means addView never finds the container already attached to
                    // this frame, which would throw; re-adding also makes it the topmost child.
                    _barLayout.removeView(_bottomLinearLayout);
                    _barLayout.addView(_bottomLinearLayout);
                }
                // Showing the browse bar starts the hide countdown.
                sendDisplayTimeOut = true;

            } else {
                if (!_browseBar.getBrowseBarDescription().isAlwaysVisible() && isBrowseBarAdded() && _isBrowseBarDisplayed){
                	// The progress overlay is detached with the browse bar because both share this
                	// container.
                	_bottomLinearLayout.removeFromParentView();
                }
            }
        }

        //MenuBar update
        if (_menuBar != null) {
            if (_state.isMenuBarVisible()) {
                if (_menuBar.getDisplayStateType() == DisplayStateType.REMOVED) {
                    _barLayout.removeView(_menuBar);
                    _barLayout.addView(_menuBar);
                }
            } else {

                if (_menuBar.getDisplayStateType() == DisplayStateType.ADDED) {
                    _menuBar.removeFromParentView();
                }
            }
            // Set whenever the menu bar exists, which is true after buildUI, so every state change
            // re-arms the 3-second timer, even a change into the no-bar state.
            sendDisplayTimeOut = true;
        }

        if (sendDisplayTimeOut) {
            sendMenuBrowseBarDisplayTimeout();
        }
        
        //RMDetectorBar update
        if (_rmDetectorBar != null) {
            if (_state.isDetectorBarVisible()) {
                if (_rmDetectorBar.getDisplayStateType() == DisplayStateType.REMOVED) {
                    // Same remove-then-add pattern as above, so the detector bar ends up attached
                    // once and drawn above earlier children.
                    _barLayout.removeView(_rmDetectorBar);
                    _barLayout.addView(_rmDetectorBar);
                }
            } else {

                if (_rmDetectorBar.getDisplayStateType() == DisplayStateType.ADDED) {
                    _rmDetectorBar.removeFromParentView();
                }
            }
        }

        //RMNavigationBar update
        if (_rmNavigationBar != null) {
            // The guided bars do not start the hide timer; only the menu and browse bars are
            // timed.
            if (_state.isNavBarVisible()) {
                if (_rmNavigationBar.getDisplayStateType() == DisplayStateType.REMOVED) {
                    _barLayout.removeView(_rmNavigationBar);
                    _barLayout.addView(_rmNavigationBar);
                }
            } else {
                if (_rmNavigationBar.getDisplayStateType() == DisplayStateType.ADDED) {
                    _rmNavigationBar.removeFromParentView();
                }
            }
        }
    }

    /**
     * Send a delayed Message to the Handler in order to hide menu and browse bars.
     **/
    public void sendMenuBrowseBarDisplayTimeout() {
        // Removing before posting keeps at most one hide message pending and restarts the
        // countdown from the full 3000 ms.
        _hideMenuBarHandler.removeMessages(HIDE_BAR);
        _hideMenuBarHandler.sendEmptyMessageDelayed(HIDE_BAR, HIDE_BAR_DELAY);
    }

    /**
     * Remove Handler messages
     */
    public void removeDisplayTimeout() {
        // Cancels the pending hide without re-arming; the next state change or menu bar touch
        // starts it again.
        _hideMenuBarHandler.removeMessages(HIDE_BAR);
    }

    /**
     * BarState is the base class for define the Bar state
     */
    public abstract class BarState {
        /**
         * Written each time this state is entered, and read by the menu/browse state to decide
         * where hiding returns to.
         */
        protected BarState _previousState = null;
        protected boolean _isMenuBarVisible = false;
        protected boolean _isBrowseBarVisible = false;
        protected boolean _isNavBarVisible = false;
        protected boolean _isDetectorBarVisible = false;

        protected ReaderBarManager _barManager;

        BarState(ReaderBarManager barManager) {
            _barManager = barManager;

        }

        public void toggleMenuBrowseBar() {
        }

        public void showMenuBrowseBar() {
        }

        public void showDetectorBar() {
        }

        public void showNavBar() {
        }

        public void hideMenuBrowseBar() {
        }

        public void hideDetectorBar() {
        }

        public void hideNavBar() {
        }

        public void hideAllBars() {
        }

        public boolean isMenuBarVisible() {
            return _isMenuBarVisible;
        }

        public boolean isBrowseBarVisible() {
            return _isBrowseBarVisible;
        }

        public boolean isNavBarVisible() {
            return _isNavBarVisible;
        }

        public boolean isDetectorBarVisible() {
            return _isDetectorBarVisible;
        }

        public BarState getPreviousState() {
            return _previousState;
        }

        protected void setState(BarState state) {
            // The state being left is recorded on the target before updateView runs. For example,
            // from the navigation state showMenuBrowseBar sets the menu/browse state's previous
            // state to the navigation state, so hiding the menu and browse bars later brings the
            // navigation bar back.
            state._previousState = this;
            _barManager.setState(state);
        }
    }

    /**
     * The starting state set by the constructor; its hide calls are the inherited no-ops, because
     * nothing is shown.
     */
    private final BarState _noBarState = new BarState(this) {

        {
            _isMenuBarVisible = false;
            _isBrowseBarVisible = false;
            _isNavBarVisible = false;
            _isDetectorBarVisible = false;
        }

        @Override
        public void showNavBar() {
            setState(_navigationBarState);
        }

        @Override
        public void toggleMenuBrowseBar() {
            showMenuBrowseBar();
        }

        @Override
        public void showMenuBrowseBar() {
            setState(_menuBrowseBarState);
        }

        @Override
        public void showDetectorBar() {
            setState(_detectorBarState);
        }
    };

    /**
     * Shows the menu bar and the browse bar; the only state whose hide can return to the state it
     * came from.
     */
    private final BarState _menuBrowseBarState = new BarState(this) {

        {
            _isMenuBarVisible = true;
            _isBrowseBarVisible = true;
            _isNavBarVisible = false;
            _isDetectorBarVisible = false;
        }

        @Override
        public void toggleMenuBrowseBar() {
            hideMenuBrowseBar();
        }

        @Override
        public void showNavBar() {
            setState(_navigationBarState);
        }

        @Override
        public void hideNavBar() {
            // Once the navigation bar is hidden, it is no longer a return target, so hiding the
            // menu and browse bars goes to the no-bar state rather than re-showing it.
            if (_previousState == _navigationBarState) {
                _previousState = null;
            }
        }

        @Override
        public void showDetectorBar() {
            setState(_detectorBarState);
        }

        @Override
        public void hideDetectorBar() {
            if (_previousState == _detectorBarState) {
                _previousState = null;
            }
        }

        @Override
        public void hideMenuBrowseBar() {
            // Coming from the navigation or detector state, it returns there; from the no-bar
            // state, or after the link was cleared, it goes to the no-bar state.
            if (_previousState == _detectorBarState || _previousState == _navigationBarState) {
                setState(_previousState);
            } else {
                setState(_noBarState);
            }
        }

        @Override
        public void hideAllBars() {
            setState(_noBarState);
        }
    };

    /**
     * Only the guided navigation bar is shown; hideDetectorBar and hideMenuBrowseBar are not
     * overridden, so they are ignored here.
     */
    private final BarState _navigationBarState = new BarState(this) {

        {
            _isMenuBarVisible = false;
            _isBrowseBarVisible = false;
            _isDetectorBarVisible = false;
            _isNavBarVisible = true;
        }

        @Override
        public void toggleMenuBrowseBar() {
            showMenuBrowseBar();
        }

        @Override
        public void showMenuBrowseBar() {
            setState(_menuBrowseBarState);
        }

        @Override
        public void showDetectorBar() {
            setState(_detectorBarState);
        }

        @Override
        public void hideNavBar() {
            setState(_noBarState);
        }

        @Override
        public void hideAllBars() {
            setState(_noBarState);
        }
    };

    /**
     * Only the detector bar is shown; hideNavBar and hideMenuBrowseBar are not overridden, so they
     * are ignored here.
     */
    private final BarState _detectorBarState = new BarState(this) {

        {
            _isMenuBarVisible = false;
            _isBrowseBarVisible = false;
            _isNavBarVisible = false;
            _isDetectorBarVisible = true;
        }

        @Override
        public void showNavBar() {
            setState(_navigationBarState);
        }

        @Override
        public void toggleMenuBrowseBar() {
            showMenuBrowseBar();
        }

        @Override
        public void showMenuBrowseBar() {
            setState(_menuBrowseBarState);
        }

        @Override
        public void hideDetectorBar() {
            setState(_noBarState);
        }

        @Override
        public void hideAllBars() {
            setState(_noBarState);
        }
    };

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that creates this
     * manager, and messages are handled on that thread.
     */
    private Handler _hideMenuBarHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HIDE_BAR) {
                // A veto re-arms the timer for another 3 seconds, so the bars stay until a check
                // allows hiding. If a bar is animating when hiding is allowed, hideMenuBrowseBar
                // does nothing and this path posts no new timeout.
                if (_hideListener.isHideable()) {
                    hideMenuBrowseBar();
                } else {
                    sendMenuBrowseBarDisplayTimeout();
                }
            }
        }
    };
}
