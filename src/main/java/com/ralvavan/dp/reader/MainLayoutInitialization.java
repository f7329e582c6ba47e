package com.ralvavan.dp.reader;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Loading view shown while the document is checked and parsed. It gives its first real size to the reader.
 */
public class MainLayoutInitialization extends LinearLayout {

	private ReaderActivity _controller;

	public MainLayoutInitialization(Context context, ReaderActivity controller) {
		super(context);
		_controller = controller;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w > 0 && h > 0) {
			_controller.initializeScreenSize(w, h);
		}
	}
}
