package com.ralvavan.dp.reader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ralvavan.AFDebugTools.AFAveErrorReporter;
import com.ralvavan.AFDebugTools.HierarchyViewerServer;
import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureDirection;
import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureType;
import com.ralvavan.dp.reader.engine.OnPageChangeListener;
import com.ralvavan.dp.reader.engine.ReaderEngineConstants;
import com.ralvavan.dp.reader.engine.ReaderGlobalListener;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.ReaderViewAbs;
import com.ralvavan.dp.reader.engine.ZaveDownloadManager;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.OnCatchEventWellListener;
import com.ralvavan.dp.reader.gui.browsebar.BrowseBar;
import com.ralvavan.dp.reader.gui.browsebar.matriceview.ActivityExtraReference;
import com.ralvavan.dp.reader.gui.browsebar.matriceview.MatriceViewActivity;
import com.ralvavan.dp.reader.gui.browsebar.stackbar.StackBar;
import com.ralvavan.dp.reader.gui.menubar.MenuBar;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.PreviewConstraint;
import com.ralvavan.dp.reader.model.Reader;
import com.ralvavan.dp.reader.model.SpreadHelper;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.gui.BrowseBarDescription;
import com.ralvavan.dp.reader.model.gui.StackBarDescription;
import com.ralvavan.dp.reader.model.locations.AnchorLocation;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.dp.reader.parser.AVEDocumentController;
import com.ralvavan.dp.reader.persistance.Persistor;
import com.ralvavan.dp.reader.persistance.ReaderPersistance;
import com.ralvavan.dp.reader.widget.HelpPopupView;
import com.ralvavan.dp.reader.widget.SettingsPopupView;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.DisplayStateType;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.StringUtils;
import com.ralvavan.utils.wrapper.AFMultiOSWrapper;

import java.io.File;
import java.util.List;

/**
 * AVEreader main activity class.
 */
public class ReaderActivity extends Activity implements AVEDocumentController.OnAVEDocumentParsedListener,
        OnCatchEventWellListener, BrowseBar.BrowseBarListener, OnPageChangeListener, LayoutContainer.OnPageSizeListener,
        MenuBar.MenuBarListener, DialogUtils.SimpleQuestionListener, StackBar.OnClickStackBarListener,
        CheckHashAsyncTask.OnHashCheckedListener, MenuBar.CreateMenuItemListener {

    /**
     * LOG TAG
     */
    private static final String LOG_TAG = "ReaderActivity";

    /**
     * RESULT if parameter path is missing
     */
    public static final int RESULT_CODE_PATH_MISSING = 12;
    /**
     * RESULT if parameter IssueID is missing
     */
    public static final int RESULT_CODE_ISSUEID_MISSING = 11;
    /**
     * RESULT if the hash is invalid
     */
    public static final int RESULT_CODE_CANT_VALID_HASH = 13;
    /**
     * RESULT if the document can't be parsed
     */
    public static final int RESULT_CODE_CANT_PARSE_DOCUMENT = 14;
    /**
     * RESULT if the document don't exist
     */
    public static final int RESULT_CODE_CANT_FIND_DOCUMENT = 15;

    public static final int REQUEST_CODE_FILE_PICKER = 4815;

    /**
     * Request code used to start the {@link MatriceViewActivity}
     */
    public static final int REQUEST_CODE_MATRICE_VIEW = 4816;

    /**
     * EXTRA parameter. The path to the AVE document
     */
    public static final String EXTRA_DOCUMENT_PATH = "ExtraDocumentPath";
    /**
     * EXTRA parameter. The IssueID to element
     */
    public static final String EXTRA_ISSUE_ID = "ExtraIssueID";
    /**
     * EXTRA parameter set during parsing. The IssueID to element
     */
    public static final String EXTRA_RESULT_ISSUE_ID = "ExtraResIssueID";

    /**
     * EXTRA to specify android key in XML in order to validate document before opening
     */
    public static final String EXTRA_ANDROID_HASH = "ExtraAndroidHash";

    /**
     * EXTRA to allow or deny pinch-to-zoom management
     */
    public static final String EXTRA_OPTION_ALLOWS_PINCH_TO_ZOOM = "ExtraOptionAlloxsPinchToZoom";

    /**
     * EXTRA to allow or deny "enable" of sublayout ScrollBars
     */
    public static final String EXTRA_OPTION_SUBLAYOUT_SCROLLBAR_ENABLE = "ExtraOptionSubLayoutScrollBarEnable";

    /**
     * EXTRA to allow or deny "alwaysVisible" of sublayout ScrollBars
     */
    public static final String EXTRA_OPTION_SUBLAYOUT_SCROLLBAR_ALWAYS_VISIBLE = "ExtraOptionSubLayoutScrollBarAlwaysVisible";

    /**
     * EXTRA to allow or deny "alwaysVisible" of richText ScrollBars
     */
    public static final String EXTRA_OPTION_RICHTEXT_SCROLLBAR_ALWAYS_VISIBLE = "ExtraOptionRichTextScrollBarAlwaysVisible";

    /**
     * EXTRA to display or no errors while opening a document (file not found, not parsed, ...)
     */
    public static final String EXTRA_OPTION_DISPLAY_LOADING_ERRORS = "ExtraOptionDisplayloadingErrors";

    /**
     * EXTRA to have a glass pan to go to previous/next references with one click
     */
    public static final String EXTRA_OPTION_DISPLAY_GLASSPAN = "ExtraOptionDisplayGlassPan";

    public static final String EXTRA_OPTION_LOG_ENABLE = "ExtraOptionLogEnable";

    public static final String EXTRA_OPTION_LOG_FILE_NAME = "ExtraOptionLogFile";

    /**
     * Tag for the right {@link DialogUtils} targeting
     */
    private static final String ACTION_DIALOG_ERROR = "ActionDialogError";

    /**
     * EXTRA view to request to go to a location
     */
    public static final String EXTRA_GO_TO_LOCATION = "readerLocation";

    protected String _extraDocumentPath;
    private String _extraIssueID;

    private String _extraAndroidHash;

    /**
     * Set only on a user close. When true, onDestroy() kills the process.
     */
    private boolean _readyToBeDestroyed = false;

    private ReaderLocation _extraBeginAtLocation;

    static {
        // Runs once when the class is loaded, before any instance exists.
        System.loadLibrary("nativeInterface");
    }

    /*
     * Members Section
     */
    private ZaveDownloadManager _zaveDownloadManager;
    private List<Reader> _readers;

    /* sizeChanged */
    private boolean _isInitializedScreenSize;
    /**
     * Static and public, so the values are shared by every instance and outlive activity
     * recreation. They always hold portrait-oriented dimensions, whatever the current orientation.
     */
    public static int PORTRAIT_SCREEN_WIDTH = 0;
    public static int PORTRAIT_SCREEN_HEIGHT = 0;

    /* Global Layout */
    private ReaderView _readerView;
    private FrameLayout _rootLayout;
    private LinearLayout _readerViewLayout;
    private FrameLayout _barLayout;
    private ReaderBarManager _readerBarManager;

    /* Document */
    private AVEDocumentController _documentController;
    private AVEDocument _aveDocument;

    /* Popup */
    private SettingsPopupView _settingsPopup;
    private HelpPopupView _helpPopupView;

    /* StackBar */
    private StackBar _stackBar;

    /* Guided Navigation (home made) */
    private GuidedNavigationController _readerGuidedNavigation;

    /* Reflow */
    private ReflowController _reflowController;

    /* handler */
    private Handler _handler;

    /**
     * False until buildReaderUI() completes, and reset by resetReader().
     */
    private boolean _isReadyReader;

    /**
     * Stat reporting controller
     */
    private StatController _statController;

    /**
     * Bookmark controller
     */
    private BookmarkController _bookmarkController;

    /**
     * Persistor controller
     */
    private ReaderPersistance _readerPersistance;

    /**
     * Global listeners for the Reader
     */
    private ReaderGlobalListener _readerGlobalListeners;

    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A window feature must be requested before any content is set, so this has to precede
        // buildUI().
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Created before resetReader() and initReader(), so it exists for every later step.
        _handler = SafeHandler.getInstance().createHandler();

        _readerGlobalListeners = new ReaderGlobalListener();

        // init all members used to null
        _bookmarkController = null;
        _readerPersistance = null;
        _statController = null;

        resetReader();

        initReader(getIntent());
    }

    
    /**
     * Resets the members of the {@link ReaderActivity} to their default values
     */
    private void resetReader() {
        // Releases the singletons and the previous reader view before a new intent is loaded, so
        // they are recreated for the new document.
        Persistor.releaseInstance();
        StatController.release();
        BookmarkController.release();

        if (_readerView != null) {
            _readerView.onDestroy();
        }

        _extraDocumentPath = null;
        _extraIssueID = null;
        _extraAndroidHash = null;
        _isReadyReader = false;
        _isInitializedScreenSize = false;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        
        resetReader();

        initReader(intent);
    }
    
    /**
     * Initializes the reader with the Extra from the given {@link Intent}
     * @param intent - the given {@link Intent}
     */
    private void initReader(Intent intent) {
        // With no intent or no extras, the fields stay null from resetReader(), and
        // checkIntegrity() later reports a missing path.
        if (intent != null && intent.getExtras() != null) {
            _extraDocumentPath = intent.getExtras().getString(EXTRA_DOCUMENT_PATH);
            _extraIssueID = intent.getExtras().getString(EXTRA_ISSUE_ID);
            _extraAndroidHash = intent.getExtras().getString(EXTRA_ANDROID_HASH);
            _extraBeginAtLocation = (ReaderLocation) intent.getExtras().getSerializable(EXTRA_GO_TO_LOCATION);

            // Set the extra options in the ReaderEngineConstants
            ReaderExtraOptions.getInstance().readExtras(intent.getExtras());
        }

        // DEBUG_MODE is a static engine-wide flag and is overwritten on every intent.
        ReaderEngineConstants.DEBUG_MODE = ReaderExtraOptions.getInstance().isLogEnable();
        String filename = ReaderExtraOptions.getInstance().getLogFileName();

        if (ReaderEngineConstants.DEBUG_MODE && filename != null) {
        }

        if (ReaderEngineConstants.DEBUG_MODE) {
            AFAveErrorReporter errorReporter = AFAveErrorReporter.getInstance(this.getApplicationContext(), "DPReader");
            errorReporter.checkErrorAndSendMail(this);
        }

        // First, initialize the Main layout
        // At the end of this call, the main layout is display and ready to handle ZAVEDocument parsing and view build.
        buildUI();

        if (ReaderEngineConstants.DEBUG_ENABLE_HIERARCHY_VIEWER) {
            HierarchyViewerServer.get(this).addWindow(this);
        }
    }

    /**
     * Create the layout which will display the loading and handle later the reader UI.
     */
    protected void buildUI() {
        // frameLayoutMain
        MainLayoutInitialization mainLayout = new MainLayoutInitialization(this, this);
        mainLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mainLayout.setBackgroundColor(Color.BLACK);
        mainLayout.setGravity(Gravity.CENTER);

        // Progress bar
        ProgressBar progressBar = new ProgressBar(this);
        FrameLayout.LayoutParams paramsProgressBar = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        progressBar.setLayoutParams(paramsProgressBar);
        mainLayout.addView(progressBar);

        setContentView(mainLayout);
        // Set after setContentView() so the flag applies to the view actually shown.
        AFMultiOSWrapper.setSystemUiStatusBarVisible(mainLayout, false);
    }

    /**
     * The main layout is ready, initialize the size of the ReaderView according to the provided screen size.
     * <p>
     * This methods should be called only once at the very beginning of the Reader initialization.
     * When the main layout is ready, it will always call this method which will initialize the desires values.
     * 
     * 
     * @param layoutWidth
     * @param layoutHeight
     */
    public void initializeScreenSize(int layoutWidth, int layoutHeight) {
        // Only the first call after resetReader() stores the size and starts checkIntegrity().
        // Later layout passes do nothing, so the document is checked and parsed once per intent.
        if (!_isInitializedScreenSize) {
            // Initialize screen size
            Configuration lConfiguration = this.getResources().getConfiguration();
            if (lConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                PORTRAIT_SCREEN_HEIGHT = layoutHeight;
                PORTRAIT_SCREEN_WIDTH = layoutWidth;
            } else {
                // In landscape the layout's height is the short side, so width and height are
                // swapped to keep both fields portrait-oriented. For example, a 1280x800 landscape
                // layout stores PORTRAIT_SCREEN_WIDTH = 800 and PORTRAIT_SCREEN_HEIGHT = 1280.
                PORTRAIT_SCREEN_WIDTH = layoutHeight;
                PORTRAIT_SCREEN_HEIGHT = layoutWidth;
            }

            _isInitializedScreenSize = true;
            
            // The screen size is ready, at this point we analyse the Intent which gives the document PATH & ISSUE ID and continue the initialization function
            checkIntegrity();
        }

    }

    /**
     * Verify integrity of the provided parameters
     */
    public void checkIntegrity() {
        // Checks run in this order: path present, file exists, issue ID present. Each failure
        // broadcasts its result code and shows the fatal error. On success the hash is checked
        // asynchronously, and the outcome arrives in onHashChecked().
        if (_extraDocumentPath != null) {
            File testFile = new File(_extraDocumentPath);
            if (testFile.exists()) {
                if (_extraIssueID != null) {
                    CheckHashAsyncTask checkHashAsyncTask = new CheckHashAsyncTask(this, this, _extraDocumentPath,
                            _extraIssueID, _extraAndroidHash);
                    checkHashAsyncTask.execute();
                } else {
                    broadcastMessage(RESULT_CODE_ISSUEID_MISSING,
                            getString(R.string.afdpreader_fatal_error_missing_issue_id));
                    showFatalErrorDialog(getString(R.string.afdpreader_fatal_error_missing_issue_id));
                }
            } else {
                broadcastMessage(RESULT_CODE_CANT_FIND_DOCUMENT,
                        getString(R.string.afdpreader_fatal_error_cant_find_document));
                showFatalErrorDialog(getString(R.string.afdpreader_fatal_error_cant_find_document));
            }
        } else {
            broadcastMessage(RESULT_CODE_PATH_MISSING, getString(R.string.afdpreader_fatal_error_missing_path));
            showFatalErrorDialog(getString(R.string.afdpreader_fatal_error_missing_path));
        }
    }

    /**
     * Display a dialog which show the specified error.
     * <p>
     * If the user don't want to have pop-up error, the reader will be instantly closed.
     * 
     * @param message
     *            The error message
     */
    protected void showFatalErrorDialog(String message) {
        // When loading errors are not displayed, the reader closes at once. Otherwise the dialog
        // is tagged ACTION_DIALOG_ERROR, and any answer or cancel with that tag finishes the
        // activity.
        if (ReaderExtraOptions.getInstance().displayLoadingErrors()) {
            DialogUtils.showSimpleQuestionDial(this, android.R.drawable.ic_dialog_alert,
                    getString(R.string.afdpreaderengine_dialog_title_error), message,
                    getString(R.string.afdpreaderengine_dialog_btn_close), null, this, ACTION_DIALOG_ERROR);
        } else {
            finish();
        }
    }

    /**
     * Sends a notification through a broadcast, reporting application problems (no ISSUE id, incorrect hashcode,
     * cant find the specified file, ...).
     * <p>
     * 
     * <b>The notification type of the message is 'readerNotification'.<b>
     * 
     * @param notifID
     * @param message
     */
    private void broadcastMessage(int notifID, String message) {
        // send a broadcast message
        Intent i = new Intent(getPackageName() + ".intent.action.notification");
        // Receivers read these three keys. The action is the host package name followed by
        // ".intent.action.notification".
        i.putExtra("notificationType", "readerNotification");
        i.putExtra("notificationId", notifID);
        i.putExtra("notificationParameter", message);
        sendBroadcast(i);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ralvavan.dp.reader.CheckHashAsyncTask.OnHashCheckedListener#onHashChecked(boolean)
     */
    @Override
    public void onHashChecked(boolean hashResult) {
        if (hashResult) {
            launchReaderWithPath();
        } else {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_RESULT_ISSUE_ID, _extraIssueID);
            broadcastMessage(RESULT_CODE_CANT_VALID_HASH, getString(R.string.afdpreader_fatal_error_invalid_hash));
            showFatalErrorDialog(getString(R.string.afdpreader_fatal_error_invalid_hash));
        }
    }

    /**
     * Launch all the action needed to have the ZaveDocument built and displayed
     */
    private void launchReaderWithPath() {
        _documentController = new AVEDocumentController(this, _extraDocumentPath);
        _documentController.setOnDocumentParsedListener(this);
        _documentController.parseDocumentAsync();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE_MATRICE_VIEW:
                if (data != null && data.getExtras() != null) {
                    // The grid result selects an article, which is opened at its first page.
                    int indexArticle = data.getExtras().getInt("ArticleID");
                    _readerView.goToPageInArticle(indexArticle, 0);
                }
                break;
            default:
                // Other request codes are forwarded only when the reader view reports that it
                // issued them.
                if (_readerView.isRequestCodeTargeted(requestCode)) {
                    _readerView.onActivityResult(requestCode, resultCode, data);
                }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (_isReadyReader) {
            _readerView.onPause();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The reader is resumed only with window focus. Otherwise onWindowFocusChanged() resumes
        // it when focus arrives.
        if (_isReadyReader && this.hasWindowFocus()) {
            _readerView.onResume();
        }

        if (ReaderEngineConstants.DEBUG_ENABLE_HIERARCHY_VIEWER) {
            HierarchyViewerServer.get(this).setFocusedWindow(this);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onWindowFocusChanged(boolean)
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && _isReadyReader) {
            _readerView.onResume();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop() {
        // The reader view is stopped before the activity's own onStop().
        if (_isReadyReader) {
            _readerView.onStop();
        }
        super.onStop();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        if (_isReadyReader) {
            _readerView.onDestroy();
            Persistor.releaseInstance();
        }

        super.onDestroy();

        if (_readyToBeDestroyed) {
            // Only set after the back key or the close action. The call ends the whole process,
            // not only this activity.
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        if (ReaderEngineConstants.DEBUG_ENABLE_HIERARCHY_VIEWER) {
            HierarchyViewerServer.get(this).removeWindow(this);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // Id -1 with a null parameter is the notification sent on a user-initiated close. The flag
        // makes onDestroy() end the process.
        broadcastMessage(-1, null);
        _readyToBeDestroyed = true;
        super.onBackPressed();
    }

    // ///////////////////////////////////////////////////////////
    // Various getters
    // ///////////////////////////////////////////////////////////

    /**
     * @return the _documentController
     */
    public AVEDocumentController getDocumentController() {
        // Null until the hash check succeeds and parsing has started.
        return _documentController;
    }

    /**
     * @return the _readerBarManager
     */
    public ReaderBarManager getReaderBarManager() {
        // Null until buildReaderUI() has run.
        return _readerBarManager;
    }

    // ///////////////////////////////////////////////////////////
    // Reader Initialization
    // ///////////////////////////////////////////////////////////

    /*
     * (non-Javadoc)
     * 
     * @see com.ralvavan.dp.reader.parser.AVEDocumentController.OnAVEDocumentParsedListener#onAVEDocumentParsed(boolean,
     * com.ralvavan.dp.reader.model.AVEDocument)
     */
    @Override
    public void onAVEDocumentParsed(boolean result, AVEDocument aveDocument) {
        if (result) {
            _aveDocument = aveDocument;
            // Extra options are copied onto the document before any view is built, so the views
            // created in buildReaderUI() see them.
            _aveDocument.setCanZoom(ReaderExtraOptions.getInstance().isAllowedPinchToZoom());
            _aveDocument.setSubLayoutScrollBarsEnable(ReaderExtraOptions.getInstance().isSublayoutScrollBarsEnable());
            _aveDocument.setSubLayoutScrollBarsAlwaysVisible(ReaderExtraOptions.getInstance()
                    .isSublayoutScrollBarsAlwaysVisible());
            _aveDocument.setDisplayGlassPan(ReaderExtraOptions.getInstance().displayGlassPan());

            _readers = _documentController.getReaders();
            initializeReader();
        } else {
            Log.e(LOG_TAG, "AVEDocumentController did fail parsing document.");
            Toast.makeText(this, "Can't load document.", Toast.LENGTH_LONG).show();
            broadcastMessage(RESULT_CODE_CANT_PARSE_DOCUMENT,
                    getString(R.string.afdpreaderengine_cant_read_file));
            // A parse failure always finishes the activity after a toast and the broadcast,
            // whatever the display-loading-errors option says.
            finish();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralvavan.dp.reader.gui.browsebar.BrowseBar.BrowseBarListener#getNumberOfArticles()
     */
    @Override
    public int getNumberOfArticles() {
        // _aveDocument is set only after a successful parse, so the BrowseBar callbacks need a
        // parsed document.
        return _aveDocument.getArticles().size();
    }

    /**
     * Returns the most appropriate layout description of the document for the current device.
     * 
     * @return the layoutDescription to be used
     */
    public LayoutDescription getBestLayoutDescription() {
        return _aveDocument.getBestLayout(this);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralvavan.dp.reader.gui.browsebar.BrowseBar.BrowseBarListener#getNumberOfPages()
     */
    @Override
    public int getNumberOfPages() {
        return _aveDocument.getNbrTotalPages();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralvavan.dp.reader.gui.browsebar.BrowseBar.BrowseBarListener#getFormattedPageIndex(int)
     */
    @Override
    public String getFormattedPageIndex(int indexArticle) {
        LayoutDescription bestLayout = getBestLayoutDescription();
        // The article index must be valid. The label comes from the article's first page in the
        // best layout.
        Page p = _aveDocument.getArticles().get(indexArticle).getLayout(bestLayout).getPages().get(0);
        return SpreadHelper.getPageIndexForDisplay(p);
    }

    // ///////////////////////////////////////////////////////////
    // Reader Initialization
    // ///////////////////////////////////////////////////////////

    /**
     * Prepare UI to display the document. It consist to change the view's orientation and call the right instructions
     * to have the uiEngine ready displaying the document. At the end of this call, all controller configured and ready
     * to run are available.
     * 
     */
    private void initializeReader() {

        boolean orientationMustChange = false;

        // The orientation must change when the document has only a horizontal layout and the
        // device is in portrait, or only a vertical layout and the device is in landscape.
        // _readyToBeDestroyed is kept false so that onDestroy() does not kill the process while
        // this is going on.
        if (!_aveDocument.isAvailableVLayout() && _aveDocument.isAvailableHLayout()
                && this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientationMustChange = true;
            _readyToBeDestroyed = false;
        } else if (!_aveDocument.isAvailableHLayout() && _aveDocument.isAvailableVLayout()
                && this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientationMustChange = true;
            _readyToBeDestroyed = false;
        }

        // One-shot listener. It removes itself and builds the reader UI once the orientation
        // change has been delivered, so buildReaderUI() runs with the new configuration and sizes.
        ReaderGlobalListener.OnConfigurationChangedListener onConfigurationChangedListener = new ReaderGlobalListener.OnConfigurationChangedListener() {

            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                _readerGlobalListeners.removeOnConfigurationChangedListener(this);
                buildReaderUI();
                goToLocation();
            }
        };

        _readerGlobalListeners.addOnConfigurationChangedListener(onConfigurationChangedListener);

        // The listener is registered before the orientation is applied, so the resulting
        // configuration change cannot be missed.
        ReaderView.applyOrientation(this, _aveDocument);

        // If there no change of orientation to be done the configuration changed listener was not called
        // so to be ready to display the document we just call it to build all the UI necessary.
        if (!orientationMustChange) {
            // The listener is unregistered before building directly. This keeps buildReaderUI()
            // from running a second time on a later configuration change.
            _readerGlobalListeners.removeOnConfigurationChangedListener(onConfigurationChangedListener);
            buildReaderUI();
            // if there is an extra location to go, go to it
            goToLocation();
        }
    }

    /**
     * If there is an extra location defined, go to this location
     */
    private void goToLocation() {
        if (_extraBeginAtLocation != null) {
            // anchor location
            if (_extraBeginAtLocation.getLocationType() == ReaderLocation.LOCATION_TYPE_ANCHOR) {
                AnchorLocation location = (AnchorLocation) _extraBeginAtLocation;
                _readerView.goToAnchor(location.getAnchorName());
            }

            // page position location
            if (_extraBeginAtLocation.getLocationType() == ReaderLocation.LOCATION_TYPE_PAGE_POSITION) {
                PagePositionLocation loc = (PagePositionLocation) _extraBeginAtLocation;
                _readerView.goToPageInArticle(loc.getNumSection(), loc.getNumSpread(), false);
            }

        }
    }

    /**
     * Initialize all kind of Controllers
     * 
     * @param aveDocument
     */
    private void initControllers(AVEDocument aveDocument) {
        String documentID = getDocumentUniqueID();

        // ZaveDownloadManager
        _zaveDownloadManager = new ZaveDownloadManager(this, aveDocument, _extraIssueID);

        // StatController
        _statController = StatController.getInstance(_readerView, aveDocument, documentID);

        // BookmarkController
        _bookmarkController = BookmarkController.getInstance(_readerView, documentID);

        // PersistorController
        _readerPersistance = ReaderPersistance.getInstance(_readerView, aveDocument);
    }

    /**
     * return the unique ID of the document
     * 
     * @return the issue ID, or the document path if there is no issue ID
     */
    private String getDocumentUniqueID() {
        // Falls back to the document path when the issue ID is null or empty. For example, an
        // issue ID of "" gives the path as the ID for stats and bookmarks.
        String documentID = _extraIssueID;
        if (StringUtils.isNullOrEmpty(_extraIssueID)) {
            documentID = _extraDocumentPath;
        }
        return documentID;
    }

    /**
     * Build all the views of the document.
     */
    private void buildReaderUI() {
        // The Persistor is initialized with the document path before the ReaderView and the
        // controllers that depend on it are created.
        Persistor.getInstance(ReaderActivity.this).initialize(_extraDocumentPath);

        // 1- First add the Reader component to have the content showing up at the end
        _readerView = new ReaderView(ReaderActivity.this, _aveDocument);
        _readerView.addPageChangeListener(this);

        // 2- init controllers before to start displaying anything.
        initControllers(_aveDocument);

        // 4- configure Bar's view (stackbar, menubar, ...)

        _barLayout = new FrameLayout(this);
        _barLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        _readerBarManager = new ReaderBarManager(this, _barLayout, _aveDocument);

        // 5- Bars may only hide when no popup or expanded stack bar is showing.
        _readerBarManager.setHideableCondition(new ReaderBarManager.Hideable() {
            @Override
            public boolean isHideable() {
                // Bars are hideable unless the bar manager is showing while a settings, help or
                // bookmark popup is open or the stack bar is expanded. _stackBar is used without a
                // null check, so this condition must not be queried before buildStackBar() has
                // run.
                return !(_readerBarManager.isShowing()
                        && ((_settingsPopup != null && _settingsPopup.isShowing())
                        || (_helpPopupView != null && _helpPopupView.isShowing())
                        || !_stackBar.isCollapsed() || (_bookmarkController != null && _bookmarkController
                        .isPopupShowing())));
            }
        });

        // 6- BrowseBar Type
        BrowseBarDescription browseBarDesc = getBestLayoutDescription().getBrowseBar();
        boolean showScrollBars = browseBarDesc instanceof StackBarDescription
                && _aveDocument.getMenuBar().getBarType() != 2;
        _readerView.showScrollBars(showScrollBars);

        // 8- Configure ReaderView to fill all layout sizes (except stackBar / browseBar)
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            _readerView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    PORTRAIT_SCREEN_HEIGHT));
        } else {
            _readerView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    PORTRAIT_SCREEN_WIDTH));
        }

        // 9- stackbar layout build
        buildStackBar();

        // 10 build popups
        buildPopups();

        // 11- grab it all
        _readerViewLayout = new LinearLayout(this);
        _readerViewLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        _readerViewLayout.setOrientation(LinearLayout.VERTICAL);

        _readerViewLayout.setBackgroundColor(Color.BLACK);
        // The stack bar comes first in the vertical layout, so it sits above the reader view. It
        // starts at height 0 (see buildStackBar()).
        _readerViewLayout.addView(_stackBar);
        _readerViewLayout.addView(_readerView);

        _rootLayout = new FrameLayout(this);
        _rootLayout.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // FrameLayout draws later children on top. The event well layout is therefore below the
        // reader content, and the bar layout is above everything.
        _rootLayout.addView(_readerView.removeEventWellLayout());
        _rootLayout.addView(_readerViewLayout);
        _rootLayout.addView(_barLayout);

        setContentView(_rootLayout);
        AFMultiOSWrapper.setSystemUiStatusBarVisible(_rootLayout, false);

        _readerGuidedNavigation = new GuidedNavigationController(_readerView, getReaderBarManager());
        
        // Instantiate the ReflowController
        _reflowController = new ReflowController(_readerView, _readers);

        // 12 check last Page to read.
        if (_aveDocument.isLastPageReadSaved()) {
            if(_readerPersistance != null) {
                int firstArticle = _readerPersistance.getArticleIndex();
                int firstPage = _readerPersistance.getPageIndex();
                _readerView.goToPageInArticle(firstArticle, firstPage);
            }
        } else {
            // 12b go to the first page.
            _readerView.goToPageInArticle(0, 0);
        }

        // 14- declare the reader ready.
        _isReadyReader = true;

    }

    /**
     * Default initialization of popup (no data)
     */
    private void buildPopups() {
        _settingsPopup = new SettingsPopupView(this, _aveDocument.getReaderSettings());

        _helpPopupView = new HelpPopupView(this);
    }

    /**
     * Default initialization of stack bar (no data)
     */
    private void buildStackBar() {
        _stackBar = new StackBar(this);
        // A height of 0 means the stack bar takes no space until it is expanded.
        _stackBar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        _stackBar.setOnClickStackBarListener(this);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
     */
    @SuppressLint("NewApi")
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Display.getSize() needs API 13. Below that level the sizes keep the values from
        // initializeScreenSize().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Display display = getWindowManager().getDefaultDisplay();

            Point point = new Point();
            display.getSize(point);

            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                PORTRAIT_SCREEN_HEIGHT = point.y;
                PORTRAIT_SCREEN_WIDTH = point.x;
            } else {
                PORTRAIT_SCREEN_WIDTH = point.y;
                PORTRAIT_SCREEN_HEIGHT = point.x;
            }
        }

        if (_isReadyReader) {
            // Waits for the root layout's next layout pass before resizing the reader view. Each
            // listener removes itself, so it fires once per configuration change.
            _rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @SuppressWarnings("deprecation")
                @SuppressLint("NewApi")
                @Override
                public void onGlobalLayout() {
                    _rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    // Registered before the height is changed, so forceRefresh() runs after the
                    // reader view has been laid out at its new height.
                    _readerView.getViewTreeObserver().addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {

                                @SuppressWarnings("deprecation")
                                @Override
                                public void onGlobalLayout() {
                                    _readerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                    _readerView.forceRefresh();
                                }
                            });

                    // The reader view's height is always the current screen height. Portrait uses
                    // the long side and landscape uses PORTRAIT_SCREEN_WIDTH, the short side. On
                    // an 800x1280 device, landscape gives 800.
                    if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        _readerView.getLayoutParams().height = PORTRAIT_SCREEN_HEIGHT;
                    } else {
                        _readerView.getLayoutParams().height = PORTRAIT_SCREEN_WIDTH;
                    }
                }
            });
        }

        // Listeners are notified after the portrait sizes above are updated, so buildReaderUI(),
        // when called from the initializeReader() listener, reads the new values.
        _readerGlobalListeners.performConfigurationChanged(newConfig);
    }

    @Override
    public Bitmap getThumbnailBitmap(int indexArticle, int height) {
        PreviewConstraint pc = new PreviewConstraint(PreviewConstraint.PREVIEW_CONSTRAINT_HEIGHT, height, true);

        LayoutDescription bestLayout = getBestLayoutDescription();

        String thumb = _aveDocument.getArticles().get(indexArticle).getLayout(bestLayout).getPages().get(0)
                .getThumbnailFilePath();
        // The thumbnail path may name several files. They are split and joined into one bitmap
        // sized under the height constraint.
        List<String> thumbnails = SpreadHelper.splitString(thumb);

        return SpreadHelper.concatBitmaps(thumbnails, pc);
    }

    @Override
    public Bitmap getThumbnailBitmap(int indexArticle, float width) {
        // The width is rounded to whole pixels, for example 120.6 becomes 121.
        PreviewConstraint pc = new PreviewConstraint(PreviewConstraint.PREVIEW_CONSTRAINT_WIDTH, Math.round(width),
                true);

        LayoutDescription bestLayout = getBestLayoutDescription();

        String thumb = _aveDocument.getArticles().get(indexArticle).getLayout(bestLayout).getPages().get(0)
                .getThumbnailFilePath();
        List<String> thumbnails = SpreadHelper.splitString(thumb);

        return SpreadHelper.concatBitmaps(thumbnails, pc);
    }

    @Override
    public Constants.Size getThumbnailBitmapSize(int indexArticle, int height) {
        PreviewConstraint pc = new PreviewConstraint(PreviewConstraint.PREVIEW_CONSTRAINT_HEIGHT, height, true);

        LayoutDescription bestLayout = getBestLayoutDescription();

        String thumb = _aveDocument.getArticles().get(indexArticle).getLayout(bestLayout).getPages().get(0)
                .getThumbnailFilePath();
        List<String> thumbnails = SpreadHelper.splitString(thumb);

        // Same file split as getThumbnailBitmap(), but it returns only the combined size without
        // decoding the bitmaps.
        return SpreadHelper.getSizeOfConcatBitmaps(thumbnails, pc);
    }

    /**
     * Reset the timer of the timeout.
     */
    @Override
    public void onSeekChanged(int progress) {
        // A seek can arrive before buildReaderUI() has created the bar manager.
        if (_readerBarManager != null) {
            _readerBarManager.removeDisplayTimeout();
        }

    }

    public Article getCurrentArticle() {
        return _aveDocument.getArticles().get(_readerView.getCurrentArticleIndex());
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ralvavan.dp.reader.engine.OnPageChangeListener#onPageSelected(com.ralvavan.dp.reader.engine.ReaderViewAbs
     * , int, int, boolean, com.ralvavan.dp.reader.engine.ReaderViewAbs.NavigationDirection)
     */
    @Override
    public void onPageSelected(ReaderViewAbs sender, int articleIndex, int pageIndex, boolean isChangedByGesture,
            ReaderViewAbs.NavigationDirection direction) {
        Log.i(LOG_TAG, "onPageSelected with position [" + articleIndex + ", " + pageIndex + "]");

        LayoutContainer layoutContainer = _readerView.getCurrentLayoutContainer();
        // Listeners are set on the layout container that is current after each page change, so
        // gesture and size callbacks follow the displayed page.
        layoutContainer.setOnPageSizeListener(this);
        layoutContainer.addOnCatchEventWellListener(this);
        
        // change the selected page number
        _readerBarManager.setArticleIndex(_readerView.getCurrentArticleIndex());
        
        Article article = _aveDocument.getArticle(articleIndex);
        // The download manager is told the page now shown.
        _zaveDownloadManager.changeCurrentPage(article.getPage(this, pageIndex));

        // While guided navigation runs, its bar replaces the detector bar. Otherwise every bar is
        // hidden and the remembered bar type is cleared.
        if (_readerView.getReadingMotionNavigator().isRunning()) {
            _readerBarManager.showDetectorGuidedNavBar(false);
            _readerBarManager.showGuidedNavBar(true);
        } else {
            _readerBarManager.setLastBarTypeToNone();
            _readerBarManager.hideAllBars();
        }

        _stackBar.collapse();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ralvavan.dp.reader.engine.navigation.OnCatchEventWellListener#onCatchEndGesture(com.ralvavan.dp.reader.engine
     * .navigation.LayoutContainer, com.ralvavan.dp.reader.engine.ITouchEventWell.GestureType,
     * com.ralvavan.dp.reader.engine.ITouchEventWell.GestureDirection)
     */
    @Override
    public void onCatchEndGesture(LayoutContainer layoutContainer, GestureType gestureType,
            GestureDirection direction) {
        
    }

    
    /**
     * @see com.ralvavan.dp.reader.engine.navigation.OnCatchEventWellListener#onCatchBeginGesture(com.ralvavan.dp.reader.engine.navigation.LayoutContainer,
     *      com.ralvavan.dp.reader.engine.ITouchEventWell.GestureType,
     *      com.ralvavan.dp.reader.engine.ITouchEventWell.GestureDirection,
     *      com.ralvavan.dp.reader.model.Constants.Point)
     */
    @Override
    public void onCatchBeginGesture(LayoutContainer layoutContainer, GestureType gestureType, GestureDirection direction, Constants.Point point) {

        // A double tap closes guided navigation if it is running. Otherwise it starts it only when
        // the tapped point lies in a reading-motion area.
        if (gestureType.equals(GestureType.DoubleTap)) {
            if (_readerView.getReadingMotionNavigator().isRunning()) {
                _readerGuidedNavigation.closeBar(_readerBarManager.getRMNavigationBar());
            } else {
                if (layoutContainer.isAvailableReadingMotion(point)) {
                    _readerGuidedNavigation.startGuidedNavigation(false, null);
                }
            }

        } else if (gestureType.equals(GestureType.Scale) || gestureType.equals(GestureType.ScrollHorizontal) || gestureType.equals(GestureType.ScrollVertical)) {
            // Scrolling or zooming hides the menu and browse bars and pauses running guided
            // navigation. The detector bar is shown only if the reader settings enable it.
            _readerBarManager.showMenuAndBrowseBar(false);

            if (_readerView.getReadingMotionNavigator().isRunning()) {
                _readerBarManager.showGuidedNavBar(false);
                _readerView.getReadingMotionNavigator().pause();

                if (_aveDocument.getReaderSettings().isRMDetectorActivated()) {
                    _readerBarManager.showDetectorGuidedNavBar(true);
                }
            }
        }

        // The mask is removed on any scale gesture, whether or not guided navigation was running.
        if (gestureType.equals(GestureType.Scale)) {
            _readerView.getCurrentLayoutContainer().removeMask();
        }

        if (gestureType.equals(GestureType.SingleTapUpConfirmed)) {
            _readerBarManager.toggleMenuBrowseBar();
            _stackBar.collapse();
        }
    }

    @Override
    public void onPageSizeChanged(boolean originalSize, Constants.Rect drawRect) {

        // Guided navigation stops when the page returns to its original size, but not while the
        // navigator is changing pages.
        if (originalSize && !_readerView.getReadingMotionNavigator().isPageChanging()) {
            _readerGuidedNavigation.stopGuidedNavigation();
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (_isReadyReader) {
            // Only the first key-down counts (repeat count 0), so holding the key does not toggle
            // the bars repeatedly.
            if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0) {
                _readerBarManager.toggleMenuBrowseBar();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onMenuAction(View view, int actionId, AveActionDescription aveActionDescription) {
        // Menu actions are ignored unless the menu bar is in the ADDED display state.
        if (_readerBarManager.getMenuBarDisplayStateType() != DisplayStateType.ADDED) {
            return;
        }

        switch (actionId) {
            // grid
            case -10:
                startMatriceActivity();
                break;

            // help
            case 3:
                showHelpPopup(view);
                break;

            // settings
            case 2:
                showSettingsPopup(view);
                break;

            case 4:
                toggleStackBar();
                break;

            case 5:
                Toast.makeText(this, "TYPE_ABIG not implemented yet", Toast.LENGTH_LONG).show();
                break;
            case 6:
                Toast.makeText(this, "TYPE_ASMALL not implemented yet", Toast.LENGTH_LONG).show();
                break;

            // close
            case 1:
                this.finishReader();
                break;

            // go to summary
            case 7:
                _readerView.goToPageInArticle(_aveDocument.getIndexForSummaryArticle(), 0);
                break;
            // previous section
            case -1:
                _readerView.goToPreviousArticle();
                break;
            // next section
            case -2:
                _readerView.goToNextArticle();
                break;
            case 10:
                // we delegate the action to the "mother view".
                // this view will propagate the grabbed actionReceived to the right rich text view.
                _readerView.getAveActionController().onAveActionHappened(view, aveActionDescription);
                break;
            case 14:
                toggleStackBar();
                break;
            default:
                break;
        }
    }

    // Close this reader with guarantee of onDestroy calling.
    private void finishReader() {
        // Same close sequence as onBackPressed(): notify, mark for process kill, then finish.
        broadcastMessage(-1, null);
        _readyToBeDestroyed = true;
        this.finish();
    }

    /**
     * Display settings popupSetting menu.
     */
    private void showSettingsPopup(View anchor) {
        _settingsPopup.show(anchor);
    }

    /**
     * Display help popup.
     */
    private void showHelpPopup(View anchor) {
        _helpPopupView.show(anchor);
    }

    /*
     * Menu button (Grid)
     */

    private void startMatriceActivity() {
        // Bars are hidden and guided navigation is stopped before the grid opens.
        _readerBarManager.hideAllBars();
        _readerBarManager.setLastBarTypeToNone();
        _readerView.getReadingMotionNavigator().stop();

        final String articleIndex = String.valueOf(_readerView.getCurrentArticleIndex());

        // The document object is handed to MatriceViewActivity through ActivityExtraReference
        // rather than the intent. The article index goes in the intent as a String.
        ActivityExtraReference.getInstance().putExtra(MatriceViewActivity.class, _aveDocument);
        Intent i = new Intent(ReaderActivity.this, MatriceViewActivity.class);
        i.putExtra("ArticleID", articleIndex);
        this.startActivityForResult(i, REQUEST_CODE_MATRICE_VIEW);
        this.overridePendingTransition(android.R.anim.fade_in, 0);
    }

    @Override
    public String getPageLabelDisplay() {
        LayoutContainer layoutContainer = _readerView.getCurrentLayoutContainer();
        String indexCurrentPage = SpreadHelper.getPageIndexForDisplay(layoutContainer.getPageModel());
        String totalPages = String.valueOf(_aveDocument.getNbrTotalPages());
        // Builds the page label, the current display index, the "of" label and the total page
        // count, joined by single spaces.
        return getResources().getString(R.string.afdpreadermodel_menubar_label_page) + " " + indexCurrentPage + " "
                + getResources().getString(R.string.afdpreadermodel_menubar_label_page_of) + " " + totalPages;
    }

    /**
     * Returns the reader view's listener, not this activity's _readerGlobalListeners.
     */
    public ReaderGlobalListener getGlobalListener() {
        return _readerView.getGlobalListener();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ralvavan.dp.reader.gui.browsebar.stackbar.StackBar.OnClickStackBarListener#onPagedItemClick(android.view.View, int, int)
     */
    @Override
    public void onPagedItemClick(View view, int indexArticle, int indexPage) {
        // Tapping the page already shown only collapses the stack bar. For any other page, the bar
        // collapses only if it is full-screen expanded, then the reader navigates.
        if (indexArticle == _readerView.getCurrentArticleIndex()
                && indexPage == _readerView.getCurrentPageIndex()) {
            _stackBar.collapse();
        } else {
            if (_stackBar.isFullScreenExpanded()) {
                _stackBar.collapse();
            }
            _readerView.goToPageInArticle(indexArticle, indexPage);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ralvavan.dp.reader.gui.menubar.MenuBar.CreateMenuItemListener#createView(int)
     */
    @Override
    public View createView(int actionId) {
        return _bookmarkController.createView(actionId);
    }

    @Override
    public void goToArticle(int index) {
        _readerView.goToPageInArticle(index, -1);
    }

    // //////////////////////////
    // Min / max bar slide
    // //////////////////////////

    public void toggleStackBar() {
        LayoutDescription currentLayoutDesc = getBestLayoutDescription();
        // Does nothing when the best layout has no stack bar.
        if (currentLayoutDesc.isStackBarEnabled()) {
            if (_stackBar.isCollapsed()) {
                boolean showOnlyFirstPageFromArticle = false;
                if (_aveDocument.getPagingMode() == 1) {
                    showOnlyFirstPageFromArticle = true;
                }
                _stackBar.setStackBarDescription(currentLayoutDesc, _aveDocument.getArticles(),
                        showOnlyFirstPageFromArticle);
                _stackBar.setPosition(_readerView.getCurrentArticleIndex(), _readerView.getCurrentPageIndex());
                // The top margin equals the menu bar height, so the expanded stack bar opens below
                // the menu bar.
                _stackBar.setTopMargin(_readerBarManager.getHeightMenuBar());
                _stackBar.expand();
            } else {
                _stackBar.collapse();
            }
        }
    }

    
    /**
     * @see com.ralvavan.utils.DialogUtils.SimpleQuestionListener#dialogCancelled(java.lang.Object)
     */
    @Override
    public void dialogCancelled(Object tag) {
        if (tag.equals(ACTION_DIALOG_ERROR)) {
            this.finish();
        }
    }

    
    /**
     * @see com.ralvavan.utils.DialogUtils.SimpleQuestionListener#dialogResponse(boolean,
     *      java.lang.Object)
     */
    @Override
    public void dialogResponse(boolean retry, Object tag) {
        if (tag.equals(ACTION_DIALOG_ERROR)) {
            this.finish();
        }
    }
}
