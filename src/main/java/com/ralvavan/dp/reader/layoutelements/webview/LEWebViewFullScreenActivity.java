/*
 * Opens the URL passed as an extra in a full-screen WebView, with a close button overlaid in the
 * top-right corner. Back steps through the page history before leaving, and the WebView is
 * destroyed with the activity.
 */
package com.ralvavan.dp.reader.layoutelements.webview;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.R;

/**
 * Full-screen web page of a link, with a close button; links open inside it.
 */
public class LEWebViewFullScreenActivity extends Activity {

	public static final String EXTRA_WEB_LINK = "EXTRA_WEB_LINK";

	private WebView _webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout root = new FrameLayout(this);
		_webView = new WebView(this);
		WebViewConfiguration.applyHTML5Configuration(_webView);
		// A WebViewClient keeps followed links loading in this WebView instead of handing them to
		// another app.
		_webView.setWebViewClient(new WebViewClient());
		root.addView(_webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		Button close = new Button(this);
		close.setText(R.string.afdpreaderengine_dialog_btn_close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Added after the WebView, so the FrameLayout draws the button above the page.
		root.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		setContentView(root);
		_webView.loadUrl(getIntent().getStringExtra(EXTRA_WEB_LINK));
	}

	@Override
	public void onBackPressed() {
		if (_webView.canGoBack())
			_webView.goBack();
		else
			super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed before super.onDestroy, and it is not used after that.
		_webView.destroy();
		super.onDestroy();
	}
}
