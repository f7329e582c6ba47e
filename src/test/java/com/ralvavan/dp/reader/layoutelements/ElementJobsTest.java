/*
 * Opens the example issue in the reader's private activity through ReaderTestSupport and checks,
 * under Robolectric, how elements respond: Ken Burns images and their full-screen viewers, the
 * image collection slideshow and the result it returns, text and web view elements with their
 * links and load errors, toggle buttons, a modal document and in-page actions. Actions are given
 * to the reader's action controller by run, which sets their content id and idles the main looper
 * so their effects can be asserted at once. Full-screen and modal activities are not started by
 * the framework here: each test reads the intent its reader started and builds that activity from
 * it. After each test the readers are destroyed and settle runs before the main looper is reset.
 */
package com.ralvavan.dp.reader.layoutelements;

import static com.ralvavan.dp.reader.ReaderTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.ReaderPrivateActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.layoutelements.image.*;
import com.ralvavan.dp.reader.layoutelements.imagescollection.*;
import com.ralvavan.dp.reader.layoutelements.map.LEMap;
import com.ralvavan.dp.reader.layoutelements.popup.*;
import com.ralvavan.dp.reader.layoutelements.text.LEText;
import com.ralvavan.dp.reader.layoutelements.webview.*;
import com.ralvavan.dp.reader.model.actions.*;
import com.ralvavan.dp.reader.model.layoutelements.map.LEMapDescription;
import com.ralvavan.utils.DisplayStateType;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.util.DataSource;

/**
 * Images, rich text and web views, toggle buttons and in-page actions on the example document
 * (jobs 20-23).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land")
public class ElementJobsTest {

	/** Lets the shared loader thread end what it waits for on the main looper, which the next test resets. */
	@After
	public void destroyReaders() throws InterruptedException {
		destroyAll();
		settle();
	}

	/**
	 * Searches only the elements of the current container, so it must follow a wait for the right
	 * page.
	 */
	private static LayoutElement<?> element(ReaderView reader, String id) {
		return reader.findLayoutElementByID(id, reader.getCurrentLayoutContainer().getLayoutElements());
	}

	/** The top left pixel of the first image shown in the view. */
	private static int pixel(View view) {
		// Casts to BitmapDrawable, so the first ImageView found must hold a bitmap; its pixel at
		// (0, 0) is enough to tell which image is shown.
		return ((BitmapDrawable) find(view, ImageView.class).getDrawable()).getBitmap().getPixel(0, 0);
	}

	private static Activity build(Class<? extends Activity> type, Intent intent) {
		// setup takes the activity through create, start and resume, so its views exist when this
		// returns.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static View root(Activity activity) {
		return activity.getWindow().getDecorView();
	}

	/** A finger moving from (x0, y) to (x1, y) in 100 ms. */
	private static void drag(Activity activity, float x0, float x1, float y) {
		// Every event shares this down time; the moves are 20 ms of looper time apart, five of
		// them making up the 100 ms.
		long down = SystemClock.uptimeMillis();
		touch(activity, MotionEvent.ACTION_DOWN, down, x0, y);
		for (int i = 1; i <= 5; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			// Step i puts the finger at x0 + (x1 - x0) * i / 5: from 300 to 100 this gives 260,
			// 220, 180, 140 and 100.
			touch(activity, MotionEvent.ACTION_MOVE, down, x0 + (x1 - x0) * i / 5, y);
		}
		touch(activity, MotionEvent.ACTION_UP, down, x1, y);
		// Runs whatever the up event posted, such as a fling or a settling animation.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void run(ReaderView reader, AveActionDescription action, String contentId) {
		// Changes the action object that is passed in; a null id clears any target set before.
		action.setContentId(contentId);
		reader.getAveActionController().onAveActionHappened(null, action);
		// Idling runs the work the action posted to the main thread before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void imagesAnimateAndOpenFullScreen() throws Exception {
		ReaderPrivateActivity activity = open(intent(EXAMPLE, "k", "issue-001")).get();
		ReaderView reader = readerView(activity);
		assertTrue(((LEImage) element(reader, "cover")).getKenBurnsImageView().isAnimationRunning());

		// full screen: a double tap zooms in, a drag pans
		doubleTapPage(activity, 512, 300);
		// The double tap on the cover started the full-screen image; that activity is built here
		// from the started intent.
		Activity full = build(LEImageFullScreenActivity.class, shadowOf(activity).getNextStartedActivity());
		PanZoomImageViewEventWell image = find(root(full), PanZoomImageViewEventWell.class);
		doubleTapPage(full, 300, 300);
		assertTrue(image.isZoomed());
		float[] zoomed = new float[9], panned = new float[9];
		image.getImageMatrix().getValues(zoomed);
		drag(full, 300, 100, 300);
		image.getImageMatrix().getValues(panned);
		// Dragging from x=300 to x=100 pans the zoomed image by 200 px, so its X translation drops
		// by 200, within 1 px.
		assertEquals(zoomed[Matrix.MTRANS_X] - 200, panned[Matrix.MTRANS_X], 1);

		// the slideshow full screen: a fling shows the next photo, which the page then shows
		reader.goToPageInArticle(1, 0);
		waitForPage(activity, 1, 0);
		settle();
		LEImagesCollection gallery = (LEImagesCollection) element(reader, "gallery");
		// This double tap on the page starts the slideshow for a result, read back just below.
		doubleTapPage(activity, 816, 172);
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		Activity slideshow = build(LEImagesCollectionFullScreenActivity.class, started.intent);
		drag(slideshow, 700, 300, 300);
		// A 400 px leftward drag moves the slideshow to its next photo, recognised by its first
		// pixel.
		assertEquals(0xff9bbb59, pixel(root(slideshow)));
		slideshow.onBackPressed();
		// The slideshow's result intent is passed to the issue with receiveResult; the gallery
		// must then be at index 1 and show the same pixel as the slideshow.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(slideshow).getResultIntent());
		waitFor(() -> gallery.getCurrentIndex() == 1 && pixel(gallery) == 0xff9bbb59);
	}

	@Test
	public void richTextWebViewAndLinks() throws Exception {
		ActivityController<ReaderPrivateActivity> controller = open(intent(EXAMPLE, "k", "issue-001"));
		ReaderPrivateActivity activity = controller.get();
		// the next page's web view is preloaded but not created yet
		controller.pause().resume();

		// a link out of the app asks first
		tapPage(activity, 160, 720);
		// The tap opens a confirmation dialog, and only its positive button lets the browser
		// intent start.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://www.example.com/", browser.getDataString());

		ReaderView reader = readerView(activity);
		reader.goToPageInArticle(0, 1);
		waitForPage(activity, 0, 1);
		settle();
		WebView text = find(element(reader, "aroundTitle"), WebView.class);
		// The rich text reaches its web view as data with a base URL, not as a loaded file.
		assertTrue(shadowOf(text).getLastLoadDataWithBaseURL().data.contains("Around the issue"));
		WebView site = find(element(reader, "site"), WebView.class);
		// The web element loads index.html from the issue's web folder through a file URL.
		assertEquals("file://" + EXAMPLE + "/web/index.html", shadowOf(site).getLastLoadedUrl());
		WebViewClient client = shadowOf(site).getWebViewClient();
		// onPageFinished is called by hand so the element reacts as to a finished load, after
		// which it is visible.
		client.onPageFinished(site, shadowOf(site).getLastLoadedUrl());
		assertEquals(View.VISIBLE, site.getVisibility());
		// a link of the page opens in the element, without the page's bridge to the reader; a web action inside the app opens full screen
		assertNotNull(shadowOf(site).getJavascriptInterface("Android"));
		// A link followed inside the element replaces the loaded URL and takes away the interface
		// named Android.
		client.shouldOverrideUrlLoading(site, "https://www.example.com/");
		assertEquals("https://www.example.com/", shadowOf(site).getLastLoadedUrl());
		assertNull(shadowOf(site).getJavascriptInterface("Android"));
		AveActionGoToWeb inApp = new AveActionGoToWeb();
		inApp.setUrl("https://www.example.com/app");
		run(reader, inApp, null);
		Activity full = build(LEWebViewFullScreenActivity.class, shadowOf(activity).getNextStartedActivity());
		assertEquals("https://www.example.com/app", shadowOf(find(root(full), WebView.class)).getLastLoadedUrl());

		// a page that fails shows the element's image, also when it fails again once the page is shown again
		client.onReceivedError(site, -2, "offline", "https://www.example.com/");
		// Leaving the page and coming back gives site a new web view, so the error path runs a
		// second time on a fresh view.
		reader.goToPageInArticle(1, 0);
		waitForPage(activity, 1, 0);
		reader.goToPageInArticle(0, 1);
		waitForPage(activity, 0, 1);
		settle();
		WebView again = find(element(reader, "site"), WebView.class);
		shadowOf(again).getWebViewClient().onReceivedError(again, -2, "offline", "https://www.example.com/");
		// The failed web view is detached, and the element is left with a single child.
		assertNull(again.getParent());
		assertEquals(1, ((LEWebView) element(reader, "site")).getChildCount());
	}

	@Test
	public void toggleButtonSelectsOneOfItsChannelAndRunsItsActions() throws Exception {
		ReaderPrivateActivity activity = open(intent(EXAMPLE, "k", "issue-001")).get();
		ReaderView reader = readerView(activity);
		LayoutElement<?> toFeature = element(reader, "toFeature");
		LayoutElement<?> showNote = element(reader, "showNote");

		// This tap falls on showNote: its image changes and its popup shows.
		tapPage(activity, 608, 720);
		assertEquals(0xff007e3a, pixel(showNote));
		// the tap that ran the actions leaves the bars hidden
		assertEquals(DisplayStateType.REMOVED, activity.getReaderBarManager().getMenuBarDisplayStateType());
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// Dismissed so the popup cannot take the next tap.
		popup.dismiss();

		// This tap falls on toFeature, of the same channel: showNote's image changes back as
		// toFeature's changes, so one button of the channel is selected at a time.
		tapPage(activity, 384, 720);
		assertEquals(0xff585858, pixel(showNote));
		assertEquals(0xffbf7e00, pixel(toFeature));
		// its action goes to the anchor of the feature
		waitForPage(activity, 1, 0);
	}

	@Test
	public void modalDocumentOpensOverTheIssueAndBackReturnsToIt() throws Exception {
		ReaderPrivateActivity issue = open(intent(EXAMPLE, "k", "issue-001")).get();
		ReaderView reader = readerView(issue);
		// Moves off the first page so the return can be checked against page (0, 1).
		reader.goToPageInArticle(0, 1);
		waitForPage(issue, 0, 1);
		AveActionReadModalAVE modal = new AveActionReadModalAVE();
		modal.setDocumentPath(EXAMPLE);
		run(reader, modal, null);
		Intent document = shadowOf(issue).getNextStartedActivity();
		assertEquals(EXAMPLE, document.getStringExtra(ReaderActivity.EXTRA_DOCUMENT_PATH));
		// Resolved through the package manager, so the launch mode and class come from the
		// manifest entry for this intent.
		ActivityInfo info = issue.getPackageManager().resolveActivity(document, 0).activityInfo;
		// a new reader, not the issue's, gets the document
		assertEquals(ActivityInfo.LAUNCH_MULTIPLE, info.launchMode);
		// The modal reader is built from the resolved class name with the started intent.
		ActivityController<? extends Activity> over = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), document).setup();
		ReaderActivity modalReader = (ReaderActivity) over.get();
		// Its reader view may not exist yet when setup returns, so this waits until it exists and
		// is loaded.
		waitFor(() -> readerView(modalReader) != null && isLoaded(readerView(modalReader)));
		modalReader.onBackPressed();
		assertTrue(modalReader.isFinishing());
		over.pause().stop().destroy();
		// Closing the modal must broadcast nothing and must not kill the process, and the issue
		// stays open on page (0, 1).
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		assertFalse(issue.isFinishing());
		waitForPage(issue, 0, 1);
		issue.onBackPressed();
		// Back on the issue itself sends the first broadcast, with notificationId -1 rather than
		// the default 0 given to getIntExtra.
		assertEquals(-1, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getIntExtra("notificationId", 0));
	}

	@Test
	public void inPageActionsReachTheirTargets() throws Exception {
		// Gives the shadow media player a video 60000 ms long with no preparation delay, so the
		// player can prepare and seek in it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(EXAMPLE + "/media/video.mp4"), new ShadowMediaPlayer.MediaInfo(60000, 0));
		ReaderPrivateActivity activity = open(intent(EXAMPLE, "k", "issue-001")).get();
		ReaderView reader = readerView(activity);
		LEImage cover = (LEImage) element(reader, "cover");
		// The loaded cover reports memory in use above 0.
		assertTrue(((LayoutElement<?>) cover).onComputeMemorySize() > 0);
		run(reader, new AveActionStopAnimation(), "cover");
		assertFalse(cover.getKenBurnsImageView().isAnimationRunning());
		run(reader, new AveActionStartAnimation(), "cover");
		assertTrue(cover.getKenBurnsImageView().isAnimationRunning());

		AveActionHideElement hide = new AveActionHideElement();
		hide.setGroupID("buttons");
		// Hiding by group id reaches the elements of the group buttons, toWeb among them.
		hide.setHidden(AveActionHideElement.HIDDEN_STATE_HIDDEN);
		run(reader, hide, null);
		assertEquals(View.INVISIBLE, element(reader, "toWeb").getVisibility());
		// The toggled state flips the current one, so running the same action again shows toWeb.
		hide.setHidden(AveActionHideElement.HIDDEN_STATE_TOGGLED);
		run(reader, hide, null);
		assertEquals(View.VISIBLE, element(reader, "toWeb").getVisibility());

		AveActionShowPopup popup = (AveActionShowPopup) element(reader, "showNote").getLayoutElementDescription()
				.getAveActions(AveActionDescription.TriggerType.Click).get(0);
		// showNote's own popup action, run with type 1 for a popup activity and then type 2 for a
		// full-screen one.
		popup.setPopupType(1);
		run(reader, popup, null);
		assertEquals(LEPopupActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		popup.setPopupType(2);
		run(reader, popup, null);
		Activity shown = build(LEPopupFullScreenActivity.class, shadowOf(activity).getNextStartedActivity());
		// The full-screen popup's text is laid out at the screen's width of 1024.
		assertEquals(1024, find(root(shown), LEText.class).getLayoutParams().width);

		AveActionSendMail mail = new AveActionSendMail();
		mail.setTo("editor@example.com");
		run(reader, mail, null);
		// The mail intent goes out inside a chooser; the wrapped intent comes from EXTRA_INTENT
		// and the scheme-specific part of its data is the address.
		Intent chosen = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("editor@example.com", chosen.getData().getSchemeSpecificPart());
		AveActionBroadcastNotification notification = new AveActionBroadcastNotification();
		notification.setNotificationId("quiz");
		run(reader, notification, null);
		assertEquals("quiz", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0)
				.getStringExtra("notificationId"));

		AveActionGoToArticle goToArticle = new AveActionGoToArticle();
		goToArticle.setArticleIndex(0);
		goToArticle.setPageIndex(1);
		run(reader, goToArticle, null);
		waitForPage(activity, 0, 1);
		settle();
		// the cover, off the page, loses its bitmap to the cache: a pause cuts its reload, the next load reloads it
		cover.onEntryRemoved(true, "cover", null, null);
		cover.onLoad();
		cover.onPause();
		cover.onLoad();
		// Polled until the cover's bitmap is back after the second load.
		waitFor(() -> ((BitmapDrawable) cover.getKenBurnsImageView().getDrawable()).getBitmap() != null);
		AveActionMapGoToLocation location = new AveActionMapGoToLocation();
		location.setLatitude(48.85);
		location.setMapType(LEMapDescription.LEMapType.SATELLITE);
		run(reader, location, "campus");
		// Only the latitude was set, and the map's camera must have moved to it.
		assertEquals(48.85, ((LEMap) element(reader, "campus")).getCameraPosition().getLat(), 1e-9);
		AveActionMediaGoTo goTo = new AveActionMediaGoTo();
		goTo.setTargetPosition(1500);
		run(reader, goTo, "jingle");
		// The seek target, in ms, is read back from the media element.
		assertEquals(1500, ((LayoutElementMedia<?>) element(reader, "jingle")).getMediaCurrentPosition());
		// the page's game, called on the web view's own thread, starts the video at its time
		Throwable[] thrown = { null };
		LEWebView site = (LEWebView) element(reader, "site");
		// forwardActionToReader takes the action as XML; here it is called from a plain thread
		// rather than the main one.
		Thread game = new Thread(() -> site.forwardActionToReader(
				"<action type=\"812\" contentID=\"clip\"><parameter name=\"timeLeft\" value=\"2000\"/></action>"));
		// An exception on that thread would not reach the test, so it is kept and asserted null
		// after the join.
		game.setUncaughtExceptionHandler((thread, e) -> thrown[0] = e);
		game.start();
		game.join();
		// Runs the work the call posted to the main thread, after which the clip is at 2000 ms.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(thrown[0]);
		assertEquals(2000, ((LayoutElementMedia<?>) element(reader, "clip")).getMediaCurrentPosition());

		reader.goToPageInArticle(1, 0);
		waitForPage(activity, 1, 0);
		settle();
		AveActionChangeContentIndex index = new AveActionChangeContentIndex();
		index.setIndex(1);
		// On page (1, 0) the gallery is moved to index 1 by id.
		run(reader, index, "gallery");
		assertEquals(1, ((LEImagesCollection) element(reader, "gallery")).getCurrentIndex());
	}
}
