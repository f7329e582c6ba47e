/*
 * Shows a layout element's HTML text in a web view that exists only between onStart and onUnload.
 * onPreload marks the content as loaded at once. onStart inflates and wires a fresh WebViewTouch,
 * applies the description's gesture and background settings, and loads the page. Before loading,
 * it fills the page's viewport and body-style placeholders with a size derived from the element
 * bounds, the element scale and the parent's screen-fit scale. onUnload stops, detaches and
 * destroys the view, and touches on the page reach _eventWell through the web view.
 */
package com.ralvavan.dp.reader.layoutelements.text;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.R;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.webview.WebViewConfiguration;
import com.ralvavan.dp.reader.layoutelements.webview.WebViewTouch;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.layoutelements.LETextDescription;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.StringUtils;

@SuppressLint("NewApi")
public class LEText extends LayoutElement<LETextDescription>{

    
    
    protected boolean _isPaused = false;
    private WebViewTouch _webView = null;
    
    // event
    protected LETextEventWellListener _eventWell = new LETextEventWellListener(this);
    
    
    /**
     * Holds the parent container's screen-fit scale from the last loadFromDescription; it stays
     * 1.0 when there is no parent container.
     */
    private double _scaleRef = 1.0;
    protected Handler _handler = SafeHandler.getInstance().createHandler();
    
    /**********************
     * Constructor/Init
     **********************/
    
    public LEText(Context context) {
        super(context);
        
        buildUI();
    }
    
    public void buildUI() {
        setBackgroundColor(Color.TRANSPARENT);
        
    }
    
    
    /**
     * The web view is recreated on every onStart because onUnload destroys it. Touches reach
     * _eventWell through the web view's event well reference.
     */
    public void createWebView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent leaves the view without layout params from the XML root, so
        // match-parent params are set explicitly on the next line.
        _webView = (WebViewTouch)inflater.inflate(R.layout.afdpreaderengine_webview, null);
        _webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Gives the web view this element's event well, so gestures on the page are passed to
        // LETextEventWellListener.
        _webView.setLayoutElementEventWellRef(_eventWell);
        
        WebViewConfiguration.applyHTML5Configuration(_webView);
        _webView.getSettings().setSupportZoom(false);                               // disable zoom
        _webView.setWebViewClient(new WebViewClient(){

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling rather than proceeding means content with a certificate error is not
                // loaded.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The web view is shown once a page has finished loading.
                _webView.setVisibility(View.VISIBLE);
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
            
        });
        _webView.setWebChromeClient(new WebChromeClient());
        
        _webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // use software rendering for the webview layer
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            _webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        
        addView(_webView);
    }
    
    /**********************
     * LayoutElement Override
     **********************/
    
    @Override
    public LayoutElementEventWellListener<?> getEventWellListener() {
        return null;
    }
    
    /**********************
     * LifeCycle Method Override
     **********************/
    
    @Override
    public void onPreload() {
        // Preload fetches no content, so the element reports Loaded straight away; the HTML is
        // read from the description and loaded in onStart.
        setLoadContentState(Status.LoadState.Loaded);
    }
    
    @Override
    public void onLoad() {
    }
    
    /**
     * Order matters: configureFromDescription and loadFromDescription both dereference the
     * _webView that createWebView has just built.
     */
    @Override
    public void onStart() {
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
        
    /**********************
     * Methods
     **********************/
    
    protected void configureFromDescription() {
        
        // Gestures on the page follow the description's user-interaction flag.
        if (!_layoutElementDescription.isUserInteractionEnable()) {
            _webView.setGestureEnable(false);
        } else {
            _webView.setGestureEnable(true);
        }
        
        // use software rendering for the webview layer
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            _webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        
        // set the background color
        _webView.setBackgroundColor(_layoutElementDescription.getBackgroundColor());
    }
    
    protected void loadFromDescription() {
        if (_layoutElementDescription.getHTMLContentWithStyle() != null) {
            // compute the absolute size of webview
            _scaleRef = getLayoutContainerParent() != null ? getLayoutContainerParent().getScreenFitScale() : 1.0;
            int contentWidth = (int) (((_bounds.size.width / _scale) / _scaleRef));
            int contentHeight = (int) (((_bounds.size.height / _scale) / _scaleRef));
            // Get the HTML Content
            String htmlContent = _layoutElementDescription.getHTMLContentWithStyle();
            // The styled HTML carries two placeholders: the first becomes a viewport meta tag and
            // the second a body rule with the computed size and fixed margins, so the page lays
            // out at the element's unscaled size.
            htmlContent = htmlContent.replace("--afdpaddviewport--", "<meta name=\"viewport\" content=\"width=" + contentWidth + ", height=" + contentHeight + "\" />");
            htmlContent = htmlContent.replace("--afdpbodystyle--", "body {width:" + (contentWidth) + "px;height:" + (contentHeight) + "px;" + "margin-left:2px;margin-top:2px;margin-right:12px;margin-bottom:2px;}");
            // With empty or null raw content nothing is loaded; the web view is detached and the
            // element itself takes the description's background color.
            if(!StringUtils.isNullOrEmpty(_layoutElementDescription.getRawContent())) {
                _webView.loadDataWithBaseURL(null, htmlContent , "text/html", "UTF-8", null);
            } else {
                removeView(_webView);
                setBackgroundColor(_layoutElementDescription.getBackgroundColor());
            }
        }
    }
    
    /**
     * Loading is stopped before the view is detached and destroyed; any exception is printed and
     * swallowed, so onUnload does not throw from here.
     */
    protected void removeWebView() {
        try{
            if (_webView != null) {
                _webView.stopLoading();
                removeView(_webView);
                _webView.destroy();
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
     
    } 
    
    /**
     * Needs the web view created by onStart; the text is wrapped in a minimal page and loaded
     * directly.
     */
    public void displayText(String text) {
        String textHTML = "<html><head></head><body><font size='12' color='red'>" + text + "</font></body></html>";
        _webView.loadData(textHTML,"text/html",  "UTF-8");
    }
    
    @Override
    protected long onComputeMemorySize() {
        return 0;
    }
    
}
