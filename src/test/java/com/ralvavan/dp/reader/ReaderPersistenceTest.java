/*
 * Checks that a reader closed and opened again on the same document gets back its display
 * settings, its bookmarks and the last page read. Each test opens through reopen, which destroys
 * every reader started so far before starting a new one with the same key and issue id. The second
 * reader can therefore only see what the first one saved. Bar buttons are tapped on the decor
 * view, and the menus they open are searched in the latest popup window.
 */
package com.ralvavan.dp.reader;

import static com.ralvavan.dp.reader.ReaderTestSupport.EXAMPLE;
import static com.ralvavan.dp.reader.ReaderTestSupport.findText;
import static com.ralvavan.dp.reader.ReaderTestSupport.intent;
import static com.ralvavan.dp.reader.ReaderTestSupport.open;
import static com.ralvavan.dp.reader.ReaderTestSupport.readerView;
import static com.ralvavan.dp.reader.ReaderTestSupport.tap;
import static com.ralvavan.dp.reader.ReaderTestSupport.waitForPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CompoundButton;

import com.ralvavan.dp.reader.model.Constants.PageDisplay;
import com.ralvavan.dp.reader.model.ReaderSettings;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * What the reader keeps for the next opening of a document: settings, bookmarks, last page (jobs 14, 16, 17).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land")
public class ReaderPersistenceTest {

	@Rule
	public TemporaryFolder _temp = new TemporaryFolder();

	/**
	 * Destroys every reader this test started and drains the page loader, so the next test starts
	 * a reader of its own.
	 */
	@After
	public void destroyReaders() throws InterruptedException {
		ReaderTestSupport.destroyAll();
	}

	/**
	 * Reads the most recent popup window of the application, so it must be called only after a tap
	 * has opened the Settings or Bookmarks menu.
	 */
	private static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/**
	 * The earlier readers are destroyed first, so the new one starts only from what they saved.
	 * Showing the menu and browse bar puts the Settings, Bookmarks and Close buttons into the view
	 * tree, where tap can find them by their text.
	 */
	private static ReaderPrivateActivity reopen(String path) throws Exception {
		ReaderTestSupport.destroyAll();
		ReaderPrivateActivity activity = open(intent(path, "k", "issue-001")).get();
		activity.getReaderBarManager().showMenuAndBrowseBar(true);
		return activity;
	}

	@Test
	public void keepsTheSettings() throws Exception {
		ReaderPrivateActivity activity = reopen(EXAMPLE);
		tap(activity.getWindow().getDecorView(), "Settings");
		tap(popup(), "Fit");
		tap(popup(), "Snap to the page edges");
		// The settings model is read directly, to prove that the two taps changed it before the
		// reader is closed.
		ReaderSettings settings = readerView(activity).getAVEDocument().getReaderSettings();
		assertEquals(PageDisplay.PageDisplayFit, settings.getPageDisplay());
		assertFalse(settings.isSnapActivated());

		// The second reader must show the saved choice twice: in its settings model and in the
		// checked state of the Fit button in the menu.
		activity = reopen(EXAMPLE);
		settings = readerView(activity).getAVEDocument().getReaderSettings();
		assertEquals(PageDisplay.PageDisplayFit, settings.getPageDisplay());
		assertFalse(settings.isSnapActivated());
		tap(activity.getWindow().getDecorView(), "Settings");
		assertTrue(((CompoundButton) findText(popup(), "Fit")).isChecked());
	}

	@Test
	public void keepsTheBookmarks() throws Exception {
		// Works on a copy of the example in a temporary folder rather than on the shared EXAMPLE
		// that other tests open.
		String path = ReaderTestSupport.copyExample(_temp.getRoot());
		ReaderPrivateActivity activity = reopen(path);
		// Article and page indexes count from 0, and the bookmark list later names this page
		// "Feature, page 4".
		readerView(activity).goToPageInArticle(1, 1);
		waitForPage(activity, 1, 1);
		// The bar is shown again after the page change, so that the Bookmarks button can be found.
		activity.getReaderBarManager().showMenuAndBrowseBar(true);
		tap(activity.getWindow().getDecorView(), "Bookmarks");
		tap(popup(), "Bookmark this page");
		// Once the page is bookmarked, the same menu offers to remove the bookmark instead.
		assertNotNull(findText(popup(), "Remove this bookmark"));

		// Tapping the entry saved by the first reader must bring the new reader to article 1, page
		// 1.
		activity = reopen(path);
		tap(activity.getWindow().getDecorView(), "Bookmarks");
		tap(popup(), "Feature, page 4");
		waitForPage(activity, 1, 1);

		activity.getReaderBarManager().showMenuAndBrowseBar(true);
		tap(activity.getWindow().getDecorView(), "Bookmarks");
		// Removing the bookmark from the page it marks takes its entry out of the list.
		tap(popup(), "Remove this bookmark");
		assertNull(findText(popup(), "Feature, page 4"));
	}

	@Test
	public void resumesAtTheLastPageRead() throws Exception {
		ReaderPrivateActivity activity = reopen(EXAMPLE);
		readerView(activity).goToPageInArticle(1, 1);
		waitForPage(activity, 1, 1);

		// The reopened reader must reach that page with no navigation of its own.
		waitForPage(reopen(EXAMPLE), 1, 1);
	}
}
