/*
 * Drives the reader activity through opening a document, refusing bad intents and closing, and
 * watches how it reports each outcome. It reports through a broadcast notification intent and,
 * when errors are displayed, through an alert dialog. assertRefused expects four things for a bad
 * intent: the notification action built on the package name, a numeric notificationId, the error
 * text as notificationParameter, and the same text in a dialog whose positive button finishes the
 * activity. A normal close reports notificationId -1. exampleWithKey writes an androidKey
 * attribute into a copied documentInfo.xml, and the key given in the intent is checked against it.
 */
package com.ralvavan.dp.reader;

import static com.ralvavan.dp.reader.ReaderTestSupport.EXAMPLE;
import static com.ralvavan.dp.reader.ReaderTestSupport.intent;
import static com.ralvavan.dp.reader.ReaderTestSupport.open;
import static com.ralvavan.dp.reader.ReaderTestSupport.readerView;
import static com.ralvavan.dp.reader.ReaderTestSupport.tap;
import static com.ralvavan.dp.reader.ReaderTestSupport.waitFor;
import static com.ralvavan.dp.reader.ReaderTestSupport.waitForPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import com.ralvavan.dp.reader.model.locations.PagePositionLocation;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.After;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Opening, refusing and closing a document (jobs 7, 8, 17 location, 31).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land")
public class ReaderPrivateActivityTest {

	/**
	 * Destroys the readers started in the test and drains the page loader, so no reader outlives
	 * its test.
	 */
	@After
	public void destroyReaders() throws InterruptedException {
		ReaderTestSupport.destroyAll();
	}

	@Rule
	public TemporaryFolder _temp = new TemporaryFolder();

	/**
	 * The application whose recorded broadcasts carry the reader's notifications.
	 */
	private final Application _app = RuntimeEnvironment.getApplication();

	/** A copy of the example whose documentInfo carries the given key. */
	private String exampleWithKey(String key) throws Exception {
		// Replaces the opening tag of documentInfo.xml in the copy. If the example's file had no
		// bare "<documentInfo>" tag, the copy would carry no key at all.
		return ReaderTestSupport.copyExample(_temp.newFolder(), "documentInfo.xml", "<documentInfo>",
				"<documentInfo androidKey=\"" + key + "\">");
	}

	/**
	 * Returns the latest broadcast recorded since the last clear, or null when there is none;
	 * waitFor polls this until a notification arrives.
	 */
	private Intent lastNotification() {
		List<Intent> broadcasts = shadowOf(_app).getBroadcastIntents();
		return broadcasts.isEmpty() ? null : broadcasts.get(broadcasts.size() - 1);
	}

	private void assertRefused(Intent intent, int code, int message) throws Exception {
		// Cleared first, so that a notification left by an earlier reader cannot pass for this
		// one.
		shadowOf(_app).clearBroadcastIntents();
		// Uses start rather than open, because open waits for a loaded page, which a refused
		// document never reaches, and would fail its assertion.
		ReaderPrivateActivity activity = ReaderTestSupport.start(intent).get();
		waitFor(() -> lastNotification() != null);
		Intent notification = lastNotification();
		assertEquals(_app.getPackageName() + ".intent.action.notification", notification.getAction());
		assertEquals("readerNotification", notification.getStringExtra("notificationType"));
		// The default of 0 makes a missing extra fail this check for every nonzero code.
		assertEquals(code, notification.getIntExtra("notificationId", 0));
		assertEquals(activity.getString(message), notification.getStringExtra("notificationParameter"));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(activity.getString(message), shadowOf(dialog).getMessage().toString());
		// Confirming the dialog is what this test waits on before the activity finishes.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(activity::isFinishing);
	}

	@Test
	public void opensTheExampleAtItsFirstPage() throws Exception {
		// The key " key-1 ", with spaces and in lower case, still opens a copy keyed "Key-1".
		ReaderPrivateActivity activity = open(intent(exampleWithKey("Key-1"), " key-1 ", "issue-001")).get();
		assertEquals(0, readerView(activity).getCurrentArticleIndex());
		assertEquals(0, readerView(activity).getCurrentPageIndex());
		// Indexes count from 0, while the page label counts from 1: index 0 is shown as "Page 1 of
		// 4".
		assertEquals("Page 1 of 4", activity.getPageLabelDisplay());
	}

	@Test
	@Config(qualifiers = "w768dp-h1024dp-port")
	public void turnsToTheOnlyOrientationOfTheDocumentThenGoesToTheLocation() throws Exception {
		PagePositionLocation location = new PagePositionLocation(0);
		// waitForPage below expects this location to lead to article 1, page 1.
		location.setLocation("1/1/0");
		ActivityController<ReaderPrivateActivity> controller = ReaderTestSupport.start(
				intent(EXAMPLE, "k", "issue-001").putExtra("readerLocation", location));
		waitFor(() -> controller.get().getDocumentController() != null
				&& controller.get().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		assertNull(controller.get().getReaderBarManager());

		RuntimeEnvironment.setQualifiers("w1024dp-h768dp-land");
		// The new qualifiers only reach the activity through this configuration change, which
		// passes it the application's updated configuration.
		controller.configurationChange(new Configuration(_app.getResources().getConfiguration()));
		waitFor(() -> controller.get().getReaderBarManager() != null);
		waitForPage(controller.get(), 1, 1);
	}

	@Test
	public void startsAtTheLocationOfTheIntent() throws Exception {
		PagePositionLocation location = new PagePositionLocation(0);
		location.setLocation("1/1/0");
		Intent intent = intent(EXAMPLE, "k", "issue-001").putExtra("readerLocation", location);
		// open waits for the first loaded page, and waitForPage then checks that it is the page of
		// the location.
		waitForPage(open(intent).get(), 1, 1);
	}

	@Test
	public void refusesWhatItCannotOpen() throws Exception {
		// Each case changes one input of a valid intent and expects its own code: missing path 12,
		// missing issue id 11, a path with no document 15, and a key that does not match the
		// document 13.
		assertRefused(intent(null, "k", "issue-001"), 12, R.string.afdpreader_fatal_error_missing_path);
		assertRefused(intent(EXAMPLE, "k", null), 11, R.string.afdpreader_fatal_error_missing_issue_id);
		assertRefused(intent(EXAMPLE + "/missing", "k", "issue-001"), 15,
				R.string.afdpreader_fatal_error_cant_find_document);
		assertRefused(intent(exampleWithKey("secret"), "other", "issue-001"), 13,
				R.string.afdpreader_fatal_error_invalid_hash);
	}

	@Test
	public void closesAtOnceWhenErrorsAreNotDisplayed() throws Exception {
		// Builds a document folder whose documentInfo.xml holds only an empty readers element,
		// which the reader cannot open.
		File unreadable = _temp.newFolder("broken");
		Files.writeString(new File(unreadable, "documentInfo.xml").toPath(), "<documentInfo><readers/></documentInfo>");
		// A real issue id is given, so the failure comes from the document's content and reports
		// code 14.
		ReaderPrivateActivity broken = ReaderTestSupport.start(intent(unreadable.getPath(), "k", "1")).get();
		waitFor(broken::isFinishing);
		assertEquals(14, lastNotification().getIntExtra("notificationId", 0));

		// The issue id is missing again (code 11), but with the display of loading errors turned
		// off. The activity must finish on its own, and no dialog may be shown.
		Intent intent = intent(EXAMPLE, "k", null).putExtra("ExtraOptionDisplayloadingErrors", false);
		ReaderPrivateActivity activity = ReaderTestSupport.start(intent).get();
		waitFor(activity::isFinishing);
		assertEquals(11, lastNotification().getIntExtra("notificationId", 0));
		assertNull(ShadowAlertDialog.getLatestDialog());
	}

	@Test
	public void closesFromTheMenuOrBack() throws Exception {
		// A tap on Close finishes the activity synchronously and reports notificationId -1.
		ReaderPrivateActivity activity = open(intent(EXAMPLE, "k", "issue-001")).get();
		activity.getReaderBarManager().showMenuAndBrowseBar(true);
		tap(activity.getWindow().getDecorView(), "Close");
		assertTrue(activity.isFinishing());
		assertEquals(-1, lastNotification().getIntExtra("notificationId", 0));

		// Cleared so that the -1 checked next comes from the second reader.
		shadowOf(_app).clearBroadcastIntents();
		ReaderPrivateActivity other = open(intent(EXAMPLE, "k", "issue-001")).get();
		// The back key must close the reader with the same -1 notification as the Close button.
		other.onBackPressed();
		assertTrue(other.isFinishing());
		assertEquals(-1, lastNotification().getIntExtra("notificationId", 0));
	}
}
