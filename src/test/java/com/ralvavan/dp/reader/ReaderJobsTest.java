/*
 * Robolectric tests of the reader's layout elements and services, at a 1024x768 landscape
 * configuration. They cover PDF rendering in tiles, the map toolbar and full-screen map, sound and
 * video through ShadowMediaPlayer, sub-layouts and their markers, and parts downloaded then
 * unzipped through the task manager. They also cover statistics read back from logged tracker hits
 * and a crash report offered by mail. Helpers poll until a page's elements are loaded, build
 * swipes and taps from motion events, and sample the colour a PDF view draws by intercepting its
 * drawBitmap calls. Tests that change static state restore it in finally, and every reader is
 * destroyed after each test.
 */
package com.ralvavan.dp.reader;

import static com.ralvavan.dp.reader.ReaderTestSupport.EXAMPLE;
import static com.ralvavan.dp.reader.ReaderTestSupport.doubleTapPage;
import static com.ralvavan.dp.reader.ReaderTestSupport.find;
import static com.ralvavan.dp.reader.ReaderTestSupport.intent;
import static com.ralvavan.dp.reader.ReaderTestSupport.open;
import static com.ralvavan.dp.reader.ReaderTestSupport.readerView;
import static com.ralvavan.dp.reader.ReaderTestSupport.settle;
import static com.ralvavan.dp.reader.ReaderTestSupport.tap;
import static com.ralvavan.dp.reader.ReaderTestSupport.tapPage;
import static com.ralvavan.dp.reader.ReaderTestSupport.touch;
import static com.ralvavan.dp.reader.ReaderTestSupport.waitFor;
import static com.ralvavan.dp.reader.ReaderTestSupport.waitForPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.layoutelements.imagescollection.LEImagesCollection;
import com.ralvavan.dp.reader.layoutelements.map.LEMap;
import com.ralvavan.dp.reader.layoutelements.map.LEMapFullScreenActivity;
import com.ralvavan.dp.reader.layoutelements.pdf.LEPDF;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.PDFTileView;
import com.ralvavan.dp.reader.layoutelements.sound.LESound;
import com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayout;
import com.ralvavan.dp.reader.layoutelements.togglebutton.LEToggleButton;
import com.ralvavan.dp.reader.layoutelements.video.LEVideo;
import com.ralvavan.dp.reader.layoutelements.video.LEVideoFullScreenActivity;
import com.ralvavan.dp.reader.model.layoutelements.map.LEMapDescription.LEMapType;
import com.ralvavan.tasks.SimpleProgress;
import com.ralvavan.tasks.TasksManagerProxy;
import com.ralvavan.utils.web.DownloadUrlTask;
import com.ralvavan.zip.UnzipTask;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * PDF, maps, sound and video, sub-layouts and markers, parts, statistics, crash report (jobs 24-30).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land")
public class ReaderJobsTest {

	@Rule
	public TemporaryFolder _temp = new TemporaryFolder();

	/** Loads in progress end first: the shared loader thread waits on the main looper, which the next test resets. */
	@After
	public void destroyReaders() throws InterruptedException {
		settle();
		ReaderTestSupport.destroyAll();
		// Settling again lets work posted during the destroys run before the next test resets the
		// looper.
		settle();
	}

	private static void idle(Duration duration) {
		shadowOf(Looper.getMainLooper()).idleFor(duration);
	}

	/** The element of that type on the current page, once all its elements are loaded. */
	private static <T> T element(ReaderPrivateActivity activity, Class<T> type) throws InterruptedException {
		for (int i = 0; i < 30; i++) {
			LayoutContainer lc = readerView(activity).getCurrentLayoutContainer();
			List<LayoutElement<?>> all = lc.getLayoutElements();
			if (!all.isEmpty() && lc.getPageModel().getStatus().getNbLELoaded() == all.size())
				for (LayoutElement<?> le : all)
					if (type.isInstance(le))
						return type.cast(le);
			settle();
		}
		throw new AssertionError(type.getSimpleName() + " not shown");
	}

	private static void goTo(ReaderPrivateActivity activity, int article, int page) throws InterruptedException {
		readerView(activity).goToPageInArticle(article, page);
		waitForPage(activity, article, page);
	}

	/**
	 * Taps the view's centre in screen coordinates. A 200x100 view at (100, 200) is tapped at
	 * (200, 250). twice selects a double tap.
	 */
	private static void tapCentre(Activity activity, View view, boolean twice) {
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		if (twice)
			doubleTapPage(activity, x, y);
		else
			tapPage(activity, x, y);
	}

	private static void swipe(Activity activity, float fromX, float toX, float y) {
		swipe(activity, fromX, toX, y, y);
	}

	private static void swipe(Activity activity, float fromX, float toX, float fromY, float toY) {
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i <= 6; i++) {
			// Seven events are sent: a down at step 0, moves at steps 1 to 5, and an up at step 6.
			// Position uses min(i, 5)/5, so the up lands where the last move ended. From x 900 to
			// 500 the points are 900, 820, 740, 660, 580, 500, 500.
			touch(activity, i == 0 ? MotionEvent.ACTION_DOWN : i < 6 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, down,
					fromX + (toX - fromX) * Math.min(i, 5) / 5, fromY + (toY - fromY) * Math.min(i, 5) / 5);
			idle(Duration.ofMillis(40));
		}
		// One second lets the page or sub-page animation that the swipe started finish.
		idle(Duration.ofSeconds(1));
	}

	/** The colour the PDF element shows at a fraction of its size, read from the tiles it draws (legacy graphics keep bitmap pixels but compose none). */
	private static int pdfColour(LEPDF pdf, float fx, float fy) {
		// The tile view is the PDF element's first child.
		return pdfColour(pdf.getChildAt(0), fx, fy);
	}

	private static int pdfColour(View tiles, float fx, float fy) {
		// The sampled point in view pixels. At 0.5 of a 450x600 view it is (225, 300).
		int x = (int) (tiles.getWidth() * fx), y = (int) (tiles.getHeight() * fy);
		int[] colour = { 0 };
		// The view draws into a Canvas subclass that keeps only the pixel of a tile bitmap drawn
		// over the point. That pixel is scaled from destination to source: a 128-pixel bitmap
		// drawn across 256 pixels gives source pixel 50 for view pixel 100. It stays 0 if no tile
		// covers the point.
		tiles.draw(new Canvas() {
			@Override
			public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
				if (dst.contains(x, y))
					colour[0] = bitmap.getPixel((x - dst.left) * bitmap.getWidth() / dst.width(), (y - dst.top) * bitmap.getHeight() / dst.height());
			}
		});
		// Advancing the looper here means every call made from a waitFor loop also moves virtual
		// time on.
		idle(Duration.ofMillis(100));
		return colour[0];
	}

	private static boolean isRed(int colour) {
		// Red means a strong red channel with green and blue low, which tolerates colour shifts
		// from scaling.
		return Color.red(colour) > 180 && Color.green(colour) < 90 && Color.blue(colour) < 90;
	}

	private static View popup() {
		// Content of the most recently shown popup window, for example the map toolbar's menu.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	@Test
	public void pdfPagesAndElementsAreRenderedInTiles() throws Exception {
		// doc.pdf: pages of 300x400 with a red, a green, a blue rectangle inside a 30 pt white margin
		String copy = ReaderTestSupport.copyExample(_temp.newFolder(), "toc.xml", "", "");
		ReaderPrivateActivity activity = open(intent(copy + "/doc.pdf", "k", "pdf")).get();
		LEPDF first = element(activity, LEPDF.class);
		// The left sample at 5% of 300 is 15 points, inside the 30-point margin, so it must be
		// white while the centre is red.
		waitFor(() -> isRed(pdfColour(first, 0.5f, 0.5f)) && pdfColour(first, 0.05f, 0.5f) == Color.WHITE);
		// a page first shown at a scale above 1.2: its tiles leave the view and come back, and are drawn again
		PDFTileView tiles = new PDFTileView(activity);
		tiles.setDataSource(first.getLayoutElementDescription());
		tiles.setOriginalSize(300, 400);
		tiles.setCurrentScale(1.5f);
		tiles.layout(0, 0, 450, 600);
		for (Rect visible : new Rect[] { new Rect(0, 0, 450, 600), new Rect(0, 0, 1, 1), new Rect(0, 0, 450, 600) }) {
			tiles.setVisibleRect(visible);
			// For the 1-pixel rect there is nothing to wait for; for the whole view, the centre
			// must be red again after the tiles came back.
			waitFor(() -> visible.width() == 1 || isRed(pdfColour(tiles, 0.5f, 0.5f)));
			pdfColour(tiles, 0f, 0f);
		}
		// The next article is a spread of two PDF pages: the left one green at its centre, the
		// right one blue.
		readerView(activity).goToNextArticle();
		waitForPage(activity, 1, 0);
		element(activity, LEPDF.class);
		List<LayoutElement<?>> spread = readerView(activity).getCurrentLayoutContainer().getLayoutElements();
		waitFor(() -> Color.green(pdfColour((LEPDF) spread.get(0), 0.5f, 0.5f)) > 120
				&& Color.blue(pdfColour((LEPDF) spread.get(1), 0.5f, 0.5f)) > 160);

		ReaderTestSupport.destroyAll();
		// The same copy opened as the magazine, whose second article's second page has a PDF
		// element.
		ReaderPrivateActivity magazine = open(intent(copy, "k", "issue-001")).get();
		goTo(magazine, 1, 1);
		LEPDF chart = element(magazine, LEPDF.class);
		waitFor(() -> isRed(pdfColour(chart, 0.5f, 0.5f)));

		// a PDF element whose file is no PDF leaves its page shown
		ReaderTestSupport.destroyAll();
		String broken = ReaderTestSupport.copyExample(_temp.newFolder(), "document.xml", "src=\"doc.pdf\"", "src=\"images/cover.png\"");
		ReaderPrivateActivity unread = open(intent(broken, "k", "issue-001")).get();
		goTo(unread, 1, 1);
		settle();
		// The page still loads, and the element stays a PDF element despite the unreadable file.
		assertTrue(readerView(unread).getCurrentLayoutContainer().getLayoutElements().get(0) instanceof LEPDF);
	}

	@Test
	public void mapToolbarAndFullScreen() throws Exception {
		// Location permission is granted first, so "My location" can use the simulated fix.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		ReaderPrivateActivity activity = open(intent(EXAMPLE, "k", "issue-001")).get();
		goTo(activity, 0, 1);
		LEMap map = element(activity, LEMap.class);
		// Child 1 of the map is its toolbar button, which opens the menu popup; child 2 opens full
		// screen.
		View toolbar = map.getChildAt(1);
		toolbar.performClick();
		tap(popup(), "Satellite");
		assertEquals(LEMapType.SATELLITE, map.getCameraPosition().getMapType());

		toolbar.performClick();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(34.05);
		here.setLongitude(-118.25);
		shadowOf((LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE)).simulateLocation(here);
		idle(Duration.ofMillis(100));
		tap(popup(), "My location");
		assertEquals(34.05, map.getCameraPosition().getLat(), 1e-6);
		toolbar.performClick();
		tap(popup(), "Start position");
		// "Start position" returns the camera to the latitude the document gives the map.
		assertEquals(34.0689, map.getCameraPosition().getLat(), 1e-6);

		map.getChildAt(2).performClick();
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// The full-screen activity is built from the recorded intent and must start with the map
		// type chosen inline.
		LEMapFullScreenActivity full = Robolectric.buildActivity(LEMapFullScreenActivity.class, started.intent).setup().get();
		LEMap fullMap = find(full.getWindow().getDecorView(), LEMap.class);
		assertEquals(LEMapType.SATELLITE, fullMap.getCameraPosition().getMapType());
		fullMap.getChildAt(1).performClick();
		tap(popup(), "Terrain");
		fullMap.getQuitFullScreenButton().performClick();
		assertTrue(full.isFinishing());
		// The full-screen activity's result carries the terrain type back to the inline map.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(full).getResultIntent());
		assertEquals(LEMapType.TERRAIN, map.getCameraPosition().getMapType());
	}

	@Test
	public void mapWithoutPlayServicesKeepsItsPlaceholderWhenTheDeviceTurns() throws Exception {
		// The shadow status is static and shared by all tests, so it is reset to SUCCESS in
		// finally.
		GooglePlayServicesUtil.status = ConnectionResult.SERVICE_MISSING;
		try {
			ReaderPrivateActivity activity = open(intent(EXAMPLE, "k", "issue-001")).get();
			goTo(activity, 0, 1);
			LEMap map = element(activity, LEMap.class);
			// Without Play Services the map has a single child, the placeholder, and it must stay
			// the only one after the configuration change.
			assertEquals(1, map.getChildCount());
			// the device turns: the map is told of it
			Configuration portrait = new Configuration(map.getResources().getConfiguration());
			portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
			map.dispatchConfigurationChanged(portrait);
			assertEquals(1, map.getChildCount());
		} finally {
			GooglePlayServicesUtil.status = ConnectionResult.SUCCESS;
		}
	}

	@Test
	public void soundAndVideoPlayPauseAndComeBackFromFullScreen() throws Exception {
		for (String media : new String[] { "sound.mp3", "video.mp4" })
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(EXAMPLE + "/media/" + media), new ShadowMediaPlayer.MediaInfo(60000, 0));
		ReaderPrivateActivity activity = open(intent(EXAMPLE, "k", "issue-001")).get();
		goTo(activity, 0, 1);
		LESound sound = element(activity, LESound.class);
		// A single tap toggles playback. After 2 seconds of virtual time, pausing leaves the
		// position at 2000 ms or more.
		tapCentre(activity, sound, false);
		assertTrue(sound.isMediaPlaying());
		idle(Duration.ofSeconds(2));
		tapCentre(activity, sound, false);
		assertFalse(sound.isMediaPlaying());
		assertTrue(sound.getMediaCurrentPosition() >= 2000);

		LEVideo video = element(activity, LEVideo.class);
		tapCentre(activity, video, false);
		assertTrue(video.isMediaPlaying());
		idle(Duration.ofSeconds(1));
		// A double tap pauses the inline video and starts the full-screen activity for a result.
		tapCentre(activity, video, true);
		assertFalse(video.isMediaPlaying());
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		LEVideoFullScreenActivity full = Robolectric.buildActivity(LEVideoFullScreenActivity.class, started.intent).setup().get();
		idle(Duration.ofSeconds(2));
		// Back closes the full-screen player and returns the position reached in EXTRA_POSITION.
		full.onBackPressed();
		Intent result = shadowOf(full).getResultIntent();
		int reached = result.getIntExtra(LEVideoFullScreenActivity.EXTRA_POSITION, 0);
		assertTrue(reached >= 3000); // 1 s inline, 2 s full screen
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
		// Runs the messages that are due now, so the reader handles the result before the checks.
		idle(Duration.ZERO);
		assertTrue(video.isMediaPlaying());
		// The inline video resumes from exactly the position reached in full screen.
		assertEquals(reached, video.getMediaCurrentPosition());
	}

	@Test
	public void subLayoutsSwipeAndMarkersAct() throws Exception {
		// the marker of page p3 hides the gallery when it shows
		String copy = ReaderTestSupport.copyExample(_temp.newFolder(), "document.xml", "\"hidden\" value=\"0\"", "\"hidden\" value=\"1\"");
		ReaderPrivateActivity activity = open(intent(copy, "k", "issue-001")).get();
		goTo(activity, 1, 0);
		LEImagesCollection gallery = element(activity, LEImagesCollection.class);
		// The marker shows with the page and hides the gallery; the hide is waited for because it
		// may run after loading.
		waitFor(() -> gallery.getVisibility() != View.VISIBLE);

		goTo(activity, 1, 1);
		LESubLayout steps = element(activity, LESubLayout.class);
		// The sub-layout counts as ready once its current sub-page has its 2 elements.
		waitFor(() -> steps.getCurrentLayoutContainer().getLayoutElements().size() == 2);
		settle();
		// A horizontal swipe at y 250, inside the sub-layout, turns its sub-page and not the
		// reader's page.
		swipe(activity, 900, 500, 250);
		assertEquals("steps2", steps.getCurrentLayoutContainer().getPageModel().getIndex());
		swipe(activity, 500, 900, 250);
		assertEquals("steps1", steps.getCurrentLayoutContainer().getPageModel().getIndex());
		// the anchor of the second sub-page's marker, from another article
		goTo(activity, 0, 0);
		// Going to the anchor from another article must open the sub-layout's page and show its
		// second sub-page.
		readerView(activity).goToAnchor("step2");
		waitForPage(activity, 1, 1);
		LESubLayout target = element(activity, LESubLayout.class);
		waitFor(() -> "steps2".equals(target.getCurrentLayoutContainer().getPageModel().getIndex()));
	}

	@Test
	public void leavingASubPageRunsNoActionOfItsMarkers() throws Exception {
		// the first sub-page is twice the frame's height: its top marker shows the text under the steps, its bottom marker hides it
		String marker = "<marker id=\"%s\" channel=\"c\" x=\"0\" y=\"%d\" width=\"512\" height=\"100\"><scrollActions>"
				+ "<action type=\"hideElement\" contentID=\"stepsText\"><parameter name=\"hidden\" value=\"%d\"/></action></scrollActions></marker>";
		// Changes the first sub-page's scroll direction from 2 to 1 and gives it a height of 768.
		String copy = ReaderTestSupport.copyExample(_temp.newFolder(), "document.xml", "<page id=\"steps1\" scrollDirection=\"2\">",
				"<page id=\"steps1\" scrollDirection=\"1\" height=\"768\">" + String.format(marker, "top", 0, 0) + String.format(marker, "bottom", 668, 1));
		ReaderPrivateActivity activity = open(intent(copy, "k", "issue-001")).get();
		goTo(activity, 1, 1);
		LESubLayout steps = element(activity, LESubLayout.class);
		View text = readerView(activity).findLayoutElementByID("stepsText", readerView(activity).getCurrentLayoutContainer().getLayoutElements());
		// Four elements: the sub-page's two plus the two inserted markers.
		waitFor(() -> steps.getCurrentLayoutContainer().getLayoutElements().size() == 4);
		settle();
		assertEquals(View.VISIBLE, text.getVisibility());
		// An upward swipe from y 420 to 60 scrolls to the bottom marker, whose action hides the
		// text.
		swipe(activity, 700, 700, 420, 60);
		waitFor(() -> text.getVisibility() == View.INVISIBLE);
		// The second swipe leaves the first sub-page for "steps2". The text must stay hidden, so
		// the top marker that goes out of view runs no action.
		swipe(activity, 700, 700, 420, 60);
		assertEquals("steps2", steps.getCurrentLayoutContainer().getPageModel().getIndex());
		settle();
		assertEquals(View.INVISIBLE, text.getVisibility());
	}

	/** Stand-in for a part's download: it reports what the test says, then gives the part's zip. */
	private static class PartDownload extends DownloadUrlTask {
		/**
		 * Holds the download back until the test counts it down, so the page can be checked while
		 * the part is still missing.
		 */
		final CountDownLatch _done = new CountDownLatch(1);
		final File _zip;

		PartDownload(File folder) throws Exception {
			// The URL is never fetched, since doInBackground is overridden; only the target path
			// more.zip is used.
			super(RuntimeEnvironment.getApplication(), "http://127.0.0.1/more.zip", folder + "/more.zip");
			_zip = new File(folder, "more.zip");
			// Once the download ends, the linked task extracts the zip into parts and deletes it.
			// Both tasks carry the same tag, with the issue and part ids, for matching them to the
			// document.
			UnzipTask unzip = new UnzipTask(RuntimeEnvironment.getApplication(), _zip.getPath(), folder + "/parts", true);
			HashMap<String, Object> tag = new HashMap<String, Object>();
			tag.put("KeyIssueID", "issue-001");
			tag.put("partId", "more");
			setTag(tag);
			unzip.setTag(tag);
			linkedTo(unzip);
		}

		void report(int percent) {
			// Publishes whatever percentage the test gives, as if the download had progressed.
			publishProgress(new SimpleProgress(percent));
		}

		@Override
		protected String doInBackground() throws Exception {
			_done.await();
			// The zip holds one entry, more/p/p.png, taken from the example's second photo. The
			// unzip places it at parts/more/p/p.png, the pan-zoom image the document expects for
			// part "more".
			try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(_zip))) {
				out.putNextEntry(new ZipEntry("more/p/p.png"));
				out.write(Files.readAllBytes(new File(EXAMPLE, "images/photo2.png").toPath()));
			}
			return _zip.getPath();
		}
	}

	@Test
	public void partsOnTheDeviceAreReadOthersShowTheirDownload() throws Exception {
		File folder = _temp.newFolder();
		// the part still to come has a pan-zoom image: the folder of its reel
		String image = "<image id=\"%s\" x=\"0\" y=\"0\" width=\"1024\" height=\"768\" src=\"parts/%s\"/>";
		ReaderTestSupport.copyExample(folder, "document.xml", "</layout>\n  </article>\n  <popups>",
				"<page id=\"p5\" part=\"extra\">" + String.format(image, "x5", "extra/p.png") + "</page><page id=\"p6\" part=\"more\">"
						+ String.format(image, "x6", "more/p\" panZoom=\"true\" reelFormat=\"png") + "</page></layout>\n  </article>\n  <popups>");
		// Only part "extra" is present on the device; part "more" arrives through the download
		// queued below.
		new File(folder, "parts/extra").mkdirs();
		Files.copy(new File(EXAMPLE, "images/photo1.png").toPath(), new File(folder, "parts/extra/p.png").toPath());
		PartDownload download = new PartDownload(folder);
		// postSerial queues the download through the shared task manager, where the reader can see
		// it.
		TasksManagerProxy.getInstance(RuntimeEnvironment.getApplication()).postSerial(download);
		try {
			ReaderPrivateActivity activity = open(intent(folder.getPath(), "k", "issue-001")).get();
			goTo(activity, 1, 2);
			// Page p5 (article 1, page 2) is in a part on the device, so its image loads.
			element(activity, LEImage.class);

			goTo(activity, 1, 3);
			settle();
			LayoutContainer lc = readerView(activity).getCurrentLayoutContainer();
			// Page p6 has no elements yet and shows a progress bar that is indeterminate until
			// progress is reported.
			assertTrue(lc.getLayoutElements().isEmpty());
			ProgressBar bar = find((View) lc.getParent(), ProgressBar.class);
			assertEquals(View.VISIBLE, bar.getVisibility());
			assertTrue(bar.isIndeterminate());
			download.report(30);
			idle(Duration.ofMillis(100));
			assertFalse(bar.isIndeterminate());
			// A reported 30 shows as 20 on the bar, which follows the part's progress as a whole,
			// download and unzip, rather than the download's own figure.
			assertEquals(20, bar.getProgress());

			// Releasing the latch lets the download and the linked unzip finish; the image element
			// then appears, and its first pixel comes from the extracted file.
			download._done.countDown();
			assertEquals(0xff9bbb59, ((BitmapDrawable) element(activity, LEImage.class).getPanZoomImageViewEventWell().getDrawable()).getBitmap().getPixel(0, 0));
			assertEquals(View.INVISIBLE, bar.getVisibility());
			// download then unzip: 100 in all
			assertEquals(100, lc.getPageModel().getStatus().getResourcesProgress());
		} finally {
			// Counting down again is harmless, and it keeps the download thread from staying
			// blocked when an assertion fails earlier.
			download._done.countDown();
		}
	}

	@Test
	public void documentWithNoPartOnTheDeviceWaitsForItsParts() throws Exception {
		// Puts page p4 in part "more", which is not on the device.
		String copy = ReaderTestSupport.copyExample(_temp.newFolder(), "document.xml", "<page id=\"p4\"", "<page id=\"p4\" part=\"more\"");
		ReaderPrivateActivity activity = open(intent(copy, "k", "issue-001")).get();
		assertFalse(readerView(activity).getAVEDocument().getDocumentStatus().isResourcesAvailable());
	}

	@Test
	public void statisticsGoToTheDocumentsTrackers() throws Exception {
		// the statistics of a reader opened before go with it
		open(intent(EXAMPLE, "k", "issue-001"));
		ReaderTestSupport.destroyAll();
		ReaderPrivateActivity activity = open(intent(EXAMPLE, "k", "issue-001")).get();
		element(activity, LEToggleButton.class);
		// The tap at 384, 720 reaches the toggle button's action, which goes to the feature
		// article.
		tapPage(activity, 384, 720);
		waitForPage(activity, 1, 0);
		settle();
		String hits = ShadowLog.getLogsForTag("StatsController").stream().map(item -> item.msg).collect(Collectors.joining("\n"));
		for (String hit : new String[] { "page 0 tag cover article Cover", "ACTION tag cover-feature", "page 0 tag feature article Feature" })
			assertTrue(hits, hits.contains("[google UA-000000-1 pattern issue-001/%s] issue issue-001: " + hit));
		// The split on the action hit must give two pieces, as it does when that hit is logged
		// once with later lines after it.
		assertEquals(hits, 2, hits.split("UA-000000-1 pattern issue-001/%s] issue issue-001: ACTION tag cover-feature").length);
	}

	@Test
	public void eachPageShownIsOnePageViewPerTracker() throws Exception {
		// Adds a second tracker, of type 2, with site 7 to the document info.
		String copy = ReaderTestSupport.copyExample(_temp.newFolder(), "documentInfo.xml", "</documentInfo>",
				"<stats type=\"2\" siteId=\"7\" pagePattern=\"%s\"/>\n</documentInfo>");
		ReaderPrivateActivity activity = open(intent(copy, "k", "issue-001")).get();
		element(activity, LEToggleButton.class);
		swipe(activity, 900, 100, 400);
		waitForPage(activity, 0, 1);
		settle();
		// Keeps only page-view lines, so action hits and others do not affect the comparison.
		String views = ShadowLog.getLogsForTag("StatsController").stream().map(item -> item.msg).filter(msg -> msg.contains(": page "))
				.collect(Collectors.joining("\n"));
		String google = "[google UA-000000-1 pattern issue-001/%s] issue issue-001: page ", xiti = "[xiti site 7 pattern %s] issue issue-001: page ";
		// Each page shown is logged once per tracker, in declaration order: the cover's page 0,
		// then page 1 after the swipe.
		assertEquals(google + "0 tag cover article Cover\n" + xiti + "0 tag cover article Cover\n" + google + "1 tag around article Cover\n" + xiti
				+ "1 tag around article Cover", views);
	}

	@Test
	public void crashReportIsOfferedByMailAtTheNextStart() throws Exception {
		open(intent(EXAMPLE, "k", "issue-001"));
		// The uncaught exception in another thread reaches the handler the reader set up; join
		// waits until that thread has finished.
		Thread crash = new Thread(() -> {
			throw new IllegalStateException("boom");
		});
		crash.start();
		crash.join();
		ReaderTestSupport.destroyAll();

		ReaderPrivateActivity activity = open(intent(EXAMPLE, "k", "issue-001")).get();
		// At the next start the reader starts a chooser whose EXTRA_INTENT is a send intent
		// carrying the stack trace.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("IllegalStateException: boom"));
		// offered once
		ReaderTestSupport.destroyAll();
		// A third start offers nothing, so the report is consumed once it has been offered.
		assertNull(shadowOf(open(intent(EXAMPLE, "k", "issue-001")).get()).getNextStartedActivity());
	}
}
