/*
 * Five-button bar that starts guided reading. The buttons are first, previous, next, resume and
 * close, in that order, and each forwards to the listener. Presses made before a listener is set
 * do nothing.
 */
package com.ralvavan.dp.reader.gui.guidednavbar;

import android.content.Context;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.gui.ReaderBar;

/**
 * Shown when a reading zone was found under a tap, or when guided reading was paused: starts or resumes
 * guided reading.
 */
public class RMDetectorBar extends ReaderBar {

	public interface OnRMDetectorBarListener {
		void goToPreviousRM(Object sender);

		void goToNextRM(Object sender);

		void goToFirstRM(Object sender);

		void goToInitialRM();

		void closeBar(Object sender);
	}

	private OnRMDetectorBarListener _listener;

	public RMDetectorBar(Context context) {
		super(context);
		// Every sender argument is this bar, so a listener shared with other bars can tell which
		// bar was used.
		addButton(context.getString(R.string.afdpreader_rm_first), v -> {
			if (_listener != null) _listener.goToFirstRM(this);
		});
		addButton(context.getString(R.string.afdpreader_rm_previous), v -> {
			if (_listener != null) _listener.goToPreviousRM(this);
		});
		addButton(context.getString(R.string.afdpreader_rm_next), v -> {
			if (_listener != null) _listener.goToNextRM(this);
		});
		addButton(context.getString(R.string.afdpreader_rm_resume), v -> {
			// Resume calls goToInitialRM, the only callback here that takes no sender.
			if (_listener != null) _listener.goToInitialRM();
		});
		addButton(context.getString(R.string.afdpreader_rm_close), v -> {
			if (_listener != null) _listener.closeBar(this);
		});
	}

	public void setOnRMDetectorBarListener(OnRMDetectorBarListener listener) {
		_listener = listener;
	}
}
