/*
 * Keeps one notification under a fixed id, so each show replaces the previous one.
 * TasksManagerProxy calls show with the first live chain's TaskInfo and percent, and remove once
 * no chain is live. The static helpers are shared with the proxy's result notifications, which are
 * posted under the head's id instead.
 */
package com.ralvavan.tasks;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.uclahealthcareers.uclahealth.R;

/**
 * The ongoing notification shown while tasks are queued or running.
 */
public class TasksManagerNotifView {

	private static final int NOTIF_ID = 1;
	private static final String CHANNEL_ID = "utils_tasks";

	private final Context _context;
	private final int _smallIconRes;
	private final String _ticker, _title;
	private final Intent _contentIntent;
	private TaskInfo _lastInfo;
	/**
	 * -2 marks that nothing is shown yet, so a first show with null info and percent -1 still
	 * builds.
	 */
	private int _lastPercent = -2;

	public TasksManagerNotifView(Context context, int smallIconRes, String ticker, String title, Intent contentIntent) {
		_context = context.getApplicationContext();
		_smallIconRes = smallIconRes;
		_ticker = ticker;
		_title = title;
		_contentIntent = contentIntent;
	}

	/** Shows (or updates) the notification: the running chain's texts and its percentage, -1 if unknown. */
	void show(TaskInfo info, int percent) {
		// Skips the rebuild when neither the info object (compared by identity) nor the percent
		// changed, e.g. repeated progress events at 40.
		if (info == _lastInfo && percent == _lastPercent) {
			return;
		}
		_lastInfo = info;
		_lastPercent = percent;
		Intent intent = info != null && info._progressIntent != null ? info._progressIntent : _contentIntent;
		// A negative percent gives an indeterminate bar at 0, while 40 fills 40 of 100; a null
		// progress title falls back to the view's title.
		Notification.Builder b = builder(_context).setSmallIcon(_smallIconRes).setTicker(_ticker).setOngoing(true).setOnlyAlertOnce(true)
				.setContentTitle(info != null && info._progressTitle != null ? info._progressTitle : _title)
				.setContentText(info != null ? info._progressText : null).setProgress(100, Math.max(percent, 0), percent < 0)
				.setContentIntent(pending(_context, intent, NOTIF_ID));
		manager(_context).notify(NOTIF_ID, b.build());
	}

	void remove() {
		_lastInfo = null;
		// Clears the cache so that a later show rebuilds even with the same info and percent.
		_lastPercent = -2;
		manager(_context).cancel(NOTIF_ID);
	}

	static NotificationManager manager(Context c) {
		return (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** A builder on the tasks channel (created on API 26+). */
	@SuppressWarnings("deprecation")
	static Notification.Builder builder(Context c) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Registers the channel on every call, before the builder is created on it, since
			// builders from O onward need the channel id.
			manager(c).createNotificationChannel(new NotificationChannel(CHANNEL_ID, c.getString(R.string.utils_tasks_channel),
					NotificationManager.IMPORTANCE_LOW));
			return new Notification.Builder(c, CHANNEL_ID);
		}
		return new Notification.Builder(c);
	}

	static PendingIntent pending(Context c, Intent intent, int requestCode) {
		// FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with the same
		// request code; FLAG_IMMUTABLE is added only from M onward.
		int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
		return PendingIntent.getActivity(c, requestCode, intent, flags);
	}
}
