/*
 * Applies one shared set of WebView settings: scripts, DOM and database storage, file access,
 * wide-viewport fitting, and media playback without a user gesture.
 */
package com.ralvavan.dp.reader.layoutelements.webview;

import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Settings every reader web view shares.
 */
public class WebViewConfiguration {

	@SuppressWarnings("deprecation")
	public static void applyHTML5Configuration(WebView webView) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setMediaPlaybackRequiresUserGesture(false);
	}
}
