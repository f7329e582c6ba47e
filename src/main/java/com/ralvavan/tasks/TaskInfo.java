/*
 * A plain holder, read by TasksManagerNotifView for the ongoing notification and by
 * TasksManagerProxy for the result notification.
 */
package com.ralvavan.tasks;

import android.content.Intent;
import android.graphics.Bitmap;

/**
 * Notification texts and intents of a posted task or chain, stored in the head's tag under
 * TaskInfo.class.getName(). Any of them may be null.
 */
public class TaskInfo {

	/**
	 * Used only by the result notification; the ongoing one uses the view's own icon.
	 */
	final int _smallIconRes;
	/**
	 * Takes precedence; _largeIconPath is decoded from file only when this is null.
	 */
	final Bitmap _largeIcon;
	final String _largeIconPath;
	/**
	 * The result notification opens _successIntent on success and _errorIntent on both failure and
	 * cancel.
	 */
	final Intent _progressIntent, _successIntent, _errorIntent;
	final String _progressTitle, _progressText, _successTitle, _successText, _errorTitle, _errorText, _cancelTitle, _cancelText;

	public TaskInfo(int smallIconRes, Bitmap largeIcon, String largeIconPath, Intent progressIntent, Intent successIntent, Intent errorIntent,
			String progressTitle, String progressText, String successTitle, String successText, String errorTitle, String errorText,
			String cancelTitle, String cancelText) {
		_smallIconRes = smallIconRes;
		_largeIcon = largeIcon;
		_largeIconPath = largeIconPath;
		_progressIntent = progressIntent;
		_successIntent = successIntent;
		_errorIntent = errorIntent;
		_progressTitle = progressTitle;
		_progressText = progressText;
		_successTitle = successTitle;
		_successText = successText;
		_errorTitle = errorTitle;
		_errorText = errorText;
		_cancelTitle = cancelTitle;
		_cancelText = cancelText;
	}
}
