/*
 * Lays out one reader page as a scrollable, zoomable FrameLayout whose size and top-left margins
 * mirror the page rectangle _bounds, and owns the layout elements drawn on it. A page model
 * arrives through updateModel; preload then builds the elements on a shared single-thread executor
 * and hands them one at a time to a handler that attaches them; load registers them with the event
 * well and loads them, and start starts them, while unload and destroy undo these steps. Zooming
 * and panning change _bounds, clamp it against the parent viewport, and end in updateBounds, which
 * writes the rectangle into the layout params and tells every element which part is visible. The
 * padding step fits the page model into the parent bounds for the chosen display mode, and
 * _screenFitScale converts model units to pixels at zoom 1. Loading milestones, gesture begins and
 * ends, and page size changes go to local listeners and also through the DispatchListenersManager.
 */
package com.ralvavan.dp.reader.engine.navigation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureDirection;
import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureType;
import com.ralvavan.dp.reader.engine.ReaderEngineConstants;
import com.ralvavan.dp.reader.engine.navigation.ILayoutPager.ComponentStateType;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementFactory;
import com.ralvavan.dp.reader.layoutelements.SyncLoadLayoutElement;
import com.ralvavan.dp.reader.layoutelements.marker.LEMarker;
import com.ralvavan.dp.reader.layoutelements.pdf.LEPDF;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Constants.AVEDocumentType;
import com.ralvavan.dp.reader.model.Constants.PageDisplay;
import com.ralvavan.dp.reader.model.Constants.Point;
import com.ralvavan.dp.reader.model.Constants.Size;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.PageStatus;
import com.ralvavan.dp.reader.model.PageTransition;
import com.ralvavan.dp.reader.model.PreviewConstraint;
import com.ralvavan.dp.reader.model.ReaderSettings;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.ReadingMotionDescription;
import com.ralvavan.dp.reader.model.ReadingZone;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.model.SpreadHelper;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.layoutelements.LEMarkerDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESubLayoutPageDescription;
import com.ralvavan.dp.reader.persistance.Persistor;
import com.ralvavan.dp.reader.readingmotion.ReadingMotionDetector;
import com.ralvavan.dp.reader.readingmotion.ReadingMotionNavigator;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchEvent3;
import com.ralvavan.events.DispatchEvent4;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.AnimationMultiple;
import com.ralvavan.utils.BitmapUtils;
import com.ralvavan.utils.DisplayStateType;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.os.IExecutor;
import com.ralvavan.utils.os.SingleThreadExecutor;
import com.ralvavan.utils.os.Task;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/** Main container of each page.<br></br> 
  * It contains all {@link LayoutElement} of the page.<br></br>
  * It can be scrolled in X and Y axis, and zoom-in and out.
  */

public class LayoutContainer extends FrameLayout implements OnPagerScrollListener, SyncLoadLayoutElement.LayoutElementSyncLoadListener, PropertyChangeListener
{
    private final static String LOG_TAG = "LayoutContainer";

    /**
     * Static, so all containers share it: initVideoView runs its body for the first container that
     * calls it, then clears the flag for every later one.
     */
    static boolean firstInit = true;

    // Declare global Rect for LayoutContainer class.
    // Avoid to allocate all time new Rect and trouble the garbage collector.
    private static Constants.Rect sRectLimitX = new Constants.Rect();
    /**
     * Scratch limit rectangle for addMoveY. It is static and shared by all containers, so each
     * call fills it completely before reading it back.
     */
    private static Constants.Rect sRectLimitY = new Constants.Rect();
    /**
     * Scratch copy of the content rectangle (bounds minus scaled padding) that addMoveX and
     * addMoveY clamp. It is shared the same way as the limit rectangles.
     */
    private static Constants.Rect sRectContentBounds = new Constants.Rect();

    /** The page. */
    protected Page _currentPage;

    /**
     * Padding in pixels at zoom 1, set by the computePadding modes. Every use multiplies it by
     * _scale, so content width is bounds width minus 2 × padding × scale.
     */
    protected double _pageHorizontalPadding;
    protected double _pageVerticalPadding;

    /**
     * Static single-thread executor, so preload tasks from all containers run one after another in
     * the order they are submitted.
     */
    protected static IExecutor _executor = new SingleThreadExecutor();

    /** The background preview. */
    protected ImageView _backGroundThumbView;

    /**
     * Handler used to post layout work from non-main threads, the sync-loading timeout, and the
     * removal of the temporary video view.
     */
    protected Handler _safeHandler = SafeHandler.getInstance().createHandler();

    /**
     * Ratio from page-model units to pixels at zoom 1, chosen by the padding computation. For
     * example, a page 1000 wide fitted into 500 px gives 0.5.
     */
    protected double _screenFitScale = 1;

    /**
     * True only while setPreviewBitmap last received a non-null bitmap.
     */
    private boolean _previewIsReady = false;

    protected List<Pager> _parentPagers;

    private GlassPanView _glassPanView;

    /**
     * Set to true only in the portrait-spread branch of computePaddingSmartFit, and reset on every
     * computePadding. animationShouldSnap requires it.
     */
    private boolean _spreadCanSnap = false;

    /**
     * Red, 2 px outline paint used by drawZone for the debug reading-zone overlay.
     */
    private static Paint _paintDebug = new Paint();

    /**
     * Set once initBounds has run with a parent of positive width and height.
     */
    private boolean _isInitializedBounds = false;
    /**
     * Set by the load task's postExecute and cleared by updateModel and destroy. load(true) runs
     * the element load at once only when this is true.
     */
    private boolean _preloaded = false;

    /**
     * Configures the shared debug paint once for the class.
     */
    static
    {
	_paintDebug.setStrokeWidth(2f);
	_paintDebug.setColor(0xffff0000);
	_paintDebug.setStyle(Paint.Style.STROKE);
    }

    /** Listener of the resources availability of the page */
    PropertyChangeListener _resourcesListener = new PropertyChangeListener()
    {
	// Called when the page status changes its resources-available flag; a false value is ignored.
	// If this page is current, it is preloaded without resetting its bounds, then loaded (deferred
	// until the preload ends) and started. Any other page is only preloaded, with bounds reset to
	// the stored snap side.
	@SuppressLint("NewApi")
	@Override
	public void propertyChange(PropertyChangeEvent event)
	{
	    boolean isResourcesAvailable = (Boolean)event.getNewValue();
	    if (isResourcesAvailable)
	    {
		if (_currentPage.getStatus().isCurrentPage())
		{
		    preload(SnapDirectionType.LEFT, false);
		    load();
		    start();
		}
		else
		{
		    preload(SnapDirectionType.LEFT);
		}
	    }
	}
    };

    /**
     * Axis (width or height) and pixel size chosen by the padding computation. applyLimitScale
     * reads it to pick which dimension limits zoom-in, and the preview and thumbnail builders size
     * their bitmaps from it.
     */
    protected PreviewConstraint _previewSize;

    /**
     * Toggled by disableLimit and enableLimit. When false, addMoveX and addMoveY move the page
     * without clamping and always report a move.
     */
    private boolean _applyLimit = true;

    /**
     * Load step run after the preload. It raises the reading-motion mask, marks the elements as
     * added, registers each with the event well and loads it, and starts them at once if start()
     * has already been called.
     */
    Runnable _loadRunnable = new Runnable()
    {

	@Override
	public void run()
	{
	    EventWellLayout eventWell = EventWellLayout.getInstance(getContext());

	    _readingMotionMask.bringToFront();

	    // Set before the start check so that a later start() sees the elements as added and starts
	    // them itself.
	    _isLEAdded = true;

	    for (LayoutElement<?> layoutElement : _layoutElements)
	    {
		eventWell.addViewToReceiveEvents(layoutElement.getEventWellListener());
		layoutElement.load();
	    }

	    // This pairs with start(): each side sets its own flag and then checks the other's, so
	    // whichever runs second starts the elements, and _isOnStartCalled keeps that from
	    // happening twice.
	    if (_isStarted && !_isOnStartCalled)
	    {
		for (final LayoutElement<?> le : _layoutElements)
		{
		    le.start();
		}

		_isOnStartCalled = true;

		initMarkerChannels();
	    }

	}
    };

    /**
     * Task that builds the page's elements off the calling thread, preloads each one in turn, and
     * queues it to be attached through the container's handler. Page transitions can pause it
     * between elements.
     */
    public class LayoutContainerOnlyLoadThread extends Task<String, List<LayoutElement<?>>>
    {

	public boolean isRunning()
	{
	    return _isRunning;
	}

	/**
	 * Starts as true at construction, so a task that has been created but has not yet run still
	 * reports that it is running.
	 */
	private boolean _isRunning = true;

	/**
	 * Posted by pause so that the worker resumes by itself 500 ms after the last pause.
	 */
	Runnable resumeRunnable = new Runnable()
	{
	    @Override
	    public void run()
	    {
		resume();
	    }

	};

	/**
	 * The lock and its condition guard paused. The worker waits on notPaused after each element it
	 * preloads.
	 */
	final Lock lock = new ReentrantLock();

	final Condition notPaused = lock.newCondition();

	boolean paused;

	public LayoutContainerOnlyLoadThread(String data)
	{
	    super(data);
	}

	/**
	 * Acts only when called on the main looper; elsewhere it does nothing. Each call re-posts the
	 * resume 500 ms ahead, so repeated pauses extend the pause to 500 ms after the last one.
	 */
	public void pause()
	{
	    if (Looper.getMainLooper() == Looper.myLooper())
	    {
		lock.lock();
		try
		{
		    paused = true;
		    _handler.removeCallbacks(resumeRunnable);
		    _handler.postDelayed(resumeRunnable, 500);
		}
		finally
		{
		    lock.unlock();
		}
	    }
	}

	/**
	 * Clears the pause flag and wakes the worker, which is the only thread that waits on this
	 * condition.
	 */
	public void resume()
	{
	    lock.lock();
	    try
	    {
		paused = false;
		notPaused.signal();
	    }
	    finally
	    {
		lock.unlock();
	    }

	}

	/**
	 * Runs in order: build the elements, init their bounds, run a bounds update plus the created
	 * callback through the handler, reset the sync-load counter, then preload and queue each
	 * element until the task is cancelled. The returned list holds every element that was built,
	 * even ones never attached after a cancel.
	 */
	@Override
	public List<LayoutElement<?>> doInBackground()
	{
	    final List<LayoutElement<?>> layoutElements = new ArrayList<LayoutElement<?>>();

	    _isRunning = true;

	    try
	    {

		layoutElements.clear();
		layoutElements.addAll(buildLayoutElement());

		for (LayoutElement<?> layoutElement : layoutElements)
		{
		    // Bounds are first set here, before any element has a parent view.
		    layoutElement.initBounds();
		}
	    }
	    catch (Exception e)
	    {
		// A failure is only logged. If building throws, the list stays empty; if one initBounds
		// throws, the elements after it skip that call. The preload below runs in either case.
		Log.e(LOG_TAG, e.toString());
		e.printStackTrace();
	    }

	    try
	    {
		// The bounds update and the created-elements notification go through SafeHandler's
		// postAndWait before any element is preloaded, so listeners see the full list first.
		SafeHandler.getInstance().postAndWait(new Runnable()
		{
		    @Override
		    public void run()
		    {
			updateBounds();
			performFinishedLECreated(layoutElements);
		    }
		});

		// Sets the sync-loading count back to zero before preloading, so increments and decrements
		// from these elements start from a clean count.
		initLELoadedSync();

		Log.i(LOG_TAG, "<<<<<<<<<<<<<< Start Preload");
		for (LayoutElement<?> le : layoutElements)
		{
		    // Cancellation is checked before each element: later elements are neither preloaded
		    // nor queued, and those already queued stay in the queue.
		    if (!isCancelled())
		    {

			// Preloads on this thread, then queues the element and posts the shared _addElement
			// runnable once per element. Each run drains only the count it sees when it starts.
			le.preload();

			_addElement.addLayoutElement(le);
			_handler.post(_addElement);

			// Between elements the worker blocks for as long as paused is true, so a page
			// transition on the main thread holds back the preloading of this page.
			lock.lock();
			try
			{
			    while (paused)
				notPaused.await();
			}
			finally
			{
			    lock.unlock();
			}

		    }
		    else
		    {
			break;
		    }

		}
		Log.i(LOG_TAG, ">>>>>>>>>>> End Preload");
	    }
	    catch (Exception e)
	    {
		Log.e(LOG_TAG, "LayoutContainerOnlyLoadThread : " + e.toString());
		e.printStackTrace();
	    }

	    // Reached even after a failure, because both stages catch their exceptions.
	    _isRunning = false;

	    return layoutElements;

	}

	/**
	 * Marks the task cancelled, drops pending attach posts so queued elements are not attached,
	 * and signals the pause condition. The wait loop checks paused again, so a paused worker goes
	 * on only after resumeRunnable clears it; its next cancel check then ends the loop.
	 */
	@Override
	public synchronized void cancel()
	{
	    super.cancel();
	    _handler.removeCallbacks(_addElement);
	    lock.lock();
	    try
	    {
		notPaused.signal();
	    }
	    finally
	    {
		lock.unlock();
	    }

	}

	/**
	 * Attach step run through the handler. It moves queued elements into _layoutElements and into
	 * this view.
	 */
	public class AddElementRunnable implements Runnable
	{

	    /**
	     * Blocking queue filled by the worker thread and drained by run(). Only this runnable
	     * takes from it.
	     */
	    LinkedBlockingQueue<LayoutElement<?>> _queue = new LinkedBlockingQueue<LayoutElement<?>>();

	    @Override
	    public void run()
	    {

		// Once the task is cancelled, queued elements are left in the queue and never attached.
		boolean cancelled = isCancelled();
		try
		{
		    if (!cancelled)
		    {
			// The size is read once, so take() never blocks. Elements queued during this run are
			// picked up by their own later post.
			int queueSize = _queue.size();
			for (int i = 0; i < queueSize; i++)
			{

			    LayoutElement<?> le = _queue.take();

			    // Only elements that have no parent are attached, so an element cannot be added to
			    // _layoutElements or the view twice.
			    if (le.getParent() == null)
			    {
				_layoutElements.add(le);
				addView(le);
				// Keeps the glass pan above every newly attached element.
				if (_glassPanView != null)
				    _glassPanView.bringToFront();

				// Bounds are set again now that the element sits in the view tree.
				le.initBounds();
			    }

			}
		    }
		}
		catch (InterruptedException e)
		{
		    e.printStackTrace();
		}

	    }

	    public void addLayoutElement(LayoutElement<?> l)
	    {
		_queue.add(l);
	    }

	}

	/**
	 * One instance per task. Every post from doInBackground reuses it, and cancel removes all of
	 * its pending posts at once.
	 */
	AddElementRunnable _addElement = new AddElementRunnable();

	/**
	 * Finishing step of the task. It updates bounds, reports the elements that were actually
	 * attached, marks the page as preloaded, and runs a load that was requested before the preload
	 * finished.
	 */
	@Override
	public void postExecute(List<LayoutElement<?>> result)
	{
	    updateBounds();
	    // Passes _layoutElements rather than result, so listeners get only the elements attached
	    // to this view, which after a cancel can be fewer than were built.
	    LayoutContainer.this.performFinishedLELoading(_layoutElements);

	    _preloaded = true;

	    // _postLoad is set by load(true) when it arrives before the preload ends, and is cleared
	    // by unload and destroy, so a page released mid-preload does not load.
	    if (_postLoad != null)
	    {
		_postLoad.run();
	    }

	}

    }

    /**
     * Waits one second, loads the background PDF element on this thread, then attaches it on the
     * UI thread. An interrupt during the wait, or any failure, ends it without attaching. The
     * context must be an Activity.
     */
    public class BackgroundLoadThread extends Thread
    {
	@Override
	public void run()
	{
	    boolean success = true;
	    try
	    {
		Thread.sleep(1000);
		loadBackground();
	    }
	    catch (InterruptedException e)
	    {
		Log.e(LOG_TAG, "BackgroundLoadThread interrupted.");
		e.printStackTrace();
		success = false;
	    }
	    catch (Exception e)
	    {
		Log.e(LOG_TAG, "BackgroundLoadThread : " + e.toString());
		e.printStackTrace();
		success = false;
	    }

	    // Attaches only when both the wait and the load completed without an exception.
	    if (success)
	    {
		((Activity)getContext()).runOnUiThread(new Runnable()
		{
		    @Override
		    public void run()
		    {
			addBackground();
		    }

		});
	    }
	}
    }

    /**
     * Interrupted by destroy, which ends its one-second wait early.
     */
    private BackgroundLoadThread _backgroundLoadThread;
    /**
     * Single page-size listener; unload clears it.
     */
    protected OnPageSizeListener _onPageSizeListener;

    /**
     * Number of elements still loading synchronously, guarded by _lockSyncLoading.
     * waitLELoadedSync blocks until it reaches zero.
     */
    private int _nbrLESyncLoading;
    private Object _lockSyncLoading = new Object();

    /**
     * A non-null value means a preload has started, so preload does not start another. destroy
     * cancels it and sets it to null.
     */
    private LayoutContainerOnlyLoadThread _layoutContainerLoadThread;
    private Runnable _postLoad;

    /**
     * PDF element that loadBackground preloads and addBackground attaches above the other
     * children.
     */
    private LEPDF _optimisationBackground;

    /**
     * Cleared by loadBackground and by optimizationBackground when the background PDF has not
     * changed.
     */
    private boolean _forceLoadBackground = true;
    /**
     * Set once addBackground has attached the background element.
     */
    private boolean _loadedBackground = false;

    /**
     * Elements attached to this view, filled only by AddElementRunnable. Lifecycle methods also
     * use the list as their lock.
     */
    protected List<LayoutElement<?>> _layoutElements = new ArrayList<LayoutElement<?>>();

    /**
     * Debug reading-motion elements, scaled in step with the page elements in setScaleFactor.
     */
    private List<LayoutElement<?>> _debugReadingMotions = new ArrayList<LayoutElement<?>>();

    /**
     * Loading listeners, guarded by the list's own monitor in every add, remove, and dispatch.
     */
    protected List<OnLoadingListener> _onLoadingListener = new ArrayList<LayoutContainer.OnLoadingListener>();

    /**
     * Reused output array for getLocationOnScreen, so no array is allocated on each call.
     */
    private int[] _locationOnScreenRecycle = new int[2];

    private Constants.Rect _pageRectForRMRecycle = new Constants.Rect();

    /**
     * Reused padding size passed to the reading-motion detector from detectReadingMotion.
     */
    private Size _paddingForRMRecycle = new Size(0, 0);

    // rectangle with dimensions of page
    protected Constants.Rect _bounds = new Constants.Rect();

    // visible rectangle on the viewport
    protected Constants.Rect _visibleRect = new Constants.Rect();

    // rectangle of the parent's viewport
    protected Constants.Rect _parentBounds = new Constants.Rect();
    /**
     * Parent's position on screen, combined with the stored parent size;
     * getParentBoundsInScreenUpdate refreshes it.
     */
    protected Constants.Rect _parentBoundsInScreen = new Constants.Rect();

    // scale to apply to the page.
    protected double _scale = 1;

    // Offset to add at the bottom of the page.
    protected int _bottomOffset = 0;

    // True while the page is displayed at its original scale.
    protected boolean _isOriginalSize = true;

    // Side on which the page is snapped when its bounds are initialized
    protected SnapDirectionType _snapArticleDirection = SnapDirectionType.LEFT;

    protected ReadingMotionDetector _RMDetector;
    /**
     * Turns clamping in applyLimitScale on or off.
     */
    private boolean _isScaleLimited = true;

    // Whether scaling through setScaleFactor is allowed
    protected boolean _isAutorizedScale = true;

    protected LayoutContainerAnimManager _animationsManager;

    /**
     * Lifecycle state: WaitingModel, then ModelAdded after updateModel, Preloaded, Loaded, and
     * Unloaded or Destroyed. Marker checks and marker-channel setup act only in Loaded.
     */
    private ComponentStateType _stateType = ComponentStateType.WaitingModel;
    private ReadingMotionMask _readingMotionMask;

    /**
     * Set by updateModel to true only for PUSH transitions. It gates the parallax offsets in
     * onPagerScroll.
     */
    private boolean _isActivatedParallaxAnimation = true;
    /**
     * Handler used for element attach posts, the worker's auto-resume, and the glass-pan fade.
     */
    private Handler _handler;
    /**
     * True once a preview bitmap is shown; initPreview then skips unless forced. The
     * blurred-thumbnail path does not set it.
     */
    private boolean _isLoadedPreview = false;

    /**
     * Set when the elements have been started, so they are never started twice before unload or
     * destroy resets it.
     */
    private boolean _isOnStartCalled = false;

    private boolean _isStarted = false;

    private boolean _isLEAdded = false;

    private int _leContentloaded = 0;

    private Constants.Rect _rectInScreenPhone = new Constants.Rect();

    protected LayoutContainerEventWellListener _eventWellListener;
    protected List<OnCatchEventWellListener> _onCatchEventWellListeners;

    /**
     * Builds the fixed children and helpers; the page model and bounds come later.
     */
    public LayoutContainer(Context context)
    {
	super(context);
	// At this point _bounds is still empty, so the view starts at 0×0 at the origin. updateBounds
	// later resizes these same params in place, which requires them to be FrameLayout params.
	setLayoutParams(generateDefaultLayoutParams());

	_eventWellListener = new LayoutContainerEventWellListener(this);
	_onCatchEventWellListeners = new ArrayList<OnCatchEventWellListener>();
	
	_RMDetector = new ReadingMotionDetector();
	_animationsManager = new LayoutContainerAnimManager(this);

	FrameLayout.LayoutParams layoutParamsMatch = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

	_backGroundThumbView = new ImageView(getContext());
	_backGroundThumbView.setLayoutParams(layoutParamsMatch);
	_backGroundThumbView.setScaleType(ImageView.ScaleType.FIT_XY);

	_readingMotionMask = new ReadingMotionMask(getContext(), this);
	_readingMotionMask.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

	_handler = SafeHandler.getInstance().createHandler();

	// Added first, so every child added later draws above the thumbnail.
	addView(_backGroundThumbView);
    }

    private VideoView _video;

    /**
     * For the first container only, adds an invisible 0×0 centred VideoView and posts its removal
     * through the handler.
     */
    private void initVideoView(Context context)
    {
	if (firstInit)
	{
	    _video = new VideoView(context);

	    _video.setVisibility(View.INVISIBLE);
	    FrameLayout.LayoutParams videoParams = new FrameLayout.LayoutParams(0, 0, Gravity.CENTER);
	    _video.setLayoutParams(videoParams);

	    addView(_video);

	    _safeHandler.post(new Runnable()
	    {

		@Override
		public void run()
		{
		    removeView(_video);

		    _video = null;
		}
	    });

	    firstInit = false;

	}
    }

    /**
     * Black overlay filling the container, hidden until showGlassPan. updateModel builds it at
     * most once per container.
     */
    protected void buildGlassPan()
    {

	FrameLayout.LayoutParams layoutParamsMatch = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

	_glassPanView = new GlassPanView(getContext());
	_glassPanView.setBackgroundColor(Color.BLACK);
	_glassPanView.setLayoutParams(layoutParamsMatch);

	_glassPanView.setVisibility(View.INVISIBLE);

	addView(_glassPanView);
    }

    private Constants.Rect _boundsWithoutPadding;

    @Override
    protected LayoutParams generateDefaultLayoutParams()
    {
	// Maps _bounds onto width, height, and top-left margins with no gravity, the same mapping
	// updateBounds applies. The casts truncate fractions.
	FrameLayout.LayoutParams defaultLayoutParams = new LayoutParams((int)_bounds.size.width, (int)_bounds.size.height, Gravity.NO_GRAVITY);
	defaultLayoutParams.setMargins((int)_bounds.origin.x, (int)_bounds.origin.y, 0, 0);

	return defaultLayoutParams;
    }

    /**
     * A null bitmap clears the image and marks the preview as not ready.
     */
    public void setPreviewBitmap(Bitmap backgroundDrawable)
    {

	_previewIsReady = backgroundDrawable != null;

	_backGroundThumbView.setImageBitmap(backgroundDrawable);
    }

    public boolean isOriginalSize()
    {
	return _isOriginalSize;
    }

    public ReadingMotionDetector getReadingMotionDetector()
    {
	return _RMDetector;
    }

    /**
     * Keeps the caller's rectangle object rather than a copy, so later changes to it are seen
     * here. It needs a parent View, because the screen position is read from it.
     */
    public void setParentBounds(Constants.Rect parentBounds)
    {
	_parentBounds = parentBounds;
	getParentBoundsInScreenUpdate();
	initMarkerChannels();
    }

    public Page getPageModel()
    {
	return _currentPage;
    }

    public Size getPageModelSize()
    {
	return _currentPage.getSize();
    }

    public Constants.Rect getBounds()
    {
	return _bounds;
    }

    /**
     * Returns one reused rectangle, so a caller's earlier result changes on the next call, and
     * addMoveX relies on this call to refresh _boundsWithoutPadding. Example: bounds (−50, 0,
     * 1200, 800), horizontal padding 100, scale 1.5 gives x = −50 + 150 = 100 and width = 1200 −
     * 300 = 900.
     */
    public Constants.Rect getBoundsWithoutPadding()
    {
	if (_boundsWithoutPadding == null)
	{
	    _boundsWithoutPadding = new Constants.Rect(_bounds.origin.x, _bounds.origin.y, _bounds.size.width, _bounds.size.height);
	}
	else
	{
	    _boundsWithoutPadding.origin.x = _bounds.origin.x;
	    _boundsWithoutPadding.origin.y = _bounds.origin.y;
	    _boundsWithoutPadding.size.width = _bounds.size.width;
	    _boundsWithoutPadding.size.height = _bounds.size.height;
	}

	// Padding is stored at zoom 1, so it is scaled before the inset is applied on both sides.
	_boundsWithoutPadding.origin.x += _pageHorizontalPadding * _scale;
	_boundsWithoutPadding.origin.y += _pageVerticalPadding * _scale;
	_boundsWithoutPadding.size.width -= _pageHorizontalPadding * _scale * 2;
	_boundsWithoutPadding.size.height -= _pageVerticalPadding * _scale * 2;
	return _boundsWithoutPadding;
    }

    /**
     * Content size divided by the scale; for example, content 900 wide at scale 1.5 gives 600.
     */
    public Size getOriginalSize()
    {
	return new Size(getContentWidth() * (1 / _scale), getContentHeight() * (1 / _scale));
    }

    public double getContentWidth()
    {
	return _bounds.size.width - 2 * _pageHorizontalPadding * _scale;
    }

    public double getContentHeight()
    {
	return _bounds.size.height - 2 * _pageVerticalPadding * _scale;
    }

    public Constants.Rect getParentBounds()
    {
	return _parentBounds;
    }

    /**
     * Takes the position from the parent view on screen and the size from the stored parent
     * bounds. It requires this view to have a parent.
     */
    public Constants.Rect getParentBoundsInScreenUpdate()
    {
	((View)getParent()).getLocationOnScreen(_locationOnScreenRecycle);
	_parentBoundsInScreen.origin.x = _locationOnScreenRecycle[0];
	_parentBoundsInScreen.origin.y = _locationOnScreenRecycle[1];
	_parentBoundsInScreen.size.width = _parentBounds.size.width;
	_parentBoundsInScreen.size.height = _parentBounds.size.height;

	return _parentBoundsInScreen;
    }

    public double getScreenFitScale()
    {
	return _screenFitScale;
    }

    public double getScale()
    {
	return _scale;
    }
    
    /**
     * Fixed upper bound; applyLimitScale also caps its maximum at 5.0.
     */
    public double getMaxScale()
    {
	return 5.0;
    }

    public LayoutContainerEventWellListener getEventWellListener()
    {
	return _eventWellListener;
    }

    public LayoutContainerAnimManager getAnimationsManager()
    {
	return _animationsManager;
    }

    public List<LayoutElement<?>> getLayoutElements()
    {
	return _layoutElements;
    }

    /**
     * A factor of 1 around the parent centre changes nothing by itself, but it runs the clamp and
     * relayout, which pulls back a scale above the current maximum.
     */
    public void refreshScaleFactor()
    {
	setScaleFactor(1, _parentBounds.size.width / 2, _parentBounds.size.height / 2, true);
    }

    /**
     * Enable or disable the clamping of the scale factor
     * 
     * @param isLimited
     */
    public void applyLimitScale(boolean isLimited)
    {
	_isScaleLimited = isLimited;
    }

    /**
     * Clamp the scale factor to avoid to have a size smaller than the parent visible rectangle
     * 
     * @param scaleFactor
     * @return new limited scale factor
     */
    public double applyLimitScale(double scaleFactor)
    {
	// With limiting on, each branch returns the factor that reaches a target scale. Zooming out
	// until width or height would be no larger than the parent gives 1/_scale, which restores
	// scale 1. Zooming in past the limit along the preview axis, or any factor while already above
	// the maximum, gives maxScale/_scale.
	double scaleFactorResult = scaleFactor;
	if (_isScaleLimited == true)
	{
	    // Width limit at zoom 1: the page model width in pixels, rounded. Example: page width 1000
	    // at fit 0.5 gives 500.
	    int maxWidth = (int)((_currentPage.getSize().width * _screenFitScale) + 0.5);
	    int maxHeight = (int)(_parentBounds.size.height + 0.5);

	    // Example: zoomMax 2 gives maxScale min(4, 5) = 4. With maxWidth 500, bounds width 1500
	    // and factor 1.5, the result is 2250 > 2000, so the result is 4/_scale, and from scale 3
	    // that is about 1.333.
	    double maxScale = Math.min(_currentPage.getReaderSettings().getZoomMax() * 2, 5.0);
	    // Example: scale 2, bounds width 2000, parent 1000, factor 0.4. The width would be 800 ≤
	    // 1000, so the result is 0.5, which puts the scale back at exactly 1.
	    if (scaleFactor < 1 && (_bounds.size.width * scaleFactor <= _parentBounds.size.width || _bounds.size.height * scaleFactor <= _parentBounds.size.height))
		scaleFactorResult = 1.0 / _scale;
	    else if (scaleFactor > 1 && _previewSize.orientation == PreviewConstraint.PREVIEW_CONSTRAINT_WIDTH && _bounds.size.width * scaleFactor > maxWidth * maxScale)
		scaleFactorResult = maxScale / _scale;
	    else if (scaleFactor > 1 && _previewSize.orientation == PreviewConstraint.PREVIEW_CONSTRAINT_HEIGHT && _bounds.size.height * scaleFactor > maxHeight * maxScale)
		scaleFactorResult = maxScale / _scale;
	    else if (_scale > maxScale)
	    // Prevent the user from zooming beyond the maximum scale
	    scaleFactorResult = maxScale / _scale;
	}
	return scaleFactorResult;
    }

    /**
     * Autorize or not the scale (set by setScaleFactor)...
     * 
     * @param isAutorizedScale
     */
    public void autorizeScale(boolean isAutorizedScale)
    {
	_isAutorizedScale = isAutorizedScale;
    }

    /**
     * Check if scale factor is authorized
     * 
     * @return isAutorizedScale
     */
    public boolean isAutorizeScale()
    {
	return _isAutorizedScale;
    }

    /**
     * Returns false and changes nothing when scaling is not authorized. Otherwise it clamps the
     * factor, updates _scale, scales _bounds (around the given point if asked), passes the same
     * relative factor to every element, reports entering or leaving original size, and re-clamps
     * the pan. Example: scale 2, factor 1.5, centre (500, 400), origin (−200, −100) gives origin
     * (−550, −350) and scale 3.
     */
    public boolean setScaleFactor(double scaleFactor, double centerX, double centerY, boolean applyCenterPoint)
    {
	if (_isAutorizedScale)
	{
	    boolean isFindedOriginalSize = false;
	    // The clamp runs first, so every step below uses the limited factor.
	    scaleFactor = applyLimitScale(scaleFactor);

	    // A factor of 1/_scale, as the clamp in applyLimitScale gives, lands exactly on 1.0 (the
	    // product may miss it by a rounding error).
	    _scale = scaleFactor == 1.0 / _scale ? 1.0 : _scale * scaleFactor;

	    // Exact equality: only a scale that lands back on 1.0 counts as original size.
	    if (_scale == 1)
		isFindedOriginalSize = true;

	    // This keeps the point (centerX, centerY) fixed on screen. Without it the origin stays
	    // put, so the page grows from its top-left corner.
	    if (applyCenterPoint)
	    {
		_bounds.origin.x = (_bounds.origin.x - centerX) * scaleFactor + centerX;
		_bounds.origin.y = (_bounds.origin.y - centerY) * scaleFactor + centerY;
	    }

	    _bounds.size.width *= scaleFactor;
	    _bounds.size.height *= scaleFactor;

	    // Elements receive the relative factor, not the absolute scale, so they stay in step only
	    // if they have seen every earlier factor.
	    for (int i = 0, size = _layoutElements.size(); i < size; i++)
	    {
		LayoutElement<?> layoutElement = _layoutElements.get(i);
		layoutElement.setFactorScale(scaleFactor);
	    }

	    for (int i = 0, size = _debugReadingMotions.size(); i < size; i++)
	    {
		LayoutElement<?> layoutElement = _debugReadingMotions.get(i);
		layoutElement.setFactorScale(scaleFactor);
	    }

	    // The listener fires only when the original-size state flips, not on every zoom.
	    if (isFindedOriginalSize != _isOriginalSize)
	    {
		_isOriginalSize = isFindedOriginalSize;

		performPageSizeChanged(_isOriginalSize, _bounds);
	    }
	    // Re-clamps the pan for the new size and relayouts.
	    applyLimit();

	    return true;
	}

	return false;
    }

    /**
     * Turns an absolute scale into a factor. With centre (0, 0) and the centre point applied, the
     * origin is multiplied by the factor: origin −100 going from scale 1 to 2 becomes −200.
     */
    public void setScale(double scale)
    {
	double scaleFactor = scale / _scale;
	setScaleFactor(scaleFactor, 0, 0, true);
    }

    public void setScale(double scale, double x, double y)
    {
	double scaleFactor = scale / _scale;
	setScaleFactor(scaleFactor, x, y, true);
    }

    /**
     * Same conversion, but the origin is left as it is; in the example above, the origin stays
     * −100.
     */
    public void setScaleFromOrigin(double scale)
    {
	double scaleFactor = scale / _scale;
	setScaleFactor(scaleFactor, 0, 0, false);
    }

    /**
     * Subtracts the distance, so a positive distance moves the page left. With limits on, the
     * content rectangle is clamped inside the X limit. It returns false when the clamp changed the
     * position, meaning the page hit an edge.
     */
    public boolean addMoveX(float distanceX)
    {
	boolean hasMoved = true;

	_bounds.origin.x -= distanceX;

	// Besides copying the content rectangle, this call refreshes _boundsWithoutPadding, which
	// computeLimitRect reads next.
	sRectContentBounds.set(getBoundsWithoutPadding());

	computeLimitRect(_scale, _boundsWithoutPadding);

	if (_applyLimit)
	{

	    Point newOrigin = LayoutContainerConstraint.getConstrainedRectangleTopLeft(sRectContentBounds, sRectLimitX);

	    // The clamp works on the content origin, so the scaled padding is subtracted to get back
	    // to the outer bounds origin.
	    if (_bounds.origin.x != newOrigin.x - _pageHorizontalPadding * _scale)
		hasMoved = false;

	    _bounds.origin.x = newOrigin.x - _pageHorizontalPadding * _scale;
	}

	return hasMoved;
    }

    /**
     * When zoomed in, or when the content is narrower than the parent, the limit is the whole
     * parent viewport starting at (0, 0). Otherwise it is the parent inset by the scaled padding
     * on the left and top only. The result is the shared static rectangle, so it must be used
     * before the next call.
     */
    public Constants.Rect computeLimitRect(double scale, Constants.Rect destBounds)
    {
	sRectLimitX.origin.x = 0;
	sRectLimitX.origin.y = 0;
	// Example at scale 1 with horizontal padding 100 and parent 1000 wide: content at least as
	// wide as the parent gives a limit of x = 100 and width 900.
	if (isScaled() || (destBounds.size.width < _parentBounds.size.width))
	{
	    sRectLimitX.size.width = _parentBounds.size.width;
	    sRectLimitX.size.height = _parentBounds.size.height;
	}
	else
	{
	    sRectLimitX.origin.x = _pageHorizontalPadding * scale;
	    sRectLimitX.origin.y = _pageVerticalPadding * scale;
	    sRectLimitX.size.width = _parentBounds.size.width - (_pageHorizontalPadding * scale);
	    sRectLimitX.size.height = _parentBounds.size.height - (_pageVerticalPadding * scale);
	}

	return sRectLimitX;
    }

    /**
     * Same as addMoveX on the Y axis, with its own limit computed inline. It returns false when
     * clamping changed the position.
     */
    public boolean addMoveY(float distanceY)
    {
	boolean hasMoved = true;
	_bounds.origin.y -= distanceY;

	sRectContentBounds.set(getBoundsWithoutPadding());
	// Adding the bottom offset to the content height lets the page scroll up by that much more
	// before it hits the limit.
	sRectContentBounds.size.height += _bottomOffset;

	sRectLimitY.origin.x = 0;
	sRectLimitY.origin.y = 0;

	// The limit choice uses the content height without the bottom offset.
	if (isScaled() || (_boundsWithoutPadding.size.height < _parentBounds.size.height))
	{
	    sRectLimitY.size.width = _parentBounds.size.width;
	    sRectLimitY.size.height = _parentBounds.size.height;
	}
	else
	{
	    sRectLimitY.origin.x = _pageHorizontalPadding * _scale;
	    sRectLimitY.origin.y = _pageVerticalPadding * _scale;
	    sRectLimitY.size.width = _parentBounds.size.width - (_pageHorizontalPadding * _scale);
	    sRectLimitY.size.height = _parentBounds.size.height - (_pageVerticalPadding * _scale);
	}

	if (_applyLimit)
	{

	    Point newOrigin = LayoutContainerConstraint.getConstrainedRectangleTopLeft(sRectContentBounds, sRectLimitY);
	    if (_bounds.origin.y != newOrigin.y - _pageVerticalPadding * _scale)
		hasMoved = false;

	    _bounds.origin.y = newOrigin.y - _pageVerticalPadding * _scale;
	}

	return hasMoved;
    }

    /**
     * Returns true when the page still extends more than 2 px past the parent edge, opposite to
     * the gesture direction. Example: parent 0–1000, bounds origin −50 and width 1100. The right
     * edge 1050 > 1002 handles Left, and −50 < −2 handles Right.
     */
    public boolean isHandledScroll(GestureDirection direction)
    {
	Constants.Rect testBounds = getBoundsWithoutPadding();
	// At zoom 1 the full bounds, padding included, are tested; when zoomed, only the content is.
	if (isScaled() == false)
	    testBounds = _bounds;

	boolean isHandled = false;
	if (direction == GestureDirection.Left)
	{
	    if ((int)(testBounds.origin.x + testBounds.size.width) > ((getParentBounds().origin.x) + getParentBounds().size.width) + 2)
		isHandled = true;
	}
	else if (direction == GestureDirection.Right)
	{
	    if ((int)Math.round(testBounds.origin.x) < (getParentBounds().origin.x) - 2)
		isHandled = true;
	}
	else if (direction == GestureDirection.Top)
	{
	    if ((int)(testBounds.origin.y + testBounds.size.height) > (getParentBounds().origin.y + getParentBounds().size.height) + 2)
		isHandled = true;
	}
	else if (direction == GestureDirection.Bottom)
	{
	    if ((int)testBounds.origin.y < (getParentBounds().origin.y) - 2)
		isHandled = true;
	}

	return isHandled;
    }

    public void disableLimit()
    {
	_applyLimit = false;
    }

    public void enableLimit()
    {
	_applyLimit = true;
    }

    /**
     * Moves of 0 only re-clamp, Y first, then X. The relayout runs even when limits are off.
     */
    public void applyLimit()
    {
	if (_applyLimit)
	{
	    addMoveY(0);
	    addMoveX(0);
	}

	updateBounds();
    }

    /**
     * The extra scroll room is used only by addMoveY. unload resets it to 0.
     */
    public void setBottomOffset(int offset)
    {
	_bottomOffset = offset;
    }

    public int getBottomOffset()
    {
	return _bottomOffset;
    }

    public void removeBottomOffset()
    {
	_bottomOffset = 0;
    }

    /**
     * Every marker element whose name equals the given name shifts the page by that element's
     * origin, and each shift is clamped. With two matching markers, both shifts are applied in
     * list order.
     */
    public void goToMarker(String name)
    {
	for (LayoutElement<?> layoutElement : _layoutElements)
	{
	    if (layoutElement instanceof LEMarker && ((LEMarkerDescription)layoutElement.getLayoutElementDescription()).getMarkerName().equals(name))
	    {
		_animationsManager.stopAnimationFling();
		addMoveX((float)layoutElement.getBounds().origin.x);
		addMoveY((float)layoutElement.getBounds().origin.y);
		updateBounds();
		applyLimit();
	    }
	}
    }

    /**
     * For article and page pagers, and only once elements exist, this computes how far this page
     * sits from its resting scroll position and whether the scroll heads to the next page. It
     * passes the result to each element for parallax. A scroll that moves on both axes, or on
     * neither, sends zero offsets and a pager size of 0.
     */
    @Override
    public void onPagerScroll(Pager sender, int initialX, int initialY, int x, int y, int oldx, int oldy, int pageSize)
    {
	if ((sender.getPagerType() == PagerType.PagerArticle || sender.getPagerType() == PagerType.PagerPages) && _currentPage != null && _layoutElements != null && !_layoutElements.isEmpty())
	{
	    int currentPageIndex = sender.getCurrentPage();

	    int centerX = (int)(getBoundsWithoutPadding().size.width / 2);
	    int centerY = (int)(getBoundsWithoutPadding().size.height / 2);

	    int dx = 0;
	    int dy = 0;

	    int scrollOrigin = 0;
	    int pagerSize = 0;

	    boolean appear = false;
	    boolean isNext = false;

	    // Horizontal scroll. Example: page index 2, pageSize 1080 gives origin 2160, and x = 2000
	    // gives dx = −160.
	    if (y == 0 && x != 0)
	    {

		int currentPagerIndex;
		// Paging mode 1 on the pages pager uses the page's index within its article; every other
		// case uses the article index.
		if (_currentPage.getReaderSettings().getPagingMode() == 1 && sender.getPagerType() == PagerType.PagerPages)
		{
		    currentPagerIndex = _currentPage.getIndexInArticle();
		}
		else
		    currentPagerIndex = _currentPage.getArticleIndex();

		if (_currentPage.getReaderSettings().getPagingMode() == 1)
		    scrollOrigin = currentPagerIndex * pageSize;
		else
		    scrollOrigin = currentPagerIndex * pageSize;

		dx = x - scrollOrigin;

		appear = false;

		if (currentPageIndex == currentPagerIndex)
		    appear = true;

		// A page that is appearing moves toward the next page when the scroll value falls; a page
		// that is leaving does so when it rises.
		isNext = (appear && x < oldx) || (!appear && x > oldx);

		pagerSize = (int)(getBoundsWithoutPadding().size.width);

	    }
	    else if (x == 0 && y != 0)
	    {
		// Vertical scroll, always indexed by the page's position within its article.
		scrollOrigin = _currentPage.getIndexInArticle() * pageSize;

		dy = y - scrollOrigin;

		appear = false;

		if (currentPageIndex == _currentPage.getIndexInArticle())
		    appear = true;

		isNext = (appear && y < oldy) || (!appear && y > oldy);

		pagerSize = (int)(getBoundsWithoutPadding().size.height);

	    }

	    if (_isActivatedParallaxAnimation)
	    {
		for (LayoutElement<?> layoutElement : _layoutElements)
		{
		    layoutElement.onParentScrollPositionChanged(dx, dy, centerX, centerY, pagerSize, isNext);
		}
	    }

	}

    }

    public void setActivatedParallaxAnimation(boolean isActived)
    {
	_isActivatedParallaxAnimation = isActived;
    }

    public boolean isActivatedParallaxAnimation()
    {
	return _isActivatedParallaxAnimation;
    }

    public ComponentStateType getComponentStateType()
    {
	return _stateType;
    }

    /**
     * Attaches a new page model. Any earlier model is released first, then parallax, glass pan,
     * reading motions, state, and listeners are set for the new page. Bounds are not reset here.
     */
    @SuppressLint("NewApi")
    public void updateModel(Page page)
    {
	// Cleared so that a load for the new page waits for the new page's own preload.
	_preloaded = false;

	// Any model after the first goes through destroy(), which releases the previous page's
	// elements and listeners before the new page is set; the resources listener leaves it too.
	if (_stateType != ComponentStateType.WaitingModel)
	{
	    destroy();
	    _currentPage.getStatus().removePropertyChangeListener(PageStatus.Properties.RESOURCESAVAILABLE.toString(), _resourcesListener);
	}

	_currentPage = page;

	boolean isActivatedParallaxAnimation = false;
	// Parallax scrolling is enabled only for the PUSH transition type.
	if (_currentPage.getReaderSettings().getTransitionType() == PageTransition.TransitionType.PUSH)
	{
	    isActivatedParallaxAnimation = true;
	}

	// The glass pan is built only once per container and is kept for later models, even when their
	// settings do not ask for it.
	if (_currentPage.getReaderSettings().displayGlassPan() && _glassPanView == null)
	{
	    buildGlassPan();
	}

	setActivatedParallaxAnimation(isActivatedParallaxAnimation);

	// The detector gets the new page's reading motions before any gesture can run detection.
	_RMDetector.setReadingMotions(page.getReadingMotions());

	_isLoadedPreview = false;
	_stateType = ComponentStateType.ModelAdded;
	if (_glassPanView != null)
	    _glassPanView.updateModel(page);

	registerReaderSettingsListener();

	// Resources for this page may arrive later. The listener then starts the preload that
	// preload() skipped while resources were missing.
	_currentPage.getStatus().addPropertyChangeListener(PageStatus.Properties.RESOURCESAVAILABLE.toString(), _resourcesListener);

    }

    protected void registerReaderSettingsListener()
    {
	_currentPage.getReaderSettings().addPropertyChangeListener(this);
    }

    protected void unregisterReaderSettingsListener()
    {
	_currentPage.getReaderSettings().removePropertyChangeListener(this);
    }

    /**
     * When the status says no, falls back to the persistor entry under a fixed task key and checks
     * whether it lists this page's resource name. The result is written back into the status,
     * which notifies status listeners when the value changes.
     */
    private boolean isResourceAvailable()
    {
	String resource = _currentPage.getResourceName();
	boolean isResourceAvailable = _currentPage.getStatus().isResourcesAvailable();

	if (resource != null && !isResourceAvailable)
	{

	    // The stored entry is cast to a map keyed by resource name. A missing entry leaves the
	    // status value as it was.
	    HashMap<String, String> entry = (HashMap<String, String>)Persistor.getInstance(getContext()).getEntry("com.ralvavan.tasks.ZavePartBuilderTask");

	    if (entry != null)
	    {
		isResourceAvailable = entry.containsKey(resource);
	    }

	}

	_currentPage.getStatus().setResourcesAvailable(isResourceAvailable);

	return isResourceAvailable;
    }

    /**
     * @param direction SnapDirectionType to add item on left / right / up / down
     */
    public void preload(SnapDirectionType direction, boolean shouldInitBounds)
    {
	// Starts only when there are no elements and no task yet. A page that was unloaded but not
	// destroyed keeps both, so preloading it again does nothing here.
	if ((_layoutElements == null || _layoutElements.size() == 0) && _layoutContainerLoadThread == null)
	{

	    _currentPage.getStatus().setState(Status.LoadState.Loading);

	    Log.i(LOG_TAG, "--Preload page : parent article ID (" + _currentPage.getArticleIndex() + ")  & page index (" + _currentPage.getIndexInArticle() + ")");
	    _stateType = ComponentStateType.Preloaded;

	    _snapArticleDirection = direction;

	    if (shouldInitBounds)
		reinitBounds();

	    // _previewSize is set only by the padding computation, so the preview waits until bounds
	    // have been initialised with a model.
	    if (_parentBounds.size.width != 0 && _previewSize != null)
	    {
		initPreview(false);
	    }

	    // Without resources no task is created. The resources listener calls preload again once
	    // they arrive.
	    if (_currentPage.getStatus().isResourcesAvailable())
	    {

		_layoutContainerLoadThread = new LayoutContainerOnlyLoadThread("");

		// On the main thread the task goes to the shared executor; on any other thread it runs
		// through run() on the calling thread.
		if (Looper.getMainLooper() == Looper.myLooper())
		    _layoutContainerLoadThread.executeOnExecutor(_executor);
		else
		    _layoutContainerLoadThread.run();
	    }

	}
    }

    /**
     * @param direction SnapDirectionType to add item on left / right / up / down
     */
    public void preload(SnapDirectionType direction)
    {
	// Resets the bounds to the given snap side before preloading.
	preload(direction, true);
    }

    /**
     * Defers the element load until the preload finishes.
     */
    public void load()
    {
	load(true);
    }

    /**
     * @param postpone wait for the end of the preload before loading
     */
    public void load(boolean postpone)
    {
	// The state becomes Loaded at once, even when the actual load is deferred, so marker checks
	// start on the next bounds update.
	_stateType = ComponentStateType.Loaded;

	// Example: load(true) before the task ends stores the runnable, and postExecute runs it.
	// load(true) after the task ends runs it now. load(false) always runs it now.
	if (postpone)
	{
	    if(_preloaded)
		_loadRunnable.run();
	    else
		_postLoad = _loadRunnable;
	}
	else
	{
	    _loadRunnable.run();
	}

    }

    /**
     * Marks the page as current and records the start. The elements are started here only if the
     * load step has already attached them; otherwise the load step starts them.
     */
    public void start()
    {
	if (_currentPage != null)
	{
	    _currentPage.getStatus().setCurrentPage(true);

	    Log.i(LOG_TAG, "--Load page : parent article ID (" + _currentPage.getArticleIndex() + ")  & page index (" + _currentPage.getIndexInArticle() + ")");
	}

	_isStarted = true;
	synchronized (_layoutElements)
	{

	    // Mirror of the check in the load runnable, so the elements start exactly once, whichever
	    // of the two runs last.
	    if (_isLEAdded && !_isOnStartCalled)
	    {
		for (final LayoutElement<?> le : _layoutElements)
		{
		    le.start();
		}

		_isOnStartCalled = true;

		initMarkerChannels();

	    }

	}
    }

    /**
     * Pauses the preload worker (this lasts 500 ms after the last call, and only from the main
     * thread) and pauses every attached element.
     */
    public void onPageTransitionStart()
    {

	if (_layoutContainerLoadThread != null)
	{
	    // Slows this page's background preloading while a transition is animating.
	    _layoutContainerLoadThread.pause();
	}

	synchronized (_layoutElements)
	{
	    for (LayoutElement<?> layoutElement : _layoutElements)
	    {
		layoutElement.pause();
	    }
	}
    }

    /**
     * Releases a page that leaves the screen but keeps its elements attached, so it can be loaded
     * again without a rebuild. The stored snap side then decides where reinitBounds places it.
     */
    public void unload(SnapDirectionType direction)
    {
	_stateType = ComponentStateType.Unloaded;

	if (_currentPage != null)
	{

	    _currentPage.getStatus().setCurrentPage(false);
	    Log.i(LOG_TAG, "--Unload page : parent article ID (" + _currentPage.getArticleIndex() + ")  & page index (" + _currentPage.getIndexInArticle() + ")");
	}

	_postLoad = null;

	_snapArticleDirection = direction;

	// Resets the start handshake, so the next load and start start the elements again.
	_isOnStartCalled = false;
	_isStarted = false;

	removeBottomOffset();

	// Takes the reading-motion mask off this container.
	removeView(_readingMotionMask);

	_onPageSizeListener = null;

	_onCatchEventWellListeners.clear();

	EventWellLayout eventWell = EventWellLayout.getInstance(getContext());

	synchronized (_layoutElements)
	{

	    for (LayoutElement<?> layoutElement : _layoutElements)
	    {
		eventWell.removeViewToReceiveEvents(layoutElement.getEventWellListener());
		layoutElement.unload();
	    }
	}

	// Runs after the snap side is stored, so the page rests at that side, with zoom reset to 1.
	reinitBounds();
    }

    /**
     * Fully releases the current page: glass pan, settings listener, pending load, preload task,
     * elements, and background thread. _currentPage must be set, because its document type is read
     * here.
     */
    @SuppressLint("NewApi")
    public void destroy()
    {
	if (_glassPanView != null)
	{
	    _glassPanView.destroy();
	}

	unregisterReaderSettingsListener();

	_stateType = ComponentStateType.Destroyed;

	_preloaded = false;
	_postLoad = null;
	
	if (_layoutContainerLoadThread != null)
	{
	    // The task is cancelled before the elements are removed, so no further elements are
	    // preloaded or attached.
	    _layoutContainerLoadThread.cancel();
	    _layoutContainerLoadThread = null;
	}

	// Each element is removed from the view before it is destroyed. The list is then emptied,
	// which lets a later preload build again.
	synchronized (_layoutElements)
	{
	    for (LayoutElement<?> layoutElement : _layoutElements)
	    {
		removeView(layoutElement);
		layoutElement.destroy();
	    }
	    _layoutElements.clear();
	    _isLEAdded = false;
	}

	if (_currentPage != null)
	{
	    Log.i(LOG_TAG, "--Destroy page : parent article ID (" + _currentPage.getArticleIndex() + ")  & page index (" + _currentPage.getIndexInArticle() + ")");
	}

	if (_backgroundLoadThread != null)
	    _backgroundLoadThread.interrupt();

	// Only PDF pages drop their preview bitmap; other document types keep it.
	if (_currentPage.getReaderSettings().getDocumentType() == AVEDocumentType.AVEDocumentTypePdf)
	{
	    setPreviewBitmap(null);
	}

	_isOnStartCalled = false;
	_isStarted = false;

	_isLoadedPreview = false;
	_isLEAdded = false;

    }

    /**
     * Shows a preview once per model unless forced. Without resources it shows a blurred thumbnail
     * on the glass pan with no timed fade; with resources it puts the preview (or the thumbnail)
     * on the background view for PDFs, or on the glass pan with the settings' timeout otherwise.
     */
    public void initPreview(boolean force)
    {
	if ((_isLoadedPreview == false || force) && _currentPage != null)
	{
	    Bitmap backgroundImage = null;

	    // This branch does not set _isLoadedPreview, so later calls build the blurred thumbnail
	    // again.
	    if (_currentPage.getStatus().isResourcesAvailable() == false)
	    {
		// getThumbnailBitmap also sets the unblurred thumbnail as the background preview; the
		// blurred copy goes only to the glass pan.
		backgroundImage = BitmapUtils.fastblur(getThumbnailBitmap(), 2);

		if (_glassPanView != null && backgroundImage != null)
		    _glassPanView.showGlassPan(backgroundImage, 0);
	    }
	    else
	    {
		backgroundImage = getPreviewBitmap();
		if (backgroundImage == null)
		    backgroundImage = getThumbnailBitmap();

		// With neither a preview nor a thumbnail, nothing is shown and a later call tries again.
		if (backgroundImage != null)
		{
		    if (_currentPage.getReaderSettings().getDocumentType() == AVEDocumentType.AVEDocumentTypePdf)
			setPreviewBitmap(backgroundImage);
		    else if (_glassPanView != null)
			_glassPanView.showGlassPan(backgroundImage, _currentPage.getReaderSettings().getGlassPanTimeOut());

		    _isLoadedPreview = true;
		}
	    }

	}

	_backGroundThumbView.setBackgroundColor(Color.WHITE);
    }

    /**
     * The preview path may list several files, which are split and joined side by side at
     * _previewSize. It returns null when there is no path or the first file is not a .jpg or .png.
     */
    public Bitmap getPreviewBitmap()
    {
	Bitmap previewBitmap = null;
	if (_currentPage.getPreviewFilePath() != null)
	{

	    List<String> thumbnails = SpreadHelper.splitString(_currentPage.getPreviewFilePath());

	    // Only the first file's extension is checked.
	    if (thumbnails.get(0).endsWith(".jpg") || thumbnails.get(0).endsWith(".png"))
	    {
		previewBitmap = SpreadHelper.concatBitmaps(thumbnails, _previewSize);
	    }
	}
	return previewBitmap;
    }

    /**
     * Joins the thumbnail files with no extension check, and also sets the result as the
     * background preview, which clears it when the result is null.
     */
    public Bitmap getThumbnailBitmap()
    {
	Bitmap thumbnailBitmap = null;
	if (_currentPage.getThumbnailFilePath() != null)
	{

	    List<String> thumbnails = SpreadHelper.splitString(_currentPage.getThumbnailFilePath());

	    thumbnailBitmap = SpreadHelper.concatBitmaps(thumbnails, _previewSize);
	    setPreviewBitmap(thumbnailBitmap);
	}
	return thumbnailBitmap;
    }

    /**
     * Runs on the task's thread. Descriptions for which the factory returns null are skipped, and
     * each element gets this container as parent and the current visible rect.
     */
    private List<LayoutElement<?>> buildLayoutElement()
    {
	List<LayoutElement<?>> layoutElements = new ArrayList<LayoutElement<?>>();

	for (LayoutElementDescription layoutElementDescription : _currentPage.getLayoutElements())
	{
	    final LayoutElement<?> layoutElement = LayoutElementFactory.getLayoutElement(layoutElementDescription, getContext());

	    if (layoutElement != null)
	    {
		layoutElement.setLayoutContainerParent(LayoutContainer.this);

		layoutElements.add(layoutElement);

		layoutElement.onParentVisibleRectChange(_visibleRect, _parentBounds);
	    }

	}

	return layoutElements;
    }

    /**
     * Finds the page's first PDF description. When there is none, or its ID matches the current
     * background element's ID, the forced background load flag is cleared.
     */
    private void optimizationBackground()
    {
	boolean findedFirstPDF = false;
	LEPDFDescription lastBackground = null;
	LEPDFDescription newBackground = null;

	if (_optimisationBackground != null)
	{
	    lastBackground = (LEPDFDescription)_optimisationBackground.getLayoutElementDescription();
	}

	for (LayoutElementDescription layoutELementDesc : _currentPage.getLayoutElements())
	{
	    if (layoutELementDesc instanceof LEPDFDescription && !findedFirstPDF)
	    {
		findedFirstPDF = true;
		newBackground = (LEPDFDescription)layoutELementDesc;
	    }
	}

	if (newBackground != null && (lastBackground == null || !newBackground.getID().contentEquals(lastBackground.getID())))
	{
	    AVEDocumentType type = _currentPage.getReaderSettings().getDocumentType();
	}
	else
	{
	    _forceLoadBackground = false;
	}

    }

    /**
     * Moves within a spread page by one page, but only for PDFs in portrait, in a display mode
     * other than Fit. It returns true when a move animation started, and false at the first or
     * last page or when the conditions do not hold.
     */
    public boolean changePage(boolean goToForward, AnimationMultiple.AnimationMultipleListener listener)
    {
	boolean hasChangedPage = false;

	// The Spread instance check comes before the cast below.
	if (_currentPage.getReaderSettings().getDocumentType() == AVEDocumentType.AVEDocumentTypePdf && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
		&& _currentPage instanceof Spread && _currentPage.getReaderSettings().getPageDisplay() != PageDisplay.PageDisplayFit)
	{
	    Spread spread = (Spread)_currentPage;
	    int pageIndexInSpread = getCurrentPageIndexInSpread();
	    int newIndex = 0;
	    // The index is clamped to the spread: with two pages, moving forward from index 1 stays at
	    // 1, so nothing moves.
	    if (goToForward)
		newIndex = Math.min(pageIndexInSpread + 1, spread.getPages().size() - 1);
	    else
		newIndex = Math.max(pageIndexInSpread - 1, 0);

	    // Touch input is blocked and PDF tiling stopped while the animation moves to the target
	    // page at scale 1.0.
	    if (newIndex != pageIndexInSpread)
	    {
		EventWellLayout.getInstance(getContext()).deactivate();
		Constants.Rect relativePageBoundsInSpread = getRelativePageBoundsInSpread(newIndex);
		stopPDFTile();
		getAnimationsManager().startAnimationMoveToRect(relativePageBoundsInSpread, 1.0);

		AnimationMultiple.AnimationMultipleListener animationMultipleListener = new AnimationMultiple.AnimationMultipleListener()
		{

		    @Override
		    public void onAnimationMultipleStopped(Object sender)
		    {
		    }

		    @Override
		    public void onAnimationMultipleStarted(Object sender)
		    {
		    }

		    // On completion the listener detaches itself and input is re-enabled. This is the only
		    // place in this method that re-activates the event well.
		    @Override
		    public void onAnimationMultipleEnded(Object sender)
		    {
			getAnimationsManager().setAnimationMultipleListener(null);

			EventWellLayout.getInstance(getContext()).activate();
		    }

		    @Override
		    public void onAnimationMultipleChanged(Object sender, float[] values)
		    {
		    }
		};

		getAnimationsManager().setAnimationMultipleListener(animationMultipleListener);
		hasChangedPage = true;

	    }

	}

	return hasChangedPage;
    }

    /**
     * Runs on the background thread, and clears the forced-load flag before the work starts.
     */
    protected void loadBackground()
    {
	_forceLoadBackground = false;

	_optimisationBackground.initBounds();
	_optimisationBackground.preload();
	_optimisationBackground.preloadTiles();
    }

    /**
     * Removing first lets the element be added again without already having a parent, and places
     * it above the other children.
     */
    protected void addBackground()
    {
	removeView(_optimisationBackground);
	addView(_optimisationBackground);
	_optimisationBackground.invalidate();
	_loadedBackground = true;
    }

    /**
     * Forwards the activity pause to every attached element under the list lock; onResume mirrors
     * it.
     */
    public void onPause()
    {
	synchronized (_layoutElements)
	{
	    for (LayoutElement<?> layoutElement : _layoutElements)
	    {
		layoutElement.onActivityPause();
	    }
	}
    }

    public void onResume()
    {
	synchronized (_layoutElements)
	{
	    for (LayoutElement<?> layoutElement : _layoutElements)
	    {
		layoutElement.onActivityResume();
	    }
	}
    }

    private List<Constants.Rect> _debugZone = new ArrayList<Constants.Rect>();

    /**
     * Keeps a single debug zone, replacing any earlier one.
     */
    public void setDebugReadingMotion(Constants.Rect rz)
    {
	_debugZone.clear();
	_debugZone.add(rz);
    }

    /**
     * Draws one debug zone. A relative zone holds fractions of the page and is scaled to content
     * pixels, then offset by the scaled padding. Example: x 0.5, original width 600, scale 2,
     * padding 50 gives 600 + 100 = 700.
     */
    private void drawZone(Canvas canvas, Constants.Rect zone)
    {
	// Works on a clone so the model's rectangle is not changed by the scaling.
	Constants.Rect zoneWithScale = (Constants.Rect)zone.clone();

	if (zoneWithScale.isRelative())
	{
	    Size pageOriginalSize = getOriginalSize();
	    zoneWithScale.origin.x *= pageOriginalSize.width * _scale;
	    zoneWithScale.origin.y *= pageOriginalSize.height * _scale;

	    zoneWithScale.size.width *= pageOriginalSize.width * _scale;
	    zoneWithScale.size.height *= pageOriginalSize.height * _scale;

	    zoneWithScale.origin.x += getPageHorizontalPadding() * _scale;
	    zoneWithScale.origin.y += getPageVerticalPadding() * _scale;
	}

	canvas.drawRect((float)zoneWithScale.origin.x, (float)zoneWithScale.origin.y, (float)(zoneWithScale.origin.x + zoneWithScale.size.width),
		(float)(zoneWithScale.origin.y + zoneWithScale.size.height), _paintDebug);

    }

    public double getPageHorizontalPadding()
    {
	return _pageHorizontalPadding;
    }

    public double getPageVerticalPadding()
    {
	return _pageVerticalPadding;
    }

    @Override
    public void draw(Canvas canvas)
    {
	super.draw(canvas);

	// The debug overlays are drawn only when the guided-reading debug flag is on, and they sit
	// above all children because they are drawn after super.draw.
	if (ReaderEngineConstants.DEBUG_GUIDED_READING)
	{
	    for (Constants.Rect zone : _debugZone)
	    {
		drawZone(canvas, zone);
	    }
	    
	    for(ReadingMotion rm : _currentPage.getReadingMotions())
	    {
		for (ReadingZone rz : rm.getReadingZones())
		{
		    drawZone(canvas, rz.getZone());
		}
		
	    }
	}

    }

    public void showMask(List<Constants.Rect> relativeRectsClip, ReadingMotionDescription readingMotionDescription)
    {

    }

    /*
     * Remove the reading motion mask from this _layoutContainer if it is displayed.
     */
    public void removeMask()
    {
	if (_readingMotionMask.getDisplayStateType() == DisplayStateType.ADDED)
	    _readingMotionMask.removeFromParentView();
    }

    /**
     * Lowers the mask quality and turns on fast PDF rendering; enableQuality turns fast PDF
     * rendering off again.
     */
    public void disableQuality()
    {
	disableQualityMask();
	enablePDFFastRender(true);
    }

    public void enableQuality()
    {
	enableQualityMask();
	enablePDFFastRender(false);
    }

    public void enableQualityMask()
    {
	DisplayStateType displayStateType = _readingMotionMask.getDisplayStateType();
    }

    /*
     * Lower the quality of the reading motion mask if it is displayed.
     */
    public void disableQualityMask()
    {
	if(_readingMotionMask.getDisplayStateType() == DisplayStateType.ADDED)
	    _readingMotionMask.disableQuality();
    }

    /**
     * Recomputes the bounds from the parent rectangle already stored.
     */
    public void reinitBounds()
    {
	initBounds(_parentBounds);
    }

    /**
     * With a parent of positive size: resets bounds to the parent rect at scale 1, computes
     * padding (which may resize the bounds), snaps to the stored side, relayouts, and re-inits
     * each element's bounds. The marker hook runs even when the parent size is zero.
     */
    public void initBounds(Constants.Rect parentBounds)
    {
	if (parentBounds.size.width > 0 && parentBounds.size.height > 0)
	{
	    _parentBounds = parentBounds;
	    getParentBoundsInScreenUpdate();

	    _bounds.origin.x = 0;
	    _bounds.origin.y = 0;
	    _bounds.size.width = _parentBounds.size.width;
	    _bounds.size.height = _parentBounds.size.height;
	    _scale = 1;
	    _isOriginalSize = true;

	    if (_bounds.size.width != 0)
	    {
		if (_currentPage != null)
		    computePadding();
	    }

	    // Example: bounds 2160 wide in a 1080 parent, snapped right, give origin x = −1080, so the
	    // right end is visible.
	    if (_snapArticleDirection.equals(SnapDirectionType.RIGHT))
	    {
		_bounds.origin.x = -(_bounds.size.width - _parentBounds.size.width);
	    }
	    else if (_snapArticleDirection.equals(SnapDirectionType.BOTTOM))
	    {
		_bounds.origin.y = -(_bounds.size.height - _parentBounds.size.height);
	    }

	    if (_currentPage != null)
	    {
		// Horizontally flipped sub-layout pages also rest at their right end, whatever the stored
		// snap side.
		if (_currentPage instanceof LESubLayoutPageDescription)
		{
		    if (((LESubLayoutPageDescription)_currentPage).getScrollDirection() == LESubLayoutPageDescription.SCROLL_DIRECTION_HORIZONTAL_FLIPPED)
		    {
			_bounds.origin.x = -(_bounds.size.width - _parentBounds.size.width);
		    }
		}
	    }

	    updateBounds();

	    for (LayoutElement<?> layoutElement : _layoutElements)
	    {
		layoutElement.initBounds();
	    }

	    _isInitializedBounds = true;

	}
	
	// Runs even when the parent size was not usable.
	onBoundsInitialized();
    }

    protected void onBoundsInitialized()
    {
	initMarkerChannels();
    }

    /**
     * Acts only once the parent has width and the page is Loaded. The parent must then be a
     * LayoutPagerPage.
     */
    protected void initMarkerChannels()
    {
	if (_parentBounds.size.width > 0 && _stateType == ComponentStateType.Loaded)
	    ((LayoutPagerPage)getParent()).initMarkerChannels();
    }

    /**
     * Chooses the fitting mode from the reader settings, then turns the result into view padding.
     */
    protected void computePadding()
    {
	PageDisplay pageDisplayMode = PageDisplay.PageDisplayDefault;

	pageDisplayMode = _currentPage.getReaderSettings().getPageDisplay();

	// A missing or default mode falls back to smart fit centred.
	if (pageDisplayMode == null || pageDisplayMode == PageDisplay.PageDisplayDefault)
	{
	    pageDisplayMode = PageDisplay.PageDisplaySmartFitCenter;
	}

	// Cleared before each computation; only the spread branch of smart fit sets it again.
	_spreadCanSnap = false;
	switch (pageDisplayMode)
	{
	    case PageDisplayFill:
		computePaddingDisplayFill();
		break;

	    case PageDisplayFit:
		computePaddingDisplayFit();
		break;

	    case PageDisplaySmartFitCenter:
		computePaddingSmartFit(true);
		break;

	    case PageDisplaySmartFit:
		computePaddingSmartFit(false);
		break;

	    case PageDisplaySmartFill:
		computePaddingSmartFill();
		break;

	    default:
		break;
	}

	applyPadding();
    }

    /**
     * Left and top are the rounded scaled padding; right and bottom take whatever remains, so the
     * padding and content always add up to the rounded bounds. Example: bounds 1081 wide, content
     * 800, left 140 gives right 141.
     */
    public void applyPadding()
    {
	double horizontalPadding = _pageHorizontalPadding * (_scale);
	int leftPadding = (int)Math.round(horizontalPadding);

	double rightPadding = Math.round(_bounds.size.width) - Math.round((_currentPage.getSize().width * _screenFitScale * _scale)) - leftPadding;

	double verticalPadding = _pageVerticalPadding * (_scale);
	int topPadding = (int)Math.round(verticalPadding);

	double bottomPadding = Math.round(_bounds.size.height) - Math.round((_currentPage.getSize().height * _screenFitScale * _scale)) - topPadding;

	setPadding(leftPadding, topPadding, (int)Math.round(rightPadding), (int)Math.round(bottomPadding));
    }

    /**
     * Fits the layout's declared size instead of the page when that helps. A layout of unknown
     * size with a page ratio between half and double the screen ratio, or a layout at least as
     * large as the page in both directions, falls back to Fit.
     */
    private void computePaddingSmartFill()
    {
	double pageWidth = _currentPage.getSize().width;
	double pageHeight = _currentPage.getSize().height;

	double screenRatio = (((_bounds.size.width * 1d) / (_bounds.size.height * 1d)));
	double pageRatio = (((1d * (pageWidth)) / (pageHeight)));

	LayoutDescription l = _currentPage.getParentLayout().getLayoutDescription();
	double layoutWidth = l.getSize().width;
	double layoutHeight = l.getSize().height;

	// && binds tighter than ||, so the last size comparison alone is enough to choose Fit.
	if ((layoutWidth == 0 || layoutHeight == 0) && (pageRatio < 2 * screenRatio) && (pageRatio > screenRatio / 2) || (layoutWidth >= pageWidth && layoutHeight >= pageHeight))
	{
	    computePaddingDisplayFit();
	}
	else
	{

	    if (layoutHeight > 0)
	    {
		// A layout wider than tall fits the layout height to the container height and centres the
		// page horizontally. Example: container 1920×1080, layout 3000×1000, page 1000×1200 gives
		// fit 1.08, page 1080×1296, padding 420, bounds 1920×1296.
		if (layoutHeight < layoutWidth)
		{
		    _screenFitScale = ((_bounds.size.height * 1d) / layoutHeight);

		    double newWidth = _screenFitScale * pageWidth;
		    double newHeight = _screenFitScale * pageHeight;

		    _previewSize = new PreviewConstraint(PreviewConstraint.PREVIEW_CONSTRAINT_WIDTH, (int)newWidth, false);

		    _pageVerticalPadding = 0;
		    _pageHorizontalPadding = (_parentBounds.size.width - newWidth) / 2;

		    double newGlobalPageWidth = newWidth + 2 * _pageHorizontalPadding;

		    _bounds.size.height = newHeight;

		    _bounds.size.width = newGlobalPageWidth;
		}
		else
		{

		    // A layout taller than wide fits the layout width to the container and centres the
		    // scaled layout height vertically.
		    _screenFitScale = ((_bounds.size.width * 1d) / layoutWidth);

		    double newWidth = _screenFitScale * pageWidth;
		    double newHeight = _screenFitScale * pageHeight;
		    _previewSize = new PreviewConstraint(PreviewConstraint.PREVIEW_CONSTRAINT_WIDTH, (int)newWidth, false);

		    double newTheoricalLayoutHeight = layoutHeight * _screenFitScale;

		    _pageVerticalPadding = (_bounds.size.height - newTheoricalLayoutHeight) / 2;
		    _pageHorizontalPadding = 0;

		    double newGlobalPageWidth = newWidth + 2 * _pageHorizontalPadding;
		    double newGlobalPageHeight = newHeight + 2 * _pageVerticalPadding;

		    _bounds.size.height = newGlobalPageHeight;
		    _bounds.size.width = newGlobalPageWidth;
		}
	    }
	    else if (layoutWidth < _bounds.size.width)
	    {
		// With no layout height but a layout narrower than the container, the fit scale is layout
		// width divided by container width, the content is as wide as the layout, and it is
		// centred horizontally.
		_screenFitScale = ((1d * (layoutWidth)) / _bounds.size.width);

		double newWidth = layoutWidth;
		double newHeight = _screenFitScale * pageHeight;

		_previewSize = new PreviewConstraint(PreviewConstraint.PREVIEW_CONSTRAINT_WIDTH, (int)newWidth, false);

		_pageVerticalPadding = 0;
		_pageHorizontalPadding = (_parentBounds.size.width - newWidth) / 2;

		double newGlobalPageWidth = newWidth + 2 * _pageHorizontalPadding;

		_bounds.size.height = newHeight;
		_bounds.size.width = newGlobalPageWidth;
	    }
	    else
	    {
		// Every remaining case fills the container.
		computePaddingDisplayFill();
	    }
	}
    }

    /**
     * Applies only to a spread in a portrait parent; anything else uses Fit. The spread then
     * scrolls sideways, one page width at a time, and snapping is allowed.
     */
    private void computePaddingSmartFit(boolean center)
    {
	if (_bounds.size.width != 0)
	{

	    // A landscape parent, a single page, or a spread with no pages is handled by Fit.
	    if (_parentBounds.size.width > _parentBounds.size.height || !(_currentPage instanceof Spread) || ((Spread)_currentPage).getPages().size() <= 0)
	    {
		computePaddingDisplayFit();
	    }
	    else
	    {

		_spreadCanSnap = true;

		_bounds.origin.x = 0;
		_bounds.origin.y = 0;

		Size firstPageSize = ((Spread)_currentPage).getPages().get(0).getSize();

		double firstPageWidth = firstPageSize.width;
		double firstPageHeight = firstPageSize.height;

		// When the first page is relatively wider than the parent, each page fills the parent
		// width and the spread becomes page-count parent widths wide, centred vertically.
		if ((firstPageSize.width / firstPageSize.height) > (_parentBounds.size.width / _parentBounds.size.height))
		{
		    double newPageWidth = _parentBounds.size.width * (((Spread)_currentPage).getPages().size());

		    _previewSize = new PreviewConstraint(PreviewConstraint.PREVIEW_CONSTRAINT_WIDTH, (int)newPageWidth, false);

		    _screenFitScale = _parentBounds.size.width / (firstPageWidth);

		    double newPageHeight = _screenFitScale * firstPageHeight;

		    _pageVerticalPadding = ((_bounds.size.height - newPageHeight) / 2);
		    _pageHorizontalPadding = 0;

		    _bounds.size.height = (_parentBounds.size.height);

		    _bounds.size.width = newPageWidth;
		}
		else
		{

		    // Example: parent 1080×1920, two 900×1800 pages (spread 1800 wide) gives fit about
		    // 1.0667 and first page 960. Centred, the padding is 60 per side and the width 2040;
		    // otherwise the padding is 120 and the width 2160.
		    if (center)
		    {
			// Mode smartfit (Center sur une seule page)
			double newPageHeight = _bounds.size.height;

			_previewSize = new PreviewConstraint(PreviewConstraint.PREVIEW_CONSTRAINT_HEIGHT, (int)newPageHeight, false);

			_screenFitScale = newPageHeight / firstPageHeight;

			double newFirstPageWidth = (_screenFitScale * firstPageWidth);
			_pageVerticalPadding = 0;
			_pageHorizontalPadding = (_parentBounds.size.width - newFirstPageWidth) / 2;

			double newGlobalPageWidth = _screenFitScale * ((Spread)_currentPage).getSize().width + 2 * _pageHorizontalPadding;

			_bounds.size.height = newPageHeight;
			_bounds.size.width = newGlobalPageWidth;
		    }
		    else
		    {
			// Mode fit (Aligné à droite)
			double newPageHeight = _bounds.size.height;
			_previewSize = new PreviewConstraint(PreviewConstraint.PREVIEW_CONSTRAINT_HEIGHT, (int)newPageHeight, false);

			_screenFitScale = newPageHeight / firstPageHeight;

			double newFirstPageWidth = (_screenFitScale * firstPageWidth);
			_pageVerticalPadding = 0;
			// The whole leftover space goes to the padding, so the first page ends at the parent's
			// right edge.
			_pageHorizontalPadding = (_parentBounds.size.width - newFirstPageWidth);

			double newGlobalPageWidth = _screenFitScale * ((Spread)_currentPage).getSize().width + 2 * _pageHorizontalPadding;

			_bounds.size.height = newPageHeight;
			_bounds.size.width = newGlobalPageWidth;
		    }
		}
	    }
	}
    }

    /**
     * Covers the container on both axes: the axis on which the page is relatively smaller is
     * fitted, and the bounds grow past the parent on the other axis. Padding is zero and the
     * origin is reset. Example: container 1080×1920, page 1000×1000 gives fit 1.92 and width 1920.
     */
    protected void computePaddingDisplayFill()
    {

	if (_bounds.size.width != 0)
	{

	    double pageWidth = _currentPage.getSize().width;
	    double pageHeight = _currentPage.getSize().height;

	    _pageVerticalPadding = 0;
	    _pageHorizontalPadding = 0;
	    _bounds.origin.x = 0;
	    _bounds.origin.y = 0;
	    _screenFitScale = 1;

	    // The container is relatively wider than the page, so the page is fitted to the width and
	    // overflows vertically.
	    if ((_bounds.size.width / _bounds.size.height) > (pageWidth / pageHeight))
	    {
		double newPageWidth = _bounds.size.width;
		_previewSize = new PreviewConstraint(PreviewConstraint.PREVIEW_CONSTRAINT_WIDTH, (int)newPageWidth, false);

		_screenFitScale = newPageWidth / pageWidth;

		double newPageHeight = _screenFitScale * pageHeight;

		_bounds.size.height = newPageHeight;
		_bounds.size.width = newPageWidth;
	    }
	    else
	    {
		// On vient par au dessus en l'ajustant suivant la hauteur
		double newPageHeight = _bounds.size.height;
		_previewSize = new PreviewConstraint(PreviewConstraint.PREVIEW_CONSTRAINT_HEIGHT, (int)newPageHeight, false);

		_screenFitScale = newPageHeight / pageHeight;

		double newPageWidth = _screenFitScale * pageWidth;

		_bounds.size.height = newPageHeight;
		_bounds.size.width = newPageWidth;
	    }

	}
    }

    /**
     * Keeps the whole page visible. The bounds keep the parent size, and padding centres the page
     * on the axis with spare room. Example: container 1080×1920, page 1000×1000 gives fit 1.08 and
     * vertical padding (1920 − 1080) / 2 = 420.
     */
    private void computePaddingDisplayFit()
    {

	if (_bounds.size.width != 0)
	{
	    double pageWidth = _currentPage.getSize().width;
	    double pageHeight = _currentPage.getSize().height;

	    _pageVerticalPadding = 0;
	    _pageHorizontalPadding = 0;
	    _screenFitScale = 1;

	    if ((_bounds.size.width / _bounds.size.height) > (pageWidth / pageHeight))
	    {
		// Fit to the height and center horizontally
		double newPageHeight = _bounds.size.height;
		_previewSize = new PreviewConstraint(PreviewConstraint.PREVIEW_CONSTRAINT_HEIGHT, (int)newPageHeight, false);

		_screenFitScale = newPageHeight / pageHeight;

		double newPageWidth = (_screenFitScale * pageWidth);

		// Horizontal padding centres the page, which is fitted to the height.
		_pageHorizontalPadding += (_bounds.size.width - newPageWidth) / 2;
	    }
	    else
	    {
		// Fit to the width and center vertically
		double newPageWidth = _bounds.size.width;
		_previewSize = new PreviewConstraint(PreviewConstraint.PREVIEW_CONSTRAINT_WIDTH, (int)newPageWidth, false);

		_screenFitScale = newPageWidth / pageWidth;

		double newPageHeight = _screenFitScale * pageHeight;

		// Vertical padding centres the page, which is fitted to the width.
		_pageVerticalPadding = (_bounds.size.height - newPageHeight) / 2;
	    }

	}
    }

    /**
     * Pushes _bounds into the view, then reports the visible part of the content to every element.
     * Padding and relayout run now on the main thread and are posted from any other thread.
     */
    public void updateBounds()
    {

	int x = (int)Math.round(_bounds.origin.x);
	int y = (int)Math.round(_bounds.origin.y);

	int width = (int)Math.round(_bounds.size.width);
	int height = (int)Math.round(_bounds.size.height);

	// The existing params object is changed in place, so it must be the FrameLayout type that the
	// constructor set.
	LayoutParams layoutParams = (LayoutParams)getLayoutParams();
	layoutParams.width = width;
	layoutParams.height = height;
	layoutParams.setMargins(x, y, 0, 0);

	// visible rect is used to know what part of the content is visible on
	// the viewport.
	_visibleRect.origin.x = Math.max(0, -_bounds.origin.x - this.getPaddingLeft());
	// On each axis the visible origin is how far the content has scrolled past the parent's edge,
	// never below 0. Example: bounds x −300 with left padding 60 gives 240. The current view
	// padding is used, which off the main thread may not yet match the new scale.
	_visibleRect.origin.y = Math.max(0, -_bounds.origin.y - this.getPaddingTop());

	_visibleRect.size.width = Math.min(_parentBounds.size.width, getBoundsWithoutPadding().size.width);
	_visibleRect.size.height = Math.min(_parentBounds.size.height, getBoundsWithoutPadding().size.height);

	int layoutElementsSize = _layoutElements.size();
	for (int i = 0; i < layoutElementsSize; i++)
	{
	    LayoutElement<?> layoutElement = _layoutElements.get(i);
	    layoutElement.onParentVisibleRectChange(_visibleRect, _parentBounds);
	}

	// View padding and layout requests run only on the main thread; other threads post them.
	if (Looper.myLooper() == Looper.getMainLooper())
	{
	    applyPadding();
	    requestLayout();
	}
	else
	{
	    _safeHandler.post(requestLayoutRunnable);
	}

	// Runs after the layout work is applied or posted, so marker checks see the updated bounds.
	onBoundsUpdated();

    }

    /**
     * Single instance, posted again on each off-main-thread bounds update.
     */
    private Runnable requestLayoutRunnable = new Runnable()
    {
	@Override
	public void run()
	{
	    applyPadding();
	    requestLayout();
	}
    };

    /**
     * Checks markers only while Loaded. The parent must then be a LayoutPagerPage.
     */
    protected void onBoundsUpdated()
    {
	if (_stateType == ComponentStateType.Loaded)
	{
	    ((LayoutPagerPage)getParent()).checkMarkers();
	}
    }

    /**
     * For every gesture except a single tap, it runs reading-motion detection when the page is
     * zoomed and the navigator is idle. Catch listeners always receive the end, with a null
     * direction.
     */
    public void endGesture(final GestureType type)
    {
	if (!type.equals(GestureType.SingleTapUp))
	{
	    if (!ReadingMotionNavigator.getInstance().isRunning())
	    {

		if (!_isOriginalSize)
		{
		    detectReadingMotion();
		}

	    }
	}

	performCatchEndGesture(type, null);
    }

    /**
     * Detects from the content rectangle, the parent viewport, and the current view padding held
     * in a reused size.
     */
    protected void detectReadingMotion()
    {
	Constants.Rect boundsWithoutPadding = getBoundsWithoutPadding();

	_paddingForRMRecycle.width = getPaddingLeft();
	_paddingForRMRecycle.height = getPaddingTop();

	_RMDetector.detectReadingMotion(this, boundsWithoutPadding, _parentBounds, _paddingForRMRecycle);

    }

    /**
     * Snaps only when no snap animation is running and the spread is off its page; any stopped
     * snap is cleared before a new one starts.
     */
    public void touchUp()
    {
	if (!_animationsManager.animationIsAlreadySnapping() && animationShouldSnap())
	{
	    _animationsManager.stopAnimationSnap();
	    _animationsManager.startAnimationSnap(0f, 0f);
	}
    }

    /**
     * True only for a spread, with snapping on in the settings, allowed by the layout, and not
     * zoomed, when the page under the centre is more than 1 px off its resting position. Example:
     * page x 900 at fit 1.0667 rests at 960; origin −900 is 60 px off, so it snaps.
     */
    public boolean animationShouldSnap()
    {
	if (_currentPage instanceof Spread)
	{
	    boolean snapIsOn = _currentPage.getReaderSettings().isSnapActivated() && _spreadCanSnap && !isScaled();
	    double pagePosition = ((Spread)_currentPage).getXPositionForPage(getCurrentPageIndexInSpread()) * _screenFitScale;
	    double currentPosition = -(getBounds().origin.x);

	    boolean isOffPage = Math.abs(pagePosition - currentPosition) > 1;
	    return snapIsOn && isOffPage;
	}
	return false;
    }

    /**
     * Strictly above 1, so a scale below 1 does not count as zoomed.
     */
    public boolean isScaled()
    {
	return _scale > 1;
    }

    public boolean currentSpreadCanSnap()
    {
	return _spreadCanSnap;
    }

    /**
     * @return true if the current page is a spread of more than one page
     */
    public boolean isSpreadWithMultiplePage()
    {
	// Any page model other than a Spread counts as one page.
	int nbPage = 1;
	if (_currentPage instanceof Spread)
	{
	    Spread spread = (Spread)_currentPage;
	    nbPage = spread.getPages().size();
	}

	return nbPage > 1;
    }

    /**
     * Return the position of the current page in the spread relativized to the point (0, 0, spread width, spread height)
     */
    public Constants.Rect getRelativeCurrentPageBoundsInSpread()
    {
	// Uses the page currently under the viewport centre.
	return getRelativePageBoundsInSpread(getCurrentPageIndexInSpread());
    }

    /**
     * Return the position of the given page in the spread relativized to the point (0, 0, spread width, spread height)
     */
    public Constants.Rect getRelativePageBoundsInSpread(int pageIndexInSpread)
    {
	// Outside a portrait spread, and for an index outside the spread, the full rectangle (0, 0, 1,
	// 1) is returned. Otherwise x is the page's position over the page width, width and height are
	// fractions of the spread, and y stays 0.
	Constants.Rect relativeBounds = new Constants.Rect(0, 0, 1, 1);

	if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && _currentPage instanceof Spread)
	{
	    Spread spread = (Spread)_currentPage;

	    Page targetedPageInSpread = getPageModelInSpread(pageIndexInSpread);

	    int targetedPageIndexInSpread = spread.getPages().indexOf(targetedPageInSpread);

	    // An out-of-range index makes getPageModelInSpread return the spread itself, whose index
	    // is −1.
	    if (targetedPageIndexInSpread != -1)
	    {
		relativeBounds.origin.x = (spread.getXPositionForPage(targetedPageIndexInSpread) / _currentPage.getSize().width);
		relativeBounds.size.width = (targetedPageInSpread.getSize().width / spread.getSize().width);
		relativeBounds.size.height = (targetedPageInSpread.getSize().height / spread.getSize().height);
	    }

	}

	return relativeBounds;
    }

    public Page getPageModelInSpread(int pageIndexInSpread)
    {
	// Returns the spread itself outside portrait, for non-spread pages, or for an index out of
	// range.
	Page page = _currentPage;

	if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && _currentPage instanceof Spread)
	{
	    Spread spread = (Spread)_currentPage;
	    if (pageIndexInSpread >= 0 && pageIndexInSpread < spread.getPages().size())
	    {
		page = spread.getPages().get(pageIndexInSpread);

	    }
	}

	return page;
    }

    public int getCurrentPageIndexInSpread()
    {
	// Lays the pages side by side from the content's left edge at fit × zoom, and picks the last
	// one that contains the parent centre. It returns 0 when none does, or outside a portrait
	// spread.
	int currentPageIndexInSpread = 0;

	if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && _currentPage instanceof Spread)
	{
	    Spread spread = (Spread)_currentPage;

	    // Example: content x −900, pages 960 wide, centre x 540: page 0 spans −900 to 60, page 1
	    // spans 60 to 1020, so the result is 1.
	    double pageOffset = getBoundsWithoutPadding().origin.x;
	    Point middle = new Point(_parentBounds.size.width / 2, _parentBounds.size.height / 2);
	    // The page rectangles start at y 0, so the centre must also lie within the scaled page
	    // height.
	    double scale = getScreenFitScale() * getScale();

	    int pageIndex = 0;
	    for (Page pageInSpread : spread.getPages())
	    {
		Constants.Rect pageBounds = new Constants.Rect(pageOffset, 0, pageInSpread.getSize().width * scale, pageInSpread.getSize().height * scale);

		if (pageBounds.contains(middle))
		{
		    currentPageIndexInSpread = pageIndex;
		}
		pageOffset += pageBounds.size.width;

		pageIndex++;
	    }
	}

	return currentPageIndexInSpread;
    }

    /**
     * Acts only on PDF elements; other element types are skipped. The two methods that follow do
     * the same.
     */
    public void stopPDFTile()
    {
	for (int i = 0, size = _layoutElements.size(); i < size; i++)
	{
	    LayoutElement<?> layoutElement = _layoutElements.get(i);
	    if (layoutElement instanceof LEPDF)
	    {
		((LEPDF)layoutElement).stopTile();
	    }
	}
    }

    public void resumePDFTile()
    {
	for (int i = 0, size = _layoutElements.size(); i < size; i++)
	{
	    LayoutElement<?> layoutElement = _layoutElements.get(i);
	    if (layoutElement instanceof LEPDF)
	    {
		((LEPDF)layoutElement).resumeTile();
	    }
	}
    }

    public void enablePDFFastRender(boolean enable)
    {
	for (int i = 0, size = _layoutElements.size(); i < size; i++)
	{
	    LayoutElement<?> layoutElement = _layoutElements.get(i);
	    if (layoutElement instanceof LEPDF)
	    {
		((LEPDF)layoutElement).enableFastRender(enable);
	    }
	}
    }

    /**
     * 
     * @param p point to check
     * @return true if exists a reading motion at point p
     */
    public boolean isAvailableReadingMotion(Constants.Point p)
    {
	// The page rectangle uses the outer origin with the content size, and the view padding is
	// passed separately for the detector to offset by.
	boolean isHandledRM = false;
	if (_RMDetector != null)
	{
	    Constants.Rect pageRect = new Constants.Rect(_bounds.origin.x, _bounds.origin.y, getContentWidth(), getContentHeight());
	    isHandledRM = _RMDetector.detectReadingMotion(this, pageRect, p, new Size(getPaddingLeft(), getPaddingTop()));
	}

	return isHandledRM;
    }

    /**
     * Same rectangle and padding as isAvailableReadingMotion; returns null when nothing is found.
     */
    public ReadingMotion getReadingMotion(Constants.Point p)
    {
	ReadingMotion res = null;
	if (_RMDetector != null)
	{
	    Constants.Rect pageRect = new Constants.Rect(_bounds.origin.x, _bounds.origin.y, getContentWidth(), getContentHeight());
	    res = _RMDetector.getReadingMotion(this, pageRect, p, new Size(getPaddingLeft(), getPaddingTop()));
	}

	return res;
    }
    
    
    public void addOnCatchEventWellListener(OnCatchEventWellListener listener)
    {
        // Added at each page selection: a listener added twice would get each gesture twice.
        if (!_onCatchEventWellListeners.contains(listener))
            _onCatchEventWellListeners.add(listener);
    }

    public void removeOnCatchEventWellListener(OnCatchEventWellListener listener)
    {
	_onCatchEventWellListeners.remove(listener);
    }

    /**
     * Perform when catch gesture "begin" event
     * @param type of gesture
     * @param direction of gesture
     * @param p point of gesture
     */
    public void performCatchBeginGesture(GestureType type, GestureDirection direction, Constants.Point p)
    {
	// Local listeners run first, then the same event goes to every OnCatchEventWellListener
	// registered with the DispatchListenersManager.
	for(OnCatchEventWellListener listener : _onCatchEventWellListeners)
	    listener.onCatchBeginGesture(this, type, direction, p);
	
	DispatchListenersManager.getInstance().perform(_onCatchBeginGestureEvent, this, type, direction, p);
    }

    /**
     * Perform when catch gesture "end" event
     * @param type of gesture
     * @param direction of gesture
     */
    public void performCatchEndGesture(GestureType type, GestureDirection direction)
    {
	for(OnCatchEventWellListener listener : _onCatchEventWellListeners)
	    listener.onCatchEndGesture(this, type, direction);
	
	DispatchListenersManager.getInstance().perform(_onCatchEndGestureEvent, this, type, direction);
    }


    
    /**
     * Called when the page enters or leaves exact scale 1.
     */
    public interface OnPageSizeListener
    {
	void onPageSizeChanged(boolean isOriginalSize, Constants.Rect bounds);
    }

    /**
     * Replaces any previous listener; unload sets it back to null.
     */
    public void setOnPageSizeListener(OnPageSizeListener onPageSizeListener)
    {
	_onPageSizeListener = onPageSizeListener;
    }

    public void performPageSizeChanged(boolean isOriginalSize, Constants.Rect bounds)
    {
	if (_onPageSizeListener != null)
	{
	    _onPageSizeListener.onPageSizeChanged(isOriginalSize, bounds);
	}
    }

    /**
     * Reusable dispatch object; the gesture arguments are passed at each perform call rather than
     * captured.
     */
    DispatchEvent4<OnCatchEventWellListener, LayoutContainer, GestureType, GestureDirection, Point> _onCatchBeginGestureEvent = new DispatchEvent4<OnCatchEventWellListener, LayoutContainer, GestureType, GestureDirection, Point>(OnCatchEventWellListener.class)
    {
	@Override
	public void dispatch(OnCatchEventWellListener listener, LayoutContainer lc, GestureType type, GestureDirection direction, Point p)
	{
	    listener.onCatchBeginGesture(lc, type, direction, p);		
	}
    };
    
    DispatchEvent3<OnCatchEventWellListener, LayoutContainer, GestureType, GestureDirection> _onCatchEndGestureEvent = new DispatchEvent3<OnCatchEventWellListener, LayoutContainer, GestureType, GestureDirection>(OnCatchEventWellListener.class)
    {
	
	@Override
	public void dispatch(OnCatchEventWellListener listener, LayoutContainer lc, GestureType type, GestureDirection direction)
	{
	    listener.onCatchEndGesture(lc, type, direction);
	}
    };
	
    /**
     * Lifecycle callbacks for element creation and loading. Each one also goes through the
     * DispatchListenersManager.
     */
    public interface OnLoadingListener
    {
	void onFinishedLECreated(final LayoutContainer lc, List<LayoutElement<? extends LayoutElementDescription>> layoutElements);

	void onFinishedLELoading(final LayoutContainer lc, List<LayoutElement<? extends LayoutElementDescription>> layoutElements);

	void onFinishedLoading(final LayoutContainer lc);

	void onFinishedPreloading(LayoutContainer lc);

	void onFinishedUnloading(LayoutContainer lc);
    }

    /**
     * A listener already in the list is not added a second time.
     */
    public void addOnLoadingListener(OnLoadingListener listener)
    {
	synchronized (_onLoadingListener)
	{

	    if (!_onLoadingListener.contains(listener))
		_onLoadingListener.add(listener);
	}
    }

    public void removeAllOnLoadingListener()
    {
	synchronized (_onLoadingListener)
	{
	    _onLoadingListener.clear();
	}
    }

    public void removeOnLoadingListener(OnLoadingListener listener)
    {
	synchronized (_onLoadingListener)
	{
	    _onLoadingListener.remove(listener);
	}
    }

    /**
     * The list is iterated under its lock, so a callback must not add or remove loading listeners,
     * or the iteration fails. The global dispatch below captures the list, so a new event object
     * is built on each call.
     */
    protected void performFinishedLECreated(final List<LayoutElement<?>> layoutElements)
    {
	synchronized (_onLoadingListener)
	{
	    for (OnLoadingListener listener : _onLoadingListener)
	    {
		listener.onFinishedLECreated(this, layoutElements);
	    }
	}
	
	DispatchListenersManager.getInstance().perform(new DispatchEvent<OnLoadingListener>(OnLoadingListener.class)
        {
            @Override
            public void dispatch(OnLoadingListener listener)
            {
                listener.onFinishedLECreated(LayoutContainer.this, layoutElements);
            }
        });
    }

    protected void performFinishedLELoading(final List<LayoutElement<?>> layoutElements)
    {
	synchronized (_onLoadingListener)
	{
	    for (OnLoadingListener listener : _onLoadingListener)
	    {
		listener.onFinishedLELoading(this, layoutElements);
	    }
	}
	
	DispatchListenersManager.getInstance().perform(new DispatchEvent<OnLoadingListener>(OnLoadingListener.class)
        {
            @Override
            public void dispatch(OnLoadingListener listener)
            {
                listener.onFinishedLELoading(LayoutContainer.this, layoutElements);
            }
        });
    }

    protected void performFinishedUnloading()
    {
	synchronized (_onLoadingListener)
	{
	    for (OnLoadingListener listener : _onLoadingListener)
	    {
		listener.onFinishedUnloading(this);
	    }
	}
	
	DispatchListenersManager.getInstance().perform(new DispatchEvent<OnLoadingListener>(OnLoadingListener.class)
        {
            @Override
            public void dispatch(OnLoadingListener listener)
            {
                listener.onFinishedUnloading(LayoutContainer.this);
            }
        });
    }

    protected void performFinishedPreloading()
    {
	synchronized (_onLoadingListener)
	{
	    for (OnLoadingListener listener : _onLoadingListener)
	    {
		listener.onFinishedPreloading(this);
	    }
	}
	
	DispatchListenersManager.getInstance().perform(new DispatchEvent<OnLoadingListener>(OnLoadingListener.class)
        {
            @Override
            public void dispatch(OnLoadingListener listener)
            {
                listener.onFinishedPreloading(LayoutContainer.this);
            }
        });
    }

    protected void performFinishedLoading()
    {
	synchronized (_onLoadingListener)
	{
	    for (OnLoadingListener listener : _onLoadingListener)
	    {
		listener.onFinishedLoading(this);
	    }
	}
	
	DispatchListenersManager.getInstance().perform(new DispatchEvent<OnLoadingListener>(OnLoadingListener.class)
        {
            @Override
            public void dispatch(OnLoadingListener listener)
            {
                listener.onFinishedLoading(LayoutContainer.this);
            }
        });
    }

    /**
     * Event on the end of layout element loading
     * 
     * @param sender
     */
    @Override
    public void onLoadingEnd(SyncLoadLayoutElement<?> sender)
    {
	// Every synchronously loading element that ends lowers the shared count by one.
	decrPDFLoadedSync();
    }

    /**
     * Wakes one waiter only when the count reaches exactly zero. A count that goes past zero to a
     * negative value never notifies.
     */
    public void decrPDFLoadedSync()
    {
	synchronized (_lockSyncLoading)
	{
	    _nbrLESyncLoading--;
	    if (_nbrLESyncLoading == 0)
	    {
		_lockSyncLoading.notify();
	    }
	}
    }

    /**
     * Called once per element that starts loading synchronously, before waitLELoadedSync is used.
     */
    public void incrLoadedSync()
    {
	synchronized (_lockSyncLoading)
	{
	    _nbrLESyncLoading++;
	}
    }

    /**
     * Waits until the sync-loading count reaches zero or the timeout passes. It returns false only
     * when interrupted; a timeout is only logged. The caller must not be on the handler's thread,
     * because the timeout wake-up runs there.
     */
    public boolean waitLELoadedSync(int timeoutMillis)
    {
	boolean timedOut = false;
	boolean notInterrupted = true;

	// A timeout of zero or less does not wait at all and is logged as timed out.
	if (timeoutMillis > 0)
	{
	    final long startTime = SystemClock.uptimeMillis();

	    // Wakes up the waiting thread once the timeout is reached
	    Runnable timeOutNotify = new Runnable()
	    {
		@Override
		public void run()
		{
		    synchronized (_lockSyncLoading)
		    {
			_lockSyncLoading.notify();
		    }
		}
	    };

	    // The timeout does not rely on wait(timeout). A delayed notify is posted instead, and the
	    // elapsed time is measured after each wake-up on the handler's clock, so that notify ends
	    // the wait.
	    _safeHandler.postDelayed(timeOutNotify, timeoutMillis);

	    try
	    {
		synchronized (_lockSyncLoading)
		{
		    // The loop re-checks after every wake-up, so both the completion notify and the
		    // timeout notify end it. Example: with a 2000 ms timeout, a count that reaches zero at
		    // 500 ms exits then.
		    while (_nbrLESyncLoading != 0 && !timedOut)
		    {
			_lockSyncLoading.wait();

			timedOut = (SystemClock.uptimeMillis() - startTime >= timeoutMillis);
		    }
		}
	    }
	    catch (InterruptedException e)
	    {
		Log.w(LOG_TAG, "waitLELoadedSync interrupted : " + e.toString());
		notInterrupted = false;
	    }
	}
	else
	{
	    timedOut = true;
	}

	if (timedOut)
	{
	    Log.w(LOG_TAG, "waitLELoadedSync Timed Out after " + timeoutMillis + " ms");
	}

	return notInterrupted;
    }

    /**
     * Resets the counter; the load task calls it before the preload loop.
     */
    public void initLELoadedSync()
    {
	synchronized (_lockSyncLoading)
	{
	    _nbrLESyncLoading = 0;
	}
    }
    
    /**
     * Reacts to changes of the reader settings
     */
    @Override
    public void propertyChange(PropertyChangeEvent event)
    {

	// Reacts only to events from ReaderSettings.
	if(event.getSource() instanceof ReaderSettings)
	{
	    if(event.getPropertyName().equals(ReaderSettings.Properties.ZOOMMAX.toString()))
	    {
		// A lower maximum zoom pulls a larger current scale down to it at once, around the origin.
		if(_currentPage.getReaderSettings().getZoomMax() < _scale)
		{
		    setScale(_currentPage.getReaderSettings().getZoomMax());
		}
	    }
	    else if(event.getPropertyName().equals(ReaderSettings.Properties.CANZOOM.toString()))
	    {
		// Nothing to update on zoom permission change
	    }
	    else if(event.getPropertyName().equals(ReaderSettings.Properties.PAGEDISPLAY.toString()))
	    {
		// A new display mode resets zoom and pan and recomputes padding for the current page.
		reinitBounds();
	    }
	    else if(event.getPropertyName().equals(ReaderSettings.Properties.SNAPACTIVATED.toString()))
	    {
		// Turning snapping on snaps an off-page spread immediately.
		if(_currentPage.getReaderSettings().isSnapActivated())
		    touchUp();
	    }
	}
    }
    
    /**
     * Black overlay holding a half-transparent image over the page. It fades once most elements
     * have loaded or after a timeout, and keeps its own page reference, which shadows the
     * container's.
     */
    private class GlassPanView extends FrameLayout
    {

	protected Page _currentPage;

	protected ImageView _glassPanImageView;

	public GlassPanView(Context context)
	{
	    super(context);

	    buildUI();

	}

	protected void buildUI()
	{
	    FrameLayout.LayoutParams layoutParamsMatch = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	    _glassPanImageView = new ImageView(getContext());
	    _glassPanImageView.setLayoutParams(layoutParamsMatch);
	    _glassPanImageView.setScaleType(ImageView.ScaleType.FIT_XY);

	    addView(_glassPanImageView);

	}

	/**
	 * Removes any pending fade, cancels a running fade and restores full opacity (on API above
	 * 14), then hides the overlay and drops its bitmap.
	 */
	@SuppressLint("NewApi")
	private void cancelGlassPanAnim()
	{
	    LayoutContainer.this._handler.removeCallbacks(_glassPanFadeOut);

	    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	    {
		animate().cancel();
		setAlpha(1.0f);
	    }

	    setVisibility(View.INVISIBLE);
	    _glassPanImageView.setImageBitmap(null);
	}

	int _currentPageIndexInSpread = 0;

	/**
	 * Status listener for the loaded-element count. When more than 80% of the page's elements are
	 * loaded, or the page has a preview, the pan fades over 500 ms and the listener removes
	 * itself. Example: 9 of 10 loaded gives 0.9, which fades.
	 */
	PropertyChangeListener _changeGlassPanAlphaListener = new PropertyChangeListener()
	{
	    @SuppressLint("NewApi")
	    @Override
	    public void propertyChange(PropertyChangeEvent event)
	    {
		Page p = (Page)event.getSource();
		int nbElt = (Integer)event.getNewValue();

		float percent = (nbElt / (p.getLayoutElements().size() * 1.0f));

		if (percent > 0.8 || p.hasPreview() )
		{
		    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			animate().alpha(0.0f).setDuration(500);
		    else
			setVisibility(View.INVISIBLE);

		    _currentPage.getStatus().removePropertyChangeListener(this);
		}

	    }
	};

	/**
	 * Shows the image at half opacity over the black background, so it appears darkened. It
	 * watches the loaded-element count, and schedules a timed fade only for a positive timeout on
	 * a page with resources.
	 */
	@SuppressLint("NewApi")
	public void showGlassPan(Bitmap backgroundImage, int timeOut)
	{
	    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		_glassPanImageView.setAlpha(0.5f);

	    _glassPanImageView.setImageBitmap(backgroundImage);
	    setVisibility(View.VISIBLE);

	    // The listener is registered on the pan's page, which updateModel must have set before
	    // this call.
	    _currentPage.getStatus().addPropertyChangeListener(PageStatus.Properties.NBLELOADED.toString(), _changeGlassPanAlphaListener);

	    if (timeOut > 0 && _currentPage.getStatus().isResourcesAvailable())
	    {
		LayoutContainer.this._handler.postDelayed(_glassPanFadeOut, timeOut);
	    }
	}

	/**
	 * Fades the pan's own alpha to 0 over 500 ms, or hides it at once on API 14 and below.
	 */
	Runnable _glassPanFadeOut = new Runnable()
	{
	    @SuppressLint("NewApi")
	    @Override
	    public void run()
	    {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		    animate().alpha(0.0f).setDuration(500);
		else
		    setVisibility(View.INVISIBLE);
	    }
	};

	/**
	 * The outer updateModel calls this for each new page, so the status listeners attach to the
	 * right page.
	 */
	public void updateModel(Page p)
	{
	    _currentPage = p;
	}

	/**
	 * Stops any fade, sets the page's load state to None, and removes the loaded-count listener
	 * from that page.
	 */
	public void destroy()
	{
	    cancelGlassPanAnim();

	    if (_currentPage != null)
	    {
		_currentPage.getStatus().setState(Status.LoadState.None);

		if (_changeGlassPanAlphaListener != null)
		    _currentPage.getStatus().removePropertyChangeListener(_changeGlassPanAlphaListener);
	    }
	}

    }

}
