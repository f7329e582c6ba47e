/*
 * Robolectric GUI tests of the reader on a 1024x768 landscape configuration. Each test opens the
 * example document through ReaderTestSupport and drives it with menu actions, taps, swipes, key
 * events and synthetic multi-touch. The paused main looper is advanced by virtual time, so
 * animations and auto-hide timers run without real waiting. Some tests first copy the example into
 * a temporary folder, with one text replacement in a file, to get a variant document. After each
 * test every reader is destroyed, and the guided-reading tests share the ReadingMotionNavigator
 * singleton.
 */
package com.ralvavan.dp.reader;

import static com.ralvavan.dp.reader.ReaderTestSupport.EXAMPLE;
import static com.ralvavan.dp.reader.ReaderTestSupport.doubleTapPage;
import static com.ralvavan.dp.reader.ReaderTestSupport.find;
import static com.ralvavan.dp.reader.ReaderTestSupport.findText;
import static com.ralvavan.dp.reader.ReaderTestSupport.intent;
import static com.ralvavan.dp.reader.ReaderTestSupport.isLoaded;
import static com.ralvavan.dp.reader.ReaderTestSupport.open;
import static com.ralvavan.dp.reader.ReaderTestSupport.readerView;
import static com.ralvavan.dp.reader.ReaderTestSupport.settle;
import static com.ralvavan.dp.reader.ReaderTestSupport.tap;
import static com.ralvavan.dp.reader.ReaderTestSupport.tapPage;
import static com.ralvavan.dp.reader.ReaderTestSupport.waitFor;
import static com.ralvavan.dp.reader.ReaderTestSupport.waitForPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.gui.browsebar.BrowseBar;
import com.ralvavan.dp.reader.gui.browsebar.matriceview.MatriceViewActivity;
import com.ralvavan.dp.reader.gui.browsebar.stackbar.StackBar;
import com.ralvavan.dp.reader.gui.guidednavbar.RMDetectorBar;
import com.ralvavan.dp.reader.gui.guidednavbar.RMNavigationBar;
import com.ralvavan.dp.reader.readingmotion.ReadingMotionNavigator;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.DisplayStateType;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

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

/**
 * Paging, menu, bars, browse and stack bars, grid, help and guided reading (jobs 9-13, 15, 18, 19).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land")
public class ReaderGuiTest {

	/**
	 * Holds per-test copies of the example document; JUnit deletes the folder after each test.
	 */
	@Rule
	public TemporaryFolder _temp = new TemporaryFolder();

	@After
	public void destroyReaders() throws InterruptedException {
		// Destroys readers even when a test failed part way, so the next test does not start with
		// a leftover activity or navigator state.
		ReaderTestSupport.destroyAll();
	}

	private static void idle(Duration duration) {
		// Runs the messages and timers due within the duration in virtual time;
		// SystemClock.uptimeMillis advances with it, so events built afterwards get later
		// timestamps.
		shadowOf(Looper.getMainLooper()).idleFor(duration);
	}

	private static MotionEvent.PointerCoords coords(float x, float y) {
		MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
		coords.x = x;
		coords.y = y;
		// A pressure and size of 1 make the pointer look like a real finger contact to gesture
		// detectors.
		coords.pressure = 1;
		coords.size = 1;
		return coords;
	}

	/** Two fingers around (x, y) moving apart from the given distance to the other. */
	private static void pinch(Activity activity, float x, float y, float from, float to) {
		MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[2];
		for (int i = 0; i < 2; i++) {
			fingers[i] = new MotionEvent.PointerProperties();
			fingers[i].id = i;
			fingers[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
		}
		long down = SystemClock.uptimeMillis();
		// Puts pointer index 1 into the action's index bits, so these actions mean the second
		// finger going down or up.
		int pointerDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		int pointerUp = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		// The gesture is first finger down, second finger down, four moves, second finger up, then
		// first finger up.
		int[] actions = { MotionEvent.ACTION_DOWN, pointerDown, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, pointerUp, MotionEvent.ACTION_UP };
		// These are the finger spacings for each event in turn. From 100 to 400 they are 100, 100,
		// 175, 250, 400, 400, 400, 400, so the spread grows over the moves and holds during the
		// ups.
		float[] distances = { from, from, from + (to - from) / 4, from + (to - from) / 2, to, to, to, to };
		for (int i = 0; i < actions.length; i++) {
			// The first and last events carry one pointer, so obtain reads only the first entries
			// of fingers and points.
			int count = i == 0 || i == actions.length - 1 ? 1 : 2;
			// The fingers sit symmetrically on either side of x, so the pinch centre stays at (x,
			// y). For x 512 and spacing 400 they are at 312 and 712.
			MotionEvent.PointerCoords[] points = { coords(x - distances[i] / 2, y), coords(x + distances[i] / 2, y) };
			// Every event shares the gesture's down time and gets its own event time, which is
			// required for MotionEvent to form one gesture.
			MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), actions[i], count, fingers, points,
					0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
			// Dispatching to the decor view sends the touch through the whole hierarchy, as real
			// input does.
			activity.getWindow().getDecorView().dispatchTouchEvent(event);
			event.recycle();
			idle(Duration.ofMillis(20));
		}
		// Gives the zoom time to finish before the scale is checked.
		idle(Duration.ofSeconds(1));
	}

	private static View root(Activity activity) {
		return activity.getWindow().getDecorView();
	}

	@Test
	public void turnsPagesAndSectionsFromTheMenu() throws Exception {
		// "issue-001" and "k" are passed through unchanged to ReaderTestSupport.intent; the
		// example's first article has several pages.
		ReaderPrivateActivity activity = open(intent(EXAMPLE, "k", "issue-001")).get();
		readerView(activity).goToNextPage();
		waitForPage(activity, 0, 1);
		// The label counts pages across the document: "Page 2 of 4" after one step from the cover.
		assertEquals("Page 2 of 4", activity.getPageLabelDisplay());

		activity.getReaderBarManager().showMenuAndBrowseBar(true);
		// The menu must be shown before each action. Item -2 moves to the next article, as the
		// wait on article 1 page 0 shows.
		activity.onMenuAction(null, -2, null);
		waitForPage(activity, 1, 0);
		activity.getReaderBarManager().showMenuAndBrowseBar(true);
		// Item -1 moves to the previous article.
		activity.onMenuAction(null, -1, null);
		// the document keeps each article's session: back on the page left
		waitForPage(activity, 0, 1);
		activity.getReaderBarManager().showMenuAndBrowseBar(true);
		// The menu also lists the articles by title; tapping one jumps to that article.
		tap(root(activity), "Feature");
		waitForPage(activity, 1, 0);
		activity.getReaderBarManager().showMenuAndBrowseBar(true);
		tap(root(activity), "Contents");
		waitForPage(activity, 0, 0);
	}

	@Test
	public void sectionItemsAtEitherEndLeaveThePageShown() throws Exception {
		ReaderPrivateActivity activity = open(intent(EXAMPLE, "k", "issue-001")).get();
		ReaderBarManager bars = activity.getReaderBarManager();
		readerView(activity).goToPageInArticle(1, 0);
		waitForPage(activity, 1, 0);
		settle();
		// Starting on the last article, the steps are: next, which has nothing after it; then
		// previous twice, where the second goes past the first article.
		for (int item : new int[] { -2, -1, -1 }) {
			bars.showMenuAndBrowseBar(true);
			activity.onMenuAction(null, item, null);
			settle();
		}
		// past the first article: still shown, and a tap still reaches the page
		assertEquals(0, readerView(activity).getCurrentArticleIndex());
		assertEquals(View.VISIBLE, readerView(activity).getVisibility());
		// The tap must toggle the menu bar's state, which shows the page still receives touches
		// after the no-op section moves.
		DisplayStateType before = bars.getMenuBarDisplayStateType();
		tapPage(activity, 512, 384);
		assertFalse(before == bars.getMenuBarDisplayStateType());
	}

	@Test
	public void swipingBackIntoAnArticleOpensItsLastPage() throws Exception {
		// paging mode 1, no article session: articles of 2, 1 and 2 pages
		String copy = ReaderTestSupport.copyExample(_temp.newFolder(), "document.xml", "</article>\n  <article title=\"Feature\">",
				"</article><article title=\"Short\"><layout id=\"H\"><page id=\"s1\"><image id=\"s\" x=\"0\" y=\"0\" width=\"1024\" height=\"600\" src=\"images/photo1.png\"/></page></layout></article>\n  <article title=\"Feature\">");
		Path document = Path.of(copy, "document.xml");
		// Switches the document to not keep article sessions, so going back into an article is
		// decided by paging alone.
		Files.writeString(document, Files.readString(document).replace("saveArticleSession=\"true\"", "saveArticleSession=\"false\""));
		ReaderPrivateActivity activity = open(intent(copy, "k", "issue-001")).get();
		// Two forward swipes land on the first article's second page, then on the inserted
		// one-page article.
		for (int[] page : new int[][] { { 0, 1 }, { 1, 0 } }) {
			ReaderTestSupport.swipe(readerView(activity), 900, 100, true);
			waitForPage(activity, page[0], page[1]);
			settle();
		}
		// The backward swipe from the inserted article must land on the last page (index 1) of the
		// first article, not its first page.
		ReaderTestSupport.swipe(readerView(activity), 100, 900, true);
		waitFor(() -> readerView(activity).getCurrentArticleIndex() == 0);
		assertEquals(1, readerView(activity).getCurrentPageIndex());
	}

	@Test
	public void showsAndHidesTheBars() throws Exception {
		ReaderPrivateActivity activity = open(intent(EXAMPLE, "k", "issue-001")).get();
		ReaderBarManager bars = activity.getReaderBarManager();
		// The menu bar starts hidden, and a tap in the middle of the page shows it together with
		// the page label.
		assertEquals(DisplayStateType.REMOVED, bars.getMenuBarDisplayStateType());

		tapPage(activity, 512, 384);
		assertEquals(DisplayStateType.ADDED, bars.getMenuBarDisplayStateType());
		assertNotNull(findText(root(activity), "Page 1 of 4"));
		// The bar hides itself after a delay; 3 seconds of virtual time is enough for it.
		idle(Duration.ofSeconds(3));
		assertEquals(DisplayStateType.REMOVED, bars.getMenuBarDisplayStateType());

		KeyEvent menu = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU);
		// onKeyDown returns true when the reader handles the menu key, and each press toggles the
		// bar.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, menu));
		assertEquals(DisplayStateType.ADDED, bars.getMenuBarDisplayStateType());
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, menu);
		assertEquals(DisplayStateType.REMOVED, bars.getMenuBarDisplayStateType());
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-port")
	public void hidingTheMenuOfAPhoneClosesItsMoreList() throws Exception {
		// The page size is changed to portrait, so the document fits the phone-sized 360x640
		// portrait screen.
		String copy = ReaderTestSupport.copyExample(_temp.newFolder(), "document.xml", "width=\"1024\" height=\"768\"/>",
				"width=\"768\" height=\"1024\"/>");
		ReaderPrivateActivity activity = open(intent(copy, "k", "issue-001")).get();
		// 180, 320 is the centre of a 360x640 screen.
		tapPage(activity, 180, 320);
		tap(root(activity), activity.getString(R.string.afdpreader_menu_more));
		// The latest popup window shown by the application is the "more" list.
		PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(more.isShowing());
		// When the menu auto-hides, the popup it opened must be dismissed with it.
		idle(Duration.ofSeconds(4));
		assertEquals(DisplayStateType.REMOVED, activity.getReaderBarManager().getMenuBarDisplayStateType());
		assertFalse(more.isShowing());
	}

	@Test
	public void pinchZoomsWhenTheHostAllowsIt() throws Exception {
		// With the host option set to false, a 100 to 400 pinch must leave the scale at 1 within
		// 0.01.
		Intent denied = intent(EXAMPLE, "k", "issue-001").putExtra("ExtraOptionAlloxsPinchToZoom", false);
		ReaderPrivateActivity activity = open(denied).get();
		pinch(activity, 512, 384, 100, 400);
		assertEquals(1.0, readerView(activity).getCurrentLayoutContainer().getScale(), 0.01);

		// Destroys the first reader, so the second opens with default options, which allow
		// zooming.
		ReaderTestSupport.destroyAll();
		activity = open(intent(EXAMPLE, "k", "issue-001")).get();
		pinch(activity, 512, 384, 100, 400);
		// Pinching from 100 to 400 is a four-fold spread; more than 1.5 shows that zoom followed
		// it.
		assertTrue(readerView(activity).getCurrentLayoutContainer().getScale() > 1.5);
	}

	@Test
	public void browseBarOfAPdfJumpsToAnArticle() throws Exception {
		// Opens a PDF directly by its path, with "pdf" as the document kind.
		ReaderPrivateActivity activity = open(intent(EXAMPLE + "/doc.pdf", "k", "pdf")).get();
		activity.getReaderBarManager().showMenuAndBrowseBar(true);
		BrowseBar browseBar = find(root(activity), BrowseBar.class);
		assertEquals(DisplayStateType.ADDED, browseBar.getDisplayStateType());
		// The scroll view's single child holds one view per thumbnail cell.
		ViewGroup thumbnails = (ViewGroup) find(browseBar, HorizontalScrollView.class).getChildAt(0);
		// landscape: the cover, then pages 2 and 3 side by side
		assertEquals(2, thumbnails.getChildCount());
		assertNotNull(findText(thumbnails, "2-3"));
		// The second cell shows the spread of pages 2 and 3, which is the start of the second
		// article.
		thumbnails.getChildAt(1).performClick();
		waitForPage(activity, 1, 0);
	}

	@Test
	public void browseBarCellIsAsWideAsItsSampledThumbnail() throws Exception {
		File folder = _temp.newFolder();
		// Adds a spread browse bar to the magazine description of the copy.
		ReaderTestSupport.copyExample(folder, "magazine.xml", "</gui>", "<browseBar type=\"spread\"/></gui>");
		// more than twice the bar's height, so it is decoded sampled
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", new File(folder, "thumbs/p1.png"));
		ReaderPrivateActivity activity = open(intent(folder.getPath(), "k", "issue-001")).get();
		activity.getReaderBarManager().showMenuAndBrowseBar(true);
		ViewGroup thumbnails = (ViewGroup) find(find(root(activity), BrowseBar.class), HorizontalScrollView.class).getChildAt(0);
		ImageView thumbnail = (ImageView) ((ViewGroup) thumbnails.getChildAt(0)).getChildAt(0);
		waitFor(() -> thumbnail.getDrawable() != null);
		// The cell's layout width must equal the width of the decoded, sampled bitmap rather than
		// the file's 400 pixels.
		assertEquals(((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth(), thumbnail.getLayoutParams().width);
	}

	@Test
	public void stackBarJumpsToAPage() throws Exception {
		ReaderPrivateActivity activity = open(intent(EXAMPLE, "k", "issue-001")).get();
		activity.getReaderBarManager().showMenuAndBrowseBar(true);
		// "Browse" opens the stack bar, which must not be collapsed.
		tap(root(activity), "Browse");
		StackBar stackBar = find(root(activity), StackBar.class);
		assertFalse(stackBar.isCollapsed());
		// The stack bar's opening animation gets 300 ms before its height is checked.
		idle(Duration.ofMillis(300));
		assertTrue(stackBar.getHeight() > 0);

		ViewGroup columns = (ViewGroup) find(stackBar, HorizontalScrollView.class).getChildAt(0);
		assertEquals(2, columns.getChildCount());
		((ViewGroup) columns.getChildAt(1)).getChildAt(0).performClick();
		waitForPage(activity, 1, 0);
		assertTrue(stackBar.isCollapsed());
	}

	@Test
	public void gridOpensThePickedArticle() throws Exception {
		ReaderPrivateActivity activity = open(intent(EXAMPLE, "k", "issue-001")).get();
		activity.getReaderBarManager().showMenuAndBrowseBar(true);
		tap(root(activity), "Pages");
		// Robolectric only records the intent started for a result, so the test builds the grid
		// activity from that intent itself.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MatriceViewActivity.class.getName(), started.intent.getComponent().getClassName());

		MatriceViewActivity grid = Robolectric.buildActivity(MatriceViewActivity.class, started.intent).setup().get();
		GridView gridView = find(root(grid), GridView.class);
		// The grid has 2 entries, one per article, so clicking entry 1 picks the second article.
		assertEquals(2, gridView.getAdapter().getCount());
		gridView.performItemClick(gridView.getChildAt(1), 1, 1);
		assertTrue(grid.isFinishing());
		Intent result = shadowOf(grid).getResultIntent();
		// Hands the grid's result intent back to the reader as if the grid had returned it; the
		// reader then jumps to the chosen article.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
		waitForPage(activity, 1, 0);
	}

	@Test
	public void helpPopupShowsTheGestures() throws Exception {
		ReaderPrivateActivity activity = open(intent(EXAMPLE, "k", "issue-001")).get();
		activity.getReaderBarManager().showMenuAndBrowseBar(true);
		// "Help" opens a popup whose content must include the help text resource.
		tap(root(activity), "Help");
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertNotNull(findText(popup.getContentView(),
				activity.getString(R.string.afdpreader_help_text)));
	}

	/** Opens the example on the feature's first page and starts guided reading with a double tap on its text. */
	private static ReaderPrivateActivity startGuidedReading() throws Exception {
		ReaderPrivateActivity activity = open(intent(EXAMPLE, "k", "issue-001")).get();
		readerView(activity).goToPageInArticle(1, 0);
		waitForPage(activity, 1, 0);
		// the page turn and its fade end before the reader takes gestures again
		waitFor(() -> isLoaded(readerView(activity)));
		settle();
		// 344, 380 are page coordinates on the feature's text.
		doubleTapPage(activity, 344, 380);
		waitFor(ReadingMotionNavigator.getInstance()::isRunning);
		return activity;
	}

	@Test
	public void guidedReadingStepsThroughTheZones() throws Exception {
		ReaderPrivateActivity activity = startGuidedReading();
		ReadingMotionNavigator navigator = ReadingMotionNavigator.getInstance();
		RMNavigationBar navigationBar = activity.getReaderBarManager().getRMNavigationBar();
		RMDetectorBar detectorBar = activity.getReaderBarManager().getRMDetectorBar();
		assertEquals(DisplayStateType.ADDED, navigationBar.getDisplayStateType());
		// the tapped line (page y 380, lines 40 high) ends in the middle of the view
		settle();
		LayoutContainer page = readerView(activity).getCurrentLayoutContainer();
		// The tapped line must be centred within 20 page units. For example, with a view 768 high
		// and a scale of 2, origin.y must lie within 40 of 384 − 760 = −376.
		assertEquals(readerView(activity).getHeight() / 2, page.getBounds().origin.y + 380 * page.getScale(), 20 * page.getScale());

		// Next goes on to the next page's motion, and Previous comes back once that page is shown
		tap(navigationBar, "Next");
		idle(Duration.ofSeconds(1));
		waitFor(() -> isLoaded(readerView(activity)), Duration.ofMillis(100));
		settle();
		tap(navigationBar, "Zoom +");
		settle();
		tap(navigationBar, "Previous");
		idle(Duration.ofSeconds(1));
		// After Next, Zoom + and Previous, guided reading is still running.
		assertTrue(navigator.isRunning());

		// a pan pauses it and offers to resume
		activity.onCatchBeginGesture(readerView(activity).getCurrentLayoutContainer(),
				com.ralvavan.dp.reader.engine.ITouchEventWell.GestureType.ScrollHorizontal, null, null);
		assertEquals(DisplayStateType.ADDED, detectorBar.getDisplayStateType());
		// "Resume" swaps the detector bar back for the navigation bar.
		tap(detectorBar, "Resume");
		idle(Duration.ofSeconds(1));
		assertEquals(DisplayStateType.ADDED, navigationBar.getDisplayStateType());

		// "Close" stops the navigator and removes its bar.
		tap(navigationBar, "Close");
		idle(Duration.ofSeconds(1));
		assertFalse(navigator.isRunning());
		assertEquals(DisplayStateType.REMOVED, navigationBar.getDisplayStateType());

		// A double tap on the text starts guided reading again, and a second double tap stops it
		// and removes the bar.
		doubleTapPage(activity, 344, 360);
		waitFor(navigator::isRunning);
		doubleTapPage(activity, 344, 360);
		assertFalse(navigator.isRunning());
		assertEquals(DisplayStateType.REMOVED, navigationBar.getDisplayStateType());
	}

	@Test
	public void guidedReadingGoesOnToTheNextPageOfTheArticle() throws Exception {
		// a listener registered before the reader's statistics one: each is told of each new motion
		List<String> motions = new ArrayList<String>();
		// Records the page id of every reading motion started; it is registered with the shared
		// DispatchListenersManager before the reader opens.
		OnStartGuidedReadingListener listener = motion -> motions.add(motion.getPageID());
		DispatchListenersManager.getInstance().addListener(OnStartGuidedReadingListener.class, listener);
		ReaderPrivateActivity activity = startGuidedReading();
		ReadingMotionNavigator navigator = ReadingMotionNavigator.getInstance();
		// the double tap below the text's first line shows the rest of its motion: one Next goes on past it
		settle();
		tap(activity.getReaderBarManager().getRMNavigationBar(), "Next");
		idle(Duration.ofSeconds(1));
		// One Next moves the navigator to the motion of page p4.
		assertEquals("p4", navigator.getCurrentReadingMotion().getPageID());
		// the page is loaded once the zoom onto its zone ends
		waitFor(() -> isLoaded(readerView(activity)), Duration.ofMillis(100));
		assertEquals(1, readerView(activity).getCurrentPageIndex());
		// The second page of the article is now shown, and it is page p4.
		assertEquals("p4", readerView(activity).getCurrentLayoutContainer().getPageModel().getIndex());
		// The listener was told of exactly two motions, p3 then p4, in that order.
		assertEquals(List.of("p3", "p4"), motions);
		// Robolectric's ShadowLog keeps the log lines, so the statistics hit is read back from the
		// "StatsController" tag.
		assertTrue(ShadowLog.getLogsForTag("StatsController").stream().anyMatch(item -> item.msg.endsWith("GUIDEDREADING tag steps-read")));
	}
}
