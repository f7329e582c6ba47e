package com.ralvavan.dp.template.zavereader.activities;

import android.app.Activity;
import android.os.Bundle;

import com.ralvavan.dp.template.zavereader.ZaveReaderApplicationUtils;
import com.ralvavan.dp.template.zavereader.ZaveReaderController;
import com.ralvavan.dp.template.zavereader.widget.ProgressionTaskView;

/**
 * Launcher: shows the progress screen while ZaveReaderController gets the issue onto the device, then opens it in the
 * reader and finishes. A new instance (notification tap) attaches to a running download.
 */
public class ZaveReaderActivity extends Activity implements ZaveReaderController.AVEDataListener {

	private ZaveReaderController _controller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ProgressionTaskView progressionTaskView = new ProgressionTaskView(this);
		setContentView(progressionTaskView);
		_controller = new ZaveReaderController(progressionTaskView, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		_controller.bindAllResources();
		_controller.registerBroadcasts();
	}

	@Override
	protected void onPause() {
		_controller.unregisterBroadcasts();
		_controller.unbindAllResources();
		super.onPause();
	}

	@Override
	public void onCompletedAVEData(String path, String productId, String hash) {
		// a closed or closing launcher (recreated, or replaced from the notification) still hears the task it followed
		if (isFinishing() || isDestroyed()) {
			return;
		}
		startActivity(ZaveReaderApplicationUtils.getReaderIntent(this, path, hash, productId));
		finish();
	}

	@Override
	public void onFinishedWithError() {
		finish();
	}
}
