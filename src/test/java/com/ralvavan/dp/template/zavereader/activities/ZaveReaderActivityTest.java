/*
 * Drives ZaveReaderActivity, the launcher, against a local ContentServer whose catalogue, package
 * bytes, hold latch and download counter each test adjusts. The tests cover a first start that
 * downloads with a progress label, a cancel button and an ongoing notification, then opens the
 * reader. They also cover later starts that reuse the data on the device online or offline, the
 * new-version question, cancelling, error dialogs, and launchers that are destroyed or recreated
 * while a download or install runs. Each outcome is read from the intent the launcher starts and
 * from the preferences and files it leaves. Every wait polls the main looper through waitFor,
 * because the download and the install run off the main thread.
 */
package com.ralvavan.dp.template.zavereader.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.ContentServer;
import com.ralvavan.dp.template.zavereader.ZaveReaderConstants;
import com.ralvavan.tasks.Task;
import com.ralvavan.tasks.TasksManagerProxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/** The launcher's jobs, against the content server stand-in */
@RunWith(RobolectricTestRunner.class)
public class ZaveReaderActivityTest {

	/**
	 * A fresh server for each test, stopped in tearDown.
	 */
	private ContentServer _server;

	@Before
	public void setUp() throws Exception {
		_server = new ContentServer();
		// External storage reads as mounted before any launcher starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Points ConnectionHelper's preferences at this test's server; commit writes
		// synchronously, so the URL is in place before the activity reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("ConnectionHelper", Context.MODE_PRIVATE).edit()
				.putString(ConnectionHelper.KEY_SERVER_URL, _server.url()).commit();
	}

	@After
	public void tearDown() {
		_server.stop();
	}

	@Test
	public void firstStartDownloadsWithProgressAndOpensTheReader() throws Exception {
		// The test counts this latch down only after checking the in-progress screen and the
		// notification.
		_server.hold = new CountDownLatch(1);
		ZaveReaderActivity launcher = Robolectric.setupActivity(ZaveReaderActivity.class);
		waitFor(() -> cancelButton(launcher).getVisibility() == View.VISIBLE);
		assertTrue(label(launcher).getText().toString().startsWith("Downloading"));
		assertEquals(1, ongoingNotifications(launcher));
		_server.hold.countDown();
		// readerIntent waits for the launcher to finish and returns the activity it started.
		Intent reader = readerIntent(launcher);
		assertEquals(ZaveReaderConstants.PATH_AVE, reader.getStringExtra("ExtraDocumentPath"));
		assertEquals(ContentServer.KEY, reader.getStringExtra("ExtraAndroidHash"));
		assertEquals("1", reader.getStringExtra("ExtraIssueID"));
		assertTrue(new File(ZaveReaderConstants.PATH_AVE, "documentInfo.xml").exists());
	}

	@Test
	public void laterStartOpensTheDataOnTheDeviceOnlineOrOffline() throws Exception {
		// The first start downloads and the second reuses the data on the device. After the server
		// stops, the third still opens it with the same key, and the count of 1 shows that only
		// the first start downloaded.
		readerIntent(Robolectric.setupActivity(ZaveReaderActivity.class));
		readerIntent(Robolectric.setupActivity(ZaveReaderActivity.class));
		_server.stop();
		Intent offline = readerIntent(Robolectric.setupActivity(ZaveReaderActivity.class));
		assertEquals(ContentServer.KEY, offline.getStringExtra("ExtraAndroidHash"));
		assertEquals(1, _server.downloads.get());
	}

	@Test
	public void newVersionNoOpensTheDataOnTheDeviceYesDownloadsIt() throws Exception {
		readerIntent(Robolectric.setupActivity(ZaveReaderActivity.class));
		// Mapping issue 1 to a new key makes the next start ask about a new version.
		_server.catalogue.put("1", "issue-001-v2");
		ZaveReaderActivity launcher = Robolectric.setupActivity(ZaveReaderActivity.class);
		// No keeps the data on the device: the hash is unchanged and there is still one download.
		dialog("A new version is available. Download it?").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(ContentServer.KEY, readerIntent(launcher).getStringExtra("ExtraAndroidHash"));
		assertEquals(1, _server.downloads.get());

		launcher = Robolectric.setupActivity(ZaveReaderActivity.class);
		// Yes downloads the new version: the reader gets the new hash and the download count rises
		// to 2.
		dialog("A new version is available. Download it?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("issue-001-v2", readerIntent(launcher).getStringExtra("ExtraAndroidHash"));
		assertEquals(2, _server.downloads.get());
	}

	@Test
	public void cancelStopsTheDownloadAndEnds() throws Exception {
		_server.hold = new CountDownLatch(1);
		ZaveReaderActivity launcher = Robolectric.setupActivity(ZaveReaderActivity.class);
		waitFor(() -> cancelButton(launcher).getVisibility() == View.VISIBLE);
		cancelButton(launcher).performClick();
		// Confirming the cancel must end the launcher before the server is released; afterwards no
		// notification stays ongoing, no reader starts, and the data folder does not exist.
		dialog("Cancel the download?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(launcher::isFinishing);
		_server.hold.countDown();
		waitFor(() -> ongoingNotifications(launcher) == 0);
		assertNull(shadowOf(launcher).getNextStartedActivity());
		assertFalse(new File(ZaveReaderConstants.PATH_AVE).exists());
	}

	@Test
	public void unknownIssueShowsTheServerMessageAndEnds() throws Exception {
		// With an empty catalogue the server rejects issue 1, and its message is shown as the
		// error.
		_server.catalogue.clear();
		failsWith("Unknown issue 1");
	}

	@Test
	public void serverDownWithNothingOnTheDeviceShowsTheErrorAndEnds() throws Exception {
		_server.stop();
		failsWith("The content server cannot be reached");
	}

	@Test
	public void brokenPackageShowsTheErrorAndEnds() throws Exception {
		// Half of the package bytes cannot be installed; null accepts whatever error message is
		// shown.
		_server.zave = Arrays.copyOf(_server.zave, _server.zave.length / 2);
		failsWith(null);
	}

	@Test
	public void aNewLauncherAttachesToTheRunningDownload() throws Exception {
		_server.hold = new CountDownLatch(1);
		// Built through a controller so the test can destroy this launcher while its download is
		// still running.
		ActivityController<ZaveReaderActivity> first = Robolectric.buildActivity(ZaveReaderActivity.class).setup();
		waitFor(() -> cancelButton(first.get()).getVisibility() == View.VISIBLE);
		first.pause().stop().destroy();
		// The second launcher picks up the running download: it shows the label and opens the
		// reader, while the server counts one download.
		ZaveReaderActivity second = Robolectric.setupActivity(ZaveReaderActivity.class);
		_server.hold.countDown();
		assertEquals(ContentServer.KEY, readerIntent(second).getStringExtra("ExtraAndroidHash"));
		assertEquals(View.VISIBLE, label(second).getVisibility());
		assertEquals(1, _server.downloads.get());
	}

	@Test
	public void aLauncherRecreatedDuringTheDownloadStartsTheReaderOnce() throws Exception {
		_server.hold = new CountDownLatch(1);
		ActivityController<ZaveReaderActivity> launcher = Robolectric.buildActivity(ZaveReaderActivity.class).setup();
		waitFor(() -> cancelButton(launcher.get()).getVisibility() == View.VISIBLE);
		// Recreating mid-download must not start the reader twice: after the first started intent
		// there is none left.
		launcher.recreate();
		_server.hold.countDown();
		readerIntent(launcher.get());
		assertNull(shadowOf(launcher.get()).getNextStartedActivity());
	}

	@Test
	public void aNewLauncherAttachesToTheRunningInstall() throws Exception {
		// the package is on the device, and a task ahead of its install keeps the install waiting
		Files.write(new File(ZaveReaderConstants.PATH_ZIP_AVE).toPath(), _server.zave);
		CountDownLatch hold = new CountDownLatch(1);
		TasksManagerProxy.getInstance(RuntimeEnvironment.getApplication()).postSerial(new Task<Void, Void, Void>() {
			@Override
			protected Void doInBackground() throws Exception {
				hold.await();
				return null;
			}
		});
		// Preferences in which UNZIP_ID records the id of the posted install.
		SharedPreferences tasks = RuntimeEnvironment.getApplication().getSharedPreferences("DLManager", Context.MODE_PRIVATE);
		ActivityController<ZaveReaderActivity> first = Robolectric.buildActivity(ZaveReaderActivity.class).setup();
		waitFor(() -> tasks.contains("UNZIP_ID"));
		String install = tasks.getString("UNZIP_ID", null);
		first.pause().stop().destroy();
		ZaveReaderActivity second = Robolectric.setupActivity(ZaveReaderActivity.class);
		// the new launcher follows that install: it posts no other one while it waits
		for (int i = 0; i < 100; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		assertEquals(install, tasks.getString("UNZIP_ID", null));
		hold.countDown();
		assertEquals(ContentServer.KEY, readerIntent(second).getStringExtra("ExtraAndroidHash"));
		assertTrue(new File(ZaveReaderConstants.PATH_AVE, "documentInfo.xml").exists());
		// Nothing was downloaded, since the package was already on the device.
		assertEquals(0, _server.downloads.get());
	}

	/** Shows the error dialog (with message, if given), answers OK and checks that the launcher ends */
	private void failsWith(String message) throws Exception {
		ZaveReaderActivity launcher = Robolectric.setupActivity(ZaveReaderActivity.class);
		// The error dialog offers a positive button, and answering it must end the launcher
		// without starting another activity.
		dialog(message).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(launcher::isFinishing);
		assertNull(shadowOf(launcher).getNextStartedActivity());
	}

	private static Intent readerIntent(ZaveReaderActivity launcher) throws Exception {
		waitFor(launcher::isFinishing);
		Intent reader = shadowOf(launcher).getNextStartedActivity();
		assertEquals("com.ralvavan.dp.reader.ReaderPrivateActivity", reader.getComponent().getClassName());
		return reader;
	}

	private static AlertDialog dialog(String message) throws Exception {
		waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// A null message matches any showing dialog; otherwise the text must equal it exactly.
			return d != null && d.isShowing() && (message == null || message.equals(shadowOf(d).getMessage().toString()));
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static long ongoingNotifications(ZaveReaderActivity launcher) {
		NotificationManager manager = (NotificationManager) launcher.getSystemService(Context.NOTIFICATION_SERVICE);
		// Counts only notifications flagged as ongoing events, so finished ones do not count.
		return shadowOf(manager).getAllNotifications().stream().filter(n -> (n.flags & Notification.FLAG_ONGOING_EVENT) != 0).count();
	}

	private static View cancelButton(ZaveReaderActivity launcher) {
		return launcher.getWindow().getDecorView().findViewWithTag("ActionDownloadCancel");
	}

	private static TextView label(ZaveReaderActivity launcher) {
		// Relies on the layout: the label is the second child of the cancel button's parent.
		return (TextView) ((ViewGroup) cancelButton(launcher).getParent()).getChildAt(1);
	}

	/**
	 * Polls up to 1000 times with 10 ms sleeps, about 10 s, idling the main looper each round, and
	 * ends by asserting the condition, so a timeout fails the test.
	 */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}
}
