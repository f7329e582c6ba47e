/*
 * Parses a copy of the example document for each test and checks, under Robolectric at 1024x768 in
 * landscape, that a ReaderView builds the expected element types for a page, lays them out, loads
 * and draws them, and that an inline popup shows its text until dismissed. showPage jumps to a
 * page and waits in two stages: first for a container with the given page id and element count,
 * then for the page status to count that many elements loaded. The reader view is only created by
 * the test that needs it, so close destroys it when set and always drains the static page loader.
 */
package com.ralvavan.dp.reader.layoutelements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.engine.navigation.PageLoader;
import com.ralvavan.dp.reader.ReaderTestSupport;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.layoutelements.map.LEMap;
import com.ralvavan.dp.reader.layoutelements.map.MapGoogleMapView;
import com.ralvavan.dp.reader.layoutelements.pdf.LEPDF;
import com.ralvavan.dp.reader.layoutelements.popup.LEPopupContainer;
import com.ralvavan.dp.reader.layoutelements.sound.LESound;
import com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayout;
import com.ralvavan.dp.reader.layoutelements.text.LEText;
import com.ralvavan.dp.reader.layoutelements.video.LEVideo;
import com.ralvavan.dp.reader.layoutelements.webview.LEWebView;
import com.ralvavan.dp.reader.layoutelements.webview.WebViewTouch;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveActionShowPopup;
import com.ralvavan.dp.reader.parser.AVEDocumentController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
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

/** Pages of the example document: their elements built by the factory, loaded and drawn. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land")
public class LayoutElementsTest {

	@Rule
	public TemporaryFolder _temp = new TemporaryFolder();

	private Activity _activity;
	private AVEDocument _document;
	private ReaderView _readerView;

	@Before
	public void openExample() throws Exception {
		String to = ReaderTestSupport.copyExample(_temp.newFolder("issue"));
		_activity = Robolectric.buildActivity(Activity.class).setup().get();
		_document = new AVEDocumentController(_activity, to).parseDocument();
	}

	/** Lets the shared loader thread finish what it waits for on the main looper, which the next test resets. */
	@After
	public void close() throws InterruptedException {
		// Null when the test built no reader view, as in the popup test.
		if (_readerView != null)
			_readerView.onDestroy();
		PageLoader.drain();
	}

	private void waitUntil(BooleanSupplier condition) throws InterruptedException {
		ReaderTestSupport.waitFor(condition, Duration.ofMillis(50));
	}

	private LayoutContainer showPage(int article, int page, String pageId, int elements) throws InterruptedException {
		_readerView.goToPageInArticle(article, page);
		waitUntil(() -> {
			LayoutContainer lc = _readerView.getCurrentLayoutContainer();
			return lc != null && lc.getPageModel().getIndex().equals(pageId) && lc.getLayoutElements().size() == elements;
		});
		LayoutContainer lc = _readerView.getCurrentLayoutContainer();
		// The element count alone is not enough; this second wait on the page's loaded counter
		// makes sure each element finished loading before its size or children are read.
		waitUntil(() -> lc.getPageModel().getStatus().getNbLELoaded() == elements);
		return lc;
	}

	@Test
	public void buildsLoadsAndDrawsTheElementsOfPages() throws InterruptedException {
		_readerView = new ReaderView(_activity, _document);
		_activity.setContentView(_readerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		List<LayoutElement<?>> elements = showPage(0, 1, "p2", 5).getLayoutElements();

		List<Class<?>> types = new ArrayList<Class<?>>();
		HashSet<Integer> ids = new HashSet<Integer>();
		for (LayoutElement<?> le : elements) {
			types.add(le.getClass());
			ids.add(le.getId());
			// Each element has a real size once laid out.
			assertTrue(le.getWidth() > 0 && le.getHeight() > 0);
		}
		assertEquals(Arrays.asList(LEText.class, LEWebView.class, LEMap.class, LESound.class, LEVideo.class), types);
		// Five distinct view ids for the five elements.
		assertEquals(5, ids.size());
		// started: the text has its web view, the map shows the map stand-in
		assertTrue(((ViewGroup) elements.get(0)).getChildAt(0) instanceof WebViewTouch);
		assertTrue(((ViewGroup) elements.get(2)).getChildAt(0) instanceof MapGoogleMapView);
		// the element's frame: x=576 of the 1024 page, at the container's fit scale
		double fit = elements.get(2).getLayoutContainerParent().getScreenFitScale();
		// The 0.5 px tolerance allows for rounding of the scaled origin.
		assertEquals(576 * fit, elements.get(2).getBounds().origin.x, 0.5);

		LayoutContainer lc = showPage(1, 1, "p4", 3);
		// drawn, the PDF element gets its tiles rendered through the native library stand-in
		LayoutElement<?> pdf = lc.getLayoutElements().get(0);
		assertTrue(pdf instanceof LEPDF);
		// A bitmap of the element's own size to draw into; drawing repeats in the poll until the
		// element reports memory in use.
		Canvas canvas = new Canvas(Bitmap.createBitmap(pdf.getWidth(), pdf.getHeight(), Bitmap.Config.ARGB_8888));
		waitUntil(() -> {
			pdf.draw(canvas);
			return pdf.onComputeMemorySize() > 0;
		});

		// the sub-layout shows its first sub-page: an image and a marker
		LESubLayout subLayout = (LESubLayout) lc.getLayoutElements().get(1);
		// The sub-layout's own container fills in later, so its element count is polled.
		waitUntil(() -> subLayout.getCurrentLayoutContainer().getLayoutElements().size() == 2);
	}

	@Test
	public void inlinePopupShowsItsTextUntilDismissed() {
		// The click action of the fourth element on the first page of article 0, a show-popup
		// action.
		AveActionShowPopup showNote = (AveActionShowPopup) _document.getArticle(0).getLayouts().get(0).getPages().get(0)
				.getLayoutElements().get(3).getAveActions(AveActionDescription.TriggerType.Click).get(0);
		LEPopupContainer popup = new LEPopupContainer(_activity, showNote.getContent(), 1);
		popup.show(_activity.getWindow().getDecorView());
		LEText note = (LEText) ((ViewGroup) popup.getContentView()).getChildAt(0);
		assertTrue(popup.isShowing());
		// A width other than 0 shows the note was sized for the popup.
		assertNotEquals(0, note.getLayoutParams().width);
		assertTrue(note.getChildAt(0) instanceof WebViewTouch);

		popup.dismiss();
		assertFalse(popup.isShowing());
		// Dismissing removes the note's web view, leaving it with no child.
		assertEquals(0, note.getChildCount());
	}
}
