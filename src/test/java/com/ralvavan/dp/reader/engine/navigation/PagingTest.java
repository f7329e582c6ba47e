/*
 * Drives a ReaderView over a parsed copy of the example document inside a Robolectric activity of
 * 1024x768 in landscape, and checks paging by swipe, by direct jump and by an anchor action, along
 * with a few LayoutContainer edge cases. Each test starts from openExample, which copies the
 * example into a temporary folder, parses it, attaches the view, goes to article 0 page 0 and
 * waits until page p1 is loaded with its 4 elements. The listener added there logs every page
 * selection into _selected, and selected() searches that log, so it matches any selection since
 * setup unless a test clears the log first. Every wait polls through waitUntil at a 50 ms step.
 */
package com.ralvavan.dp.reader.engine.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.ReaderTestSupport;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.parser.AVEDocumentController;
import com.ralvavan.dp.reader.widget.pager.PagerAdapterPage;

import java.lang.ref.Reference;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The example document in a ReaderView: its pages laid out, swiped, and moved by an action. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land")
public class PagingTest {

	/**
	 * A fresh folder for each test, so the copy of the example and any edited variant of it are
	 * written apart from other tests and removed afterwards.
	 */
	@Rule
	public TemporaryFolder _temp = new TemporaryFolder();

	/**
	 * Built and set up by Robolectric; it hosts the reader view and is the context for every
	 * parser and container made here.
	 */
	private Activity _activity;
	private AVEDocument _document;
	/**
	 * Some tests replace this view; close destroys whichever view the field holds when the test
	 * ends.
	 */
	private ReaderView _readerView;
	// article, page, changed by gesture (1/0) of each page selection
	private final List<int[]> _selected = new ArrayList<int[]>();

	@Before
	public void openExample() throws Exception {
		// Working on a copy lets tests parse edited variants of document.xml without touching the
		// shared example.
		String to = ReaderTestSupport.copyExample(_temp.newFolder("issue"));
		_activity = Robolectric.buildActivity(Activity.class).setup().get();
		_document = new AVEDocumentController(_activity, to).parseDocument();
		_readerView = new ReaderView(_activity, _document);
		// Registered before the first goToPageInArticle, so the initial selection (0, 0, not by
		// gesture) is already in the log.
		_readerView.addPageChangeListener((sender, article, page, byGesture, direction) -> _selected.add(new int[] { article, page, byGesture ? 1 : 0 }));
		_activity.setContentView(_readerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		_readerView.goToPageInArticle(0, 0);
		// Every test starts from this settled state: page p1 current, its 4 elements present, the
		// container Loaded and the view visible.
		waitUntil(() -> pageShown("p1", 4));
	}

	/** The page loader is static: its queue is drained so the next test starts with it free. */
	@After
	public void close() throws InterruptedException {
		// The view is destroyed before draining, so the drain waits only on loader tasks already
		// queued and none are added by this view afterwards.
		_readerView.onDestroy();
		PageLoader.drain();
	}

	private void waitUntil(BooleanSupplier condition) throws InterruptedException {
		ReaderTestSupport.waitFor(condition, Duration.ofMillis(50));
	}

	/**
	 * A null current container, as before the first page is placed, gives false instead of an
	 * exception; every other condition must hold at the same poll.
	 */
	private boolean pageShown(String pageId, int elements) {
		LayoutContainer lc = _readerView.getCurrentLayoutContainer();
		return lc != null && lc.getPageModel().getIndex().equals(pageId) && lc.getLayoutElements().size() == elements
				&& lc.getComponentStateType() == ILayoutPager.ComponentStateType.Loaded && _readerView.getVisibility() == View.VISIBLE;
	}

	/**
	 * Linear search of the log; byGesture is compared as the 1 or 0 that the listener stored.
	 */
	private boolean selected(int article, int page, boolean byGesture) {
		for (int[] s : _selected) {
			if (s[0] == article && s[1] == page && s[2] == (byGesture ? 1 : 0)) {
				return true;
			}
		}
		return false;
	}

	/** A horizontal swipe through the window along the bottom edge, clear of the elements. */
	private void swipe(float fromX, float toX) {
		swipe(fromX, toX, true);
	}

	/**
	 * The fling flag goes through to ReaderTestSupport.swipe; shortDragSnapsBack passes false for
	 * a drag that should leave the page in place.
	 */
	private void swipe(float fromX, float toX, boolean fling) {
		ReaderTestSupport.swipe(_readerView, fromX, toX, fling);
	}

	@Test
	public void laysOutTheFirstPage() {
		LayoutContainer lc = _readerView.getCurrentLayoutContainer();
		// The container sits in a LayoutPagerPage that is as wide as the whole reader view.
		assertTrue(lc.getParent() instanceof LayoutPagerPage);
		assertEquals(_readerView.getWidth(), ((View) lc.getParent()).getWidth());
		assertTrue(lc.getLayoutElements().get(0).getWidth() > 0);
		assertEquals(0, _readerView.getCurrentArticleIndex());
		assertEquals(0, _readerView.getCurrentPageIndex());
		assertTrue(selected(0, 0, false));
		// the neighbours are live: page p2 in the page pager, article 1 in the article pager
		assertEquals(2, _readerView.getPagers(0).size());
		assertTrue(_readerView.getPagerPages(0).getLayoutPager(1) != null);
		assertTrue(_readerView.getPagerArticles().getLayoutPager(1) != null);
	}

	@Test
	public void swipesToTheNextPageThenTheNextArticle() throws InterruptedException {
		// A right-to-left swipe of 800 px moves forward: p2 is the second page of article 0 and
		// has 5 elements.
		swipe(900, 100);
		waitUntil(() -> pageShown("p2", 5));
		assertEquals(0, _readerView.getCurrentArticleIndex());
		assertEquals(1, _readerView.getCurrentPageIndex());
		assertTrue(selected(0, 1, true));

		// The same swipe from the last page of article 0 crosses into article 1, landing on p3 at
		// page index 0.
		swipe(900, 100);
		waitUntil(() -> pageShown("p3", 3));
		assertEquals(1, _readerView.getCurrentArticleIndex());
		assertEquals(0, _readerView.getCurrentPageIndex());

		// back to the previous article: it opens on its last page
		swipe(100, 900);
		waitUntil(() -> pageShown("p2", 5));
		assertEquals(0, _readerView.getCurrentArticleIndex());
	}

	@Test
	public void shortDragSnapsBack() {
		_selected.clear();
		// A move of only 100 px without a fling, too short to change page.
		swipe(600, 500, false);
		// A full second of looper time lets any snap-back animation end before the scroll offset
		// is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, _readerView.getCurrentPageIndex());
		assertEquals(0, _readerView.getPagerPages(0).getChildAt(0).getScrollX());
		// The log was cleared above, so a gesture selection of page 0 could only have come from
		// this drag.
		assertFalse(selected(0, 0, true));
		assertTrue(pageShown("p1", 4));
	}

	@Test
	public void jumpsToAPageOfAFarArticle() throws InterruptedException {
		// Article 1 page 1 is not a neighbour of the start page, so the jump goes beyond the live
		// pagers; p4 has 3 elements.
		_readerView.goToPageInArticle(1, 1);
		waitUntil(() -> pageShown("p4", 3));
		assertEquals(1, _readerView.getCurrentPageIndex());
		assertTrue(selected(1, 1, false));
	}

	@Test
	public void goToAnchorActionMovesThePager() throws InterruptedException {
		// The click action of the third element on the first page of article 0; the wait below
		// shows its target is page p3 of article 1.
		AveActionDescription toFeature = _document.getArticle(0).getLayouts().get(0).getPages().get(0).getLayoutElements().get(2)
				.getAveActions(AveActionDescription.TriggerType.Click).get(0);
		// Given straight to the action controller with a null sender, without any touch event.
		_readerView.getAveActionController().onAveActionHappened(null, toFeature);
		waitUntil(() -> pageShown("p3", 3));
		assertEquals(1, _readerView.getCurrentArticleIndex());
		// The article pager's current pager must be the very instance held at index 1.
		assertSame(_readerView.getPagerArticles().getCurrentLayoutPager(), _readerView.getPagerArticles().getLayoutPager(1));
		assertTrue(selected(1, 0, false));
	}

	@Test
	public void waitForSyncLoadingEndsAtItsTimeOut() throws InterruptedException {
		LayoutContainer lc = _readerView.getCurrentLayoutContainer();
		// With the sync count raised and no element loading, waitLELoadedSync can only return
		// through its 100 ms time out; the waiter is a daemon thread so a hang cannot keep the JVM
		// running.
		lc.incrLoadedSync();
		Thread waiter = new Thread(() -> lc.waitLELoadedSync(100));
		waiter.setDaemon(true);
		waiter.start();
		waitUntil(() -> !waiter.isAlive());
		// Resets the sync state so the raised count does not stay on this container.
		lc.initLELoadedSync();
	}

	/** An article of two pages whose page pager has no current page yet, as between a new adapter and its page. */
	private LayoutPagerArticle articleWithoutCurrentPage() {
		// Built with null for its last two arguments; updateModel then gives it article 0 as
		// model.
		LayoutPagerArticle article = new LayoutPagerArticle(_activity, _document, null, null);
		article.updateModel(_document.getArticle(0));
		article.getPager().setAdapter(new PagerAdapterPage(_activity, _document, 0), false);
		return article;
	}

	@Test
	public void articleWithoutCurrentPageWaitsForItsModel() {
		// With no current page the article reports WaitingModel rather than failing.
		assertEquals(ILayoutPager.ComponentStateType.WaitingModel, articleWithoutCurrentPage().getComponentStateType());
	}

	@Test
	public void articleWithoutCurrentPageTakesALoadListener() {
		// Passes only if setting the listener does not throw on the missing current page.
		articleWithoutCurrentPage().setLayoutPagerLoadListener(lc -> { });
	}

	@Test
	public void reusedContainerNoLongerFollowsItsOldPage() throws Exception {
		// A copy in which page p2 has an extra part attribute, parsed on its own so its Page
		// objects are separate from _document's.
		String copy = ReaderTestSupport.copyExample(_temp.newFolder(), "document.xml", "<page id=\"p2\"", "<page id=\"p2\" part=\"extra\"");
		List<Page> pages = new AVEDocumentController(_activity, copy).parseDocument().getArticle(0).getLayouts().get(0).getPages();
		LayoutContainer lc = new LayoutContainer(_activity);
		lc.updateModel(pages.get(1));
		lc.updateModel(pages.get(0));
		// Marking the old page's resources available must not pull the container back: it stays
		// ModelAdded for the page it now holds.
		pages.get(1).getStatus().setResourcesAvailable(true);
		assertEquals(ILayoutPager.ComponentStateType.ModelAdded, lc.getComponentStateType());
	}

	@Test
	public void destroyedReaderViewHearsNoMorePageLoads() throws InterruptedException {
		// Held in a local kept reachable by the fence at the end, so it cannot be collected during
		// the test and make the empty log prove nothing.
		ReaderView destroyed = _readerView;
		destroyed.onDestroy();
		// The new view gets no listener, so any entry logged from here on would have come from the
		// destroyed view.
		_selected.clear();
		_readerView = new ReaderView(_activity, _document);
		_activity.setContentView(_readerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		_readerView.goToPageInArticle(0, 0);
		waitUntil(() -> pageShown("p1", 4));
		assertTrue(_selected.isEmpty());
		Reference.reachabilityFence(destroyed);
	}

	@Test
	public void zoomingBackOutGivesTheOriginalSize() {
		LayoutContainer lc = _readerView.getCurrentLayoutContainer();
		// 1.71 is a scale well away from 1.
		lc.setScale(1.71);
		assertFalse(lc.isOriginalSize());
		// 1.71 times 0.1 gives 0.171, below the original scale; the assertion checks the container
		// comes back to its original size.
		lc.setScaleFactor(0.1, 0, 0, true);
		assertTrue(lc.isOriginalSize());
	}

	/** Page p1 of a copy with a portrait layout of 768x900, made 800 wide, in smart fill, laid out in a parent of 768x1024. */
	private LayoutContainer smartFill(double pageHeight) throws Exception {
		// The copy's layout H of 1024x768 becomes a portrait 768x900.
		String copy = ReaderTestSupport.copyExample(_temp.newFolder(), "document.xml", "<layout id=\"H\" width=\"1024\" height=\"768\"/>",
				"<layout id=\"H\" width=\"768\" height=\"900\"/>");
		Page page = new AVEDocumentController(_activity, copy).parseDocument().getArticle(0).getLayouts().get(0).getPages().get(0);
		page.setSize(new Constants.Size(800, pageHeight));
		page.getReaderSettings().setPageDisplay(Constants.PageDisplay.PageDisplaySmartFill);
		LayoutContainer lc = new LayoutContainer(_activity);
		new FrameLayout(_activity).addView(lc);
		lc.updateModel(page);
		lc.initBounds(new Constants.Rect(0, 0, 768, 1024));
		return lc;
	}

	@Test
	public void smartFillCentresAPortraitLayoutFittedToTheWidth() throws Exception {
		LayoutContainer lc = smartFill(900);
		// Fitting the 768x900 layout to the parent's width of 768 keeps it 900 tall, and centring
		// it in 1024 gives (1024 - 900) / 2 = 62 at the top.
		assertEquals(62, lc.getPaddingTop());
		assertEquals(1024, lc.getBounds().size.height, 0.01);
	}

	@Test
	public void moveToTheFootOfATallPageAtScaleOneKeepsItsY() throws Exception {
		// A page 1200 tall leaves room to move down, so at scale 1 the limit keeps the requested y
		// of -200 unchanged.
		assertEquals(-200, smartFill(1200).getAnimationsManager().applyLimitToTransformation(0, -200, 1).y, 0.01);
	}

	@Test
	public void stoppedNavigationAnimationLimitsMovesAgain() {
		LayoutContainer lc = _readerView.getCurrentLayoutContainer();
		// Starting and then stopping a navigation move at scale 2 must restore the move limits, so
		// a 100000 px move in X is refused and addMoveX returns false.
		lc.getAnimationsManager().startAnimationMoveTo(0, 0, 2.0);
		lc.getAnimationsManager().stopAnimationNavigation();
		assertFalse(lc.addMoveX(100000));
	}

	@Test
	public void markersWaitUntilTheFirstOfEachChannelIsLaidOut() throws Exception {
		// an empty marker in a channel of its own, before the intro's marker: it would hide the intro
		String copy = ReaderTestSupport.copyExample(_temp.newFolder(), "document.xml", "<marker id=\"introMarker\"",
				"<marker id=\"empty\" channel=\"a\" x=\"0\" y=\"0\" width=\"0\" height=\"0\"><scrollActions><action type=\"hideElement\" contentID=\"intro\">"
						+ "<parameter name=\"hidden\" value=\"1\"/></action></scrollActions></marker><marker id=\"introMarker\"");
		// The shared view is destroyed and replaced by one reading the edited copy; close later
		// destroys this replacement.
		_readerView.onDestroy();
		_readerView = new ReaderView(_activity, new AVEDocumentController(_activity, copy).parseDocument());
		_activity.setContentView(_readerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		_readerView.goToPageInArticle(1, 0);
		// p3 now has 4 elements, one more than in the plain example, for the added marker.
		waitUntil(() -> pageShown("p3", 4));
		// Lets the markers' scroll actions run before the intro's visibility is checked.
		ReaderTestSupport.settle();
		assertEquals(View.VISIBLE, _readerView.findLayoutElementByID("intro", _readerView.getCurrentLayoutContainer().getLayoutElements()).getVisibility());
	}
}
