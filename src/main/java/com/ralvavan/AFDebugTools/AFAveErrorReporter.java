/*
 * Installs itself as the process's default uncaught-exception handler and writes each crash to a
 * file in the app's private crash_reports directory. Each report holds the app name and version,
 * the device, the thread name and the stack trace. The crash is then passed on to the handler that
 * was in place before. At a later start, checkErrorAndSendMail joins every stored report into one
 * text, deletes the files and opens a chooser for a mail intent. That directory is the only state
 * the two paths share, so getInstance must run before a crash for a report to exist.
 */
package com.ralvavan.AFDebugTools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;

/**
 * Keeps a report of an uncaught crash in a private file and offers it by mail at the next start.
 */
public class AFAveErrorReporter implements Thread.UncaughtExceptionHandler {

	private static final String LOG_TAG = "AFAveErrorReporter";

	/**
	 * Created once; later getInstance calls return it unchanged, ignoring their arguments.
	 */
	private static AFAveErrorReporter _instance;

	private Context _context;
	private String _appName;
	private Thread.UncaughtExceptionHandler _previousHandler;

	public static synchronized AFAveErrorReporter getInstance(Context appContext, String appName) {
		if (_instance == null) {
			_instance = new AFAveErrorReporter(appContext, appName);
		}
		return _instance;
	}

	private AFAveErrorReporter(Context appContext, String appName) {
		_context = appContext;
		_appName = appName;
		// The earlier handler is saved before this one replaces it, so each crash still reaches it
		// after the report is written.
		_previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	private File getReportDir() {
		return new File(_context.getFilesDir(), "crash_reports");
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter trace = new StringWriter();
		ex.printStackTrace(new PrintWriter(trace));
		File dir = getReportDir();
		// If the directory cannot be made, the FileWriter below throws and the failure is only
		// logged.
		dir.mkdirs();
		try (FileWriter out = new FileWriter(new File(dir, "crash_" + System.currentTimeMillis() + ".txt"))) {
			String version = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0).versionName;
			out.write(_appName + " " + version + "\nDevice: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android "
					+ Build.VERSION.RELEASE + "\nThread: " + thread.getName() + "\n\n" + trace);
		} catch (Exception e) {
			Log.e(LOG_TAG, "can't write the crash report", e);
		}
		// Runs after the try block has closed the file, so the report is on disk before the
		// earlier handler gets the crash.
		if (_previousHandler != null) {
			_previousHandler.uncaughtException(thread, ex);
		}
	}

	/**
	 * Offers the reports of earlier crashes by mail, then deletes them.
	 */
	public void checkErrorAndSendMail(Activity activity) {
		File[] reports = getReportDir().listFiles();
		// listFiles gives null when the directory does not exist, which is the case until a first
		// crash is recorded.
		if (reports == null || reports.length == 0) {
			return;
		}
		StringBuilder text = new StringBuilder();
		for (File report : reports) {
			try {
				text.append(new String(Files.readAllBytes(report.toPath()), "UTF-8")).append("\n\n");
			} catch (Exception e) {
				Log.e(LOG_TAG, "can't read " + report, e);
			}
			// Deleted even when reading failed, so an unreadable report is dropped rather than
			// offered again at each start.
			report.delete();
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("message/rfc822");
		send.putExtra(Intent.EXTRA_SUBJECT, _appName + " crash report");
		send.putExtra(Intent.EXTRA_TEXT, text.toString());
		// The reports are already deleted when the chooser opens, so they are gone even if no mail
		// is sent.
		activity.startActivity(Intent.createChooser(send, _appName + " crash report"));
	}
}
