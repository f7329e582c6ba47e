/*
 * Starts background work that downloads a zipped document and unzips it, and records the ids of
 * those tasks so that later calls can find them. Tasks are posted to a shared TasksManagerProxy
 * whose notification view is set up once in the constructor. getZave chains an unzip task after a
 * download task, while unzipZave posts only the unzip step. Task ids are kept as strings in
 * private SharedPreferences, and isDownloading and isUnzipping read them back to look the tasks up
 * through the proxy.
 */
package com.ralvavan.dp.template.zavereader;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ralvavan.dp.template.zavereader.activities.ZaveReaderActivity;
import com.ralvavan.tasks.TaskInfo;
import com.ralvavan.tasks.TasksManagerNotifView;
import com.ralvavan.tasks.TasksManagerProxy;
import com.ralvavan.utils.web.DownloadUrlTask;
import com.ralvavan.zip.UnzipTask;
import com.uclahealthcareers.uclahealth.R;

import java.net.MalformedURLException;
import java.util.HashMap;

/**
 * Manager for downloading and unzipping ZAVE.
 * 
 */
public class ZaveDLManager {

	private static final String DOWNLOAD_ID = "DOWNLOAD_ID";
	private static final String UNZIP_ID = "UNZIP_ID";
	/**
	 * Preferences file that persists task ids across restarts of this manager.
	 */
	private static final String PREF_NAME = "DLManager";

	private static final String TAG_KEY_ISSUE_ID = "KeyIssueID";
	/**
	 * Key under which a TaskInfo is stored in a task's tag map; only tasks whose tag map holds one
	 * get notification texts and intents.
	 */
	private static final String TAG_KEY_TASK_INFO = TaskInfo.class.getName();

	private Intent _mainIntent;
	private DownloadUrlTask _downloadTask;
	private UnzipTask _unzipTask;

	private Context _context;

	private TasksManagerProxy _taskManagerProxy;

	private SharedPreferences _preferenceManager;

	public ZaveDLManager(Context context) {
		_context = context;

		// Intent for ZaveReaderActivity with CLEAR_TOP; used by the notification view and passed
		// into each TaskInfo.
		_mainIntent = new Intent(_context, ZaveReaderActivity.class);
		_mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		_taskManagerProxy = TasksManagerProxy.getInstance(_context);
		// The notification view is set on the proxy from getInstance every time a manager is
		// constructed.
		_taskManagerProxy.setNotifView(new TasksManagerNotifView(_context, android.R.drawable.stat_sys_download,
				_context.getString(R.string.afdptzr_notif_persistent_ticker), _context.getString(R.string.afdptzr_notif_persistent_title),
				_mainIntent));

		_preferenceManager = _context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

	}

	/**
	 * Create the download and unzip tasks, post them and save their ids in
	 * SharedPreferences. This SharedPreferences will be used to check
	 * if the tasks are running.
	 */
	public void getZave(String url, final String hashAndroid, final String issueID, final TasksManagerProxy.SearchTaskRequestListener searchDownloadListener) {
		try {
			// Intent opening the reader on the unzipped document for this issue; it is passed into
			// the TaskInfo in the tag.
			final Intent notifIntent = ZaveReaderApplicationUtils.getReaderIntent(_context, ZaveReaderConstants.PATH_AVE, hashAndroid, issueID);

			_downloadTask = new DownloadUrlTask(_context, url, ZaveReaderConstants.PATH_ZIP_AVE);
			_downloadTask.setTag(new HashMap<String, Object>() {
				private static final long serialVersionUID = 8011043291339396960L;

				{
					put(TAG_KEY_TASK_INFO, new TaskInfo(R.drawable.afdptzr_ic_launcher, null, null, _mainIntent, notifIntent,
							null, _context.getString(R.string.afdptzr_notif_persistent_title), _context
							.getString(R.string.afdptzr_public_app_name), _context.getString(R.string.afdptzr_public_app_name),
							_context.getString(R.string.afdptzr_notif_success_txt), _context
							.getString(R.string.afdptzr_public_app_name), _context.getString(R.string.afdptzr_notif_failed_txt),
							_context.getString(R.string.afdptzr_public_app_name), _context.getString(R.string.afdptzr_notif_failed_txt)));
					put(TAG_KEY_ISSUE_ID, issueID);
				}
			});

			// The listener receives the download task before it is linked and posted.
			searchDownloadListener.onTaskRequestReturned(_downloadTask);

			// Reads the zip written by the download task and extracts it to PATH_AVE.
			_unzipTask = new UnzipTask(_context, ZaveReaderConstants.PATH_ZIP_AVE, ZaveReaderConstants.PATH_AVE, true);
			_unzipTask.setTag(new HashMap<String, Object>() {
				private static final long serialVersionUID = -8965387981918259705L;

				{
					// This tag holds only the issue id, with no TaskInfo entry.
					put(TAG_KEY_ISSUE_ID, issueID);
				}
			});

			// Only the download task is posted; the unzip task is attached to it with linkedTo.
			_downloadTask.linkedTo(_unzipTask);

			_taskManagerProxy.postSerial(_downloadTask);

			SharedPreferences.Editor prefEdit = _preferenceManager.edit();
			// Ids are saved after posting, and commit writes them synchronously before the method
			// returns. The unzip id saved here is later read by isUnzipping.
			prefEdit.putString(DOWNLOAD_ID, String.valueOf(_downloadTask.getId()));
			prefEdit.putString(UNZIP_ID, String.valueOf(_unzipTask.getId()));
			prefEdit.commit();

		} catch (MalformedURLException e) {
			// If a MalformedURLException is thrown, the trace is printed and no ids are saved.
			e.printStackTrace();
		}
	}

	/**
	 * Create the unzip task, post it and save its id in SharedPreferences.
	 * This SharedPreferences will be used to check if the task is running.
	 */
	public void unzipZave(final String hashAndroid, final String issueID, final TasksManagerProxy.SearchTaskRequestListener searchUnzipListener) {
		final Intent notifIntent = ZaveReaderApplicationUtils.getReaderIntent(_context, ZaveReaderConstants.PATH_AVE, hashAndroid, issueID);

		// Same source and target paths as in getZave, so it expects the zip already to be at
		// PATH_ZIP_AVE.
		_unzipTask = new UnzipTask(_context, ZaveReaderConstants.PATH_ZIP_AVE, ZaveReaderConstants.PATH_AVE, true);
		_unzipTask.setTag(new HashMap<String, Object>() {
			private static final long serialVersionUID = 8011043291339396960L;

			{
				put(TAG_KEY_TASK_INFO, new TaskInfo(R.drawable.afdptzr_ic_launcher, null, null, _mainIntent, notifIntent, null,
						_context.getString(R.string.afdptzr_notif_persistent_title), _context.getString(R.string.afdptzr_public_app_name),
						_context.getString(R.string.afdptzr_public_app_name), _context.getString(R.string.afdptzr_notif_success_txt),
						_context.getString(R.string.afdptzr_public_app_name), _context.getString(R.string.afdptzr_notif_failed_txt),
						_context.getString(R.string.afdptzr_public_app_name), _context.getString(R.string.afdptzr_notif_failed_txt)));
				put(TAG_KEY_ISSUE_ID, issueID);
			}
		});

		searchUnzipListener.onTaskRequestReturned(_unzipTask);

		_taskManagerProxy.postSerial(_unzipTask);

		SharedPreferences.Editor prefEdit = _preferenceManager.edit();
		// Only UNZIP_ID is replaced; any DOWNLOAD_ID saved earlier stays in place.
		prefEdit.putString(UNZIP_ID, String.valueOf(_unzipTask.getId()));
		prefEdit.commit();
	}

	/**
	 * Retrieve the current persistent download task and check if it is running.
	 */
	public void isDownloading(TasksManagerProxy.SearchTaskRequestListener searchTaskRequestListener) {
		// The empty default means no id was ever saved; the listener then gets null at once
		// instead of a lookup.
		String downloadTaskID = _preferenceManager.getString(DOWNLOAD_ID, "");
		if (downloadTaskID.length() > 0) {
			// Saved values come from String.valueOf(getId()), so a stored "42" parses back to the
			// id 42.
			long downloadIDLong = Long.parseLong(downloadTaskID);
			// The result arrives through the listener rather than as a return value.
			_taskManagerProxy.find(downloadIDLong, searchTaskRequestListener);
		} else {
			searchTaskRequestListener.onTaskRequestReturned(null);
		}
	}

	/**
	 * Retrieve the current persistent unzipping task and check if it is
	 * running.
	 */
	public void isUnzipping(TasksManagerProxy.SearchTaskRequestListener searchTaskRequestListener) {
		String unzipTaskID = _preferenceManager.getString(UNZIP_ID, "");
		// Same scheme as isDownloading, with the unzip id saved by getZave or unzipZave.
		if (unzipTaskID.length() > 0) {
			long unzipIDLong = Long.parseLong(unzipTaskID);
			_taskManagerProxy.find(unzipIDLong, searchTaskRequestListener);
		} else {
			searchTaskRequestListener.onTaskRequestReturned(null);
		}
	}
}
