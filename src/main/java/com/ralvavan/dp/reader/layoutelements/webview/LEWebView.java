/*
 * Shows a layout element's HTML, local folder or remote URL in a touch-filtering web view, and
 * falls back to an alternate image when loading fails. The reader's lifecycle drives it: onPreload
 * prepares the alternate image and reports the content as loaded, onStart builds, configures and
 * loads a fresh web view in that order, and onUnload tears it down. Pages call back through a
 * JavaScript bridge named "Android", whose start-game actions are turned into media go-to actions
 * posted on a handler. The reader calls into the page through execJS, which escapes the action
 * text before embedding it in a script URL.
 */
package com.ralvavan.dp.reader.layoutelements.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.R;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveActionMediaGoTo;
import com.ralvavan.dp.reader.model.actions.AveActionStartGame;
import com.ralvavan.dp.reader.model.layoutelements.LEWebViewDescription;
import com.ralvavan.dp.reader.parser.AVEActionsParser;
import com.ralvavan.utils.SafeHandler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class LEWebView extends LayoutElement<LEWebViewDescription> {

    private static final String LOG_TAG = "LEWebView";

    public static final String URL_VIEWER_ONLINE_PDF = "http://docs.google.com/gview?embedded=true&url=";

    protected WebViewTouch _webView;
    /**
     * Fade used to reveal the web view once a load started by loadFromDescription finishes.
     */
    private AlphaAnimation _fadeInAnimation = new AlphaAnimation(0f, 1f);
    protected LEWebViewEventWellListener _eventWell;
    private LEImage _imageView;

    /**
     * Set just before a description-driven load and cleared by onPageFinished, so only that first
     * page fades in, not later navigations.
     */
    protected boolean _isLoadManually;

    // Handler
    protected Handler _handler;

    public LEWebView(Context context) {
        super(context);
        _fadeInAnimation.setDuration(375);
        _fadeInAnimation.setInterpolator(new AccelerateInterpolator());
        _isLoadManually = false;
        _webView = null;
        _eventWell = new LEWebViewEventWellListener(this);
        _handler = SafeHandler.getInstance().createHandler();
        buildUI();
    }

    public void buildUI() {
        // The fallback image is built here but is only added to this layout by
        // showAlternativeImage.
        _imageView = new LEImage(getContext());
        _imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        _imageView.setBackgroundColor(Color.TRANSPARENT);
        _imageView.setVisibility(VISIBLE);
    }

    /**
     * Any earlier web view is detached first, so repeated starts leave only one child web view.
     */
    public void createWebView() {
        if (_webView != null) {
            removeView(_webView);
        }

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout must inflate a WebViewTouch, or this cast fails.
        _webView = (WebViewTouch) inflater.inflate(R.layout.afdpreaderengine_webview, null);
        _webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        _webView.setPadding(0, 0, 0, 0);
        _webView.setFocusable(true);

        _webView.setLayoutElementEventWellRef(_eventWell);

        _webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // Exposes forwardActionToReader to page scripts under the name "Android".
        _webView.addJavascriptInterface(this, "Android");
        WebViewConfiguration.applyHTML5Configuration(_webView);
        _webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A page from another origin than the one shown gets no bridge to the reader.
                Uri from = Uri.parse(String.valueOf(view.getUrl())), to = Uri.parse(url);
                // Only scheme and host are compared, so another path on the same host keeps the
                // bridge; once removed it is not added back for this web view.
                if (!TextUtils.equals(from.getScheme(), to.getScheme()) || !TextUtils.equals(from.getHost(), to.getHost())) {
                    view.removeJavascriptInterface("Android");
                }
                // Loading here and returning true keeps every link inside this web view.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError sslerr) {
                // Pages with invalid certificates are not loaded.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Reveals the view hidden by loadFromDescription, then clears the flag so later
                // pages do not replay the fade.
                if (_isLoadManually) {
                    _webView.setVisibility(View.VISIBLE);
                    _webView.startAnimation(_fadeInAnimation);
                    _isLoadManually = false;
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                    String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.w(LOG_TAG, "onReceivError : " + errorCode);
                // Any load error swaps the web view for the fallback image, even if alternative
                // images are disabled in the description.
                showAlternativeImage();
            }

        });

        _webView.setWebChromeClient(new WebChromeClient());

        addView(_webView);
    }

    @Override
    public void onPreload() {
        // The image is only given a description and preloaded when the description enables it.
        if (_layoutElementDescription.isAlternativeImageEnabled()) {
            _imageView.setLayoutElementDescription(_layoutElementDescription.getAlternateImageDescription());
            _imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            _imageView.preload();
        }
        setLoadContentState(Status.LoadState.Loaded);
    }

    @Override
    public void onLoad() {
    }

    @Override
    public void onStart() {
        // Must run first, since the next two calls use the new web view.
        createWebView();
        configureFromDescription();
        loadFromDescription();
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onUnload() {
        removeWebView();
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        resumeWebView();
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
        pauseWebView();
    }

    @SuppressLint("NewApi")
    public void configureFromDescription() {

        // Gestures are turned off only when interaction, scrolling and scaling are all disabled.
        if (!_layoutElementDescription.isUserInteractionEnable() && !_layoutElementDescription.canScroll()
                && !_layoutElementDescription.canScale()) {
            _webView.setGestureEnable(false);

        } else {
            _webView.setGestureEnable(true);
        }

        _webView.getSettings().setSupportZoom(_layoutElementDescription.canScale());

        // Returning true consumes the event before the web view sees it: moves are swallowed when
        // scrolling is off and multi-finger events when scaling is off.
        _webView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean isHandled = false;
                if (!_layoutElementDescription.canScroll()) {
                    isHandled |= (event.getAction() == MotionEvent.ACTION_MOVE);
                }

                if (!_layoutElementDescription.canScale()) {
                    isHandled |= (event.getPointerCount() > 1);
                }
                return isHandled;
            }
        });
        if (_layoutElementDescription.isBackgroundTransparent()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // A transparent background needs a software layer on these API levels.
                _webView.setLayerType(LAYER_TYPE_SOFTWARE, null);
            }
            _webView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @SuppressLint("NewApi")
    public void loadFromDescription() {

        FileSource fileSource = _layoutElementDescription.getFileSource();
        // May change the description's own file source, so the index.html path is kept for later
        // starts.
        addIndexDotHtmlToFileSource(fileSource);

        String url = fileSource.getAbsoluteFilePath();

        if (fileSource.getType() == Constants.FileSourceType.File || fileSource.getType() == Constants.FileSourceType.Folder) {
            url = "file://" + url;
        }

        // Remote PDFs are handed to an online viewer by prefixing their URL with
        // URL_VIEWER_ONLINE_PDF.
        if (url.endsWith(".pdf") && fileSource.getType() == Constants.FileSourceType.URL) {
            url = URL_VIEWER_ONLINE_PDF + url;
        }

        _isLoadManually = true;
        // Kept invisible until onPageFinished fades it in.
        _webView.setVisibility(View.INVISIBLE);
        _webView.loadUrl(url);
    }

    @SuppressLint("NewApi")
    protected void removeWebView() {
        try {
            if(_webView != null){
                _webView.stopLoading();
                removeView(_webView);
                _webView.destroy();
            }
        } catch (Exception ex) {

        }
    }

    private void showAlternativeImage() {
        // Detaches through the actual parent rather than assuming this layout.
        if (_webView.getParent() != null) {
            ((ViewGroup) _webView.getParent()).removeView(_webView);
        }
        // The parent check stops the image from being added twice when several errors arrive.
        if (_imageView.getParent() == null) {
            this.addView(_imageView);
        }
    }

    @SuppressLint("NewApi")
    private void pauseWebView() {
        // Strict comparison: only API levels above Honeycomb pause the web view.
        if (_webView != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            _webView.onPause();
        }
    }

    @SuppressLint("NewApi")
    private void resumeWebView() {
        if (_webView != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            _webView.onResume();
        }
    }

    @Override
    public LayoutElementEventWellListener<?> getEventWellListener() {
        return _eventWell;
    }

    /**
     * Forwards the action to the reader.
     * @param action String
     */
    @android.webkit.JavascriptInterface
    public void forwardActionToReader(String action) {
        AVEActionsParser parserAveActions = new AVEActionsParser(null);
        try {
            InputStream ips = new ByteArrayInputStream(action.getBytes());
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            try {
                // External entities are turned off where the parser allows; a parser that rejects
                // these features still parses.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception ignored) {
                // the parser does not support these features
            }
            SAXParser parser = factory.newSAXParser();
            parser.parse(ips, parserAveActions);
        } catch (Exception e) {
            // Parse errors are only logged, and any actions gathered before the error are still
            // handled below.
            e.printStackTrace();
        }
        List<AveActionDescription> aveActions = parserAveActions.getAveActions();

        for (AveActionDescription aveAction : aveActions) {
            if (aveAction != null && aveAction instanceof AveActionStartGame) {
                // Actions whose time left is zero or negative are skipped.
                if (((AveActionStartGame) aveAction).getTimeLeft() > 0) {
                    startTimer(((AveActionStartGame) aveAction).getTimeLeft(), ((AveActionStartGame) aveAction).getContentID());
                }
            }
        }
    }

    /**
     * Starts the timer and the synchronization of the video with the game at the desired time (baseTime)
     * 
     * @param baseTime The time when the movie should be launched.
     * @param contentID The video's contentID.
     */
    private void startTimer(int baseTime, String contentID) {

        AveActionMediaGoTo actionGoTo = new AveActionMediaGoTo();
        actionGoTo.setContentId(contentID); // timer aligns on the movie with the specified contentid.
        actionGoTo.setPlaying(true);
        actionGoTo.setTargetPosition(baseTime);
        // Posted rather than run directly, so the action runs on the handler's thread instead of
        // the JavaScript bridge thread.
        _handler.post(() -> performOnAveAction(actionGoTo));

    }

    /**
     * Passes an action to the page's JavaScript.
     * 
     * @param xmlAction The action in XML form
     */
    public void execJS(String xmlAction) {
        // Null becomes the text "null"; the result is passed as a quoted string to
        // afdp.callInAction in the page.
        this._webView.loadUrl("javascript:afdp.callInAction(\"" + escapeJavaScriptString(String.valueOf(xmlAction)) + "\");");
    }

    private static String escapeJavaScriptString(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // c < 128 limits this to A-Z, a-z and 0-9; accented letters are escaped too.
            if (c < 128 && Character.isLetterOrDigit(c)) {
                sb.append(c);
            } else {
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                for (int j = hex.length(); j < 4; j++) {
                    sb.append('0');
                }
                sb.append(hex);
            }
        }
        return sb.toString();
    }

    @Override
    protected long onComputeMemorySize() {
        // This element reports no memory use.
        return 0;
    }

    /**
     * Add index.html to the relative and absolute path if it is looking for a directory.
     * @param fileSource FileSource
     */
    private void addIndexDotHtmlToFileSource(FileSource fileSource) {
        // Example: absolute /data/book/pkg and relative pkg become /data/book/pkg/index.html and
        // pkg/index.html when that file exists.
        if (new File(fileSource.getAbsoluteFilePath()).isDirectory()) {
            String absolutePath = fileSource.getAbsoluteFilePath();
            String relativePath = fileSource.getRelativePath();

            // Slashes are added only for the existence check; without index.html both paths stay
            // unchanged.
            if (!absolutePath.endsWith("/")) {
                absolutePath = absolutePath + "/";
            }

            if (!relativePath.endsWith("/")) {
                relativePath = relativePath + "/";
            }

            if (new File(absolutePath + "index.html").exists()) {
                absolutePath = absolutePath + "index.html";
                relativePath = relativePath + "index.html";
                fileSource.setRelativePath(relativePath);
                fileSource.setAbsoluteFilePath(absolutePath);
            }
        }
    }
}
