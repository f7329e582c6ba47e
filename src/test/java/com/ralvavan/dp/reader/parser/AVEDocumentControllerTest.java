/*
 * Parses the example issue folder on disk through AVEDocumentController and checks the resulting
 * model: articles, pages, layout elements, actions, anchors, reading motions, menu bar and stats
 * settings. The same controller is tried with its asynchronous entry point, on paths that must
 * fail, and on a PDF given either as a folder with a documentInfo.xml or as a bare file.
 * Synchronous parsing returns the document, or null on failure. Asynchronous parsing reports
 * through a listener that fills the shared _status and _parsed fields, which parseAsync polls. A
 * separate test feeds an actions block straight to the SAX actions parser.
 */
package com.ralvavan.dp.reader.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Anchor;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.model.actions.AveActionDescription.TriggerType;
import com.ralvavan.dp.reader.model.actions.AveActionGoToAnchor;
import com.ralvavan.dp.reader.model.actions.AveActionGoToArticle;
import com.ralvavan.dp.reader.model.actions.AveActionGoToWeb;
import com.ralvavan.dp.reader.model.actions.AveActionHideElement;
import com.ralvavan.dp.reader.model.actions.AveActionShowPopup;
import com.ralvavan.dp.reader.model.gui.MenuBarItemDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageCollectionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEMarkerDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESoundDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESubLayoutDescription;
import com.ralvavan.dp.reader.model.layoutelements.LETextDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEToggleButtonDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEVideoDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEWebViewDescription;
import com.ralvavan.dp.reader.model.layoutelements.map.LEMapDescription;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AVEDocumentControllerTest {

	/**
	 * Resolved against the working directory and made absolute, so expected file paths can be
	 * built by plain concatenation below.
	 */
	private static final String EXAMPLE = new File("example/issue").getAbsolutePath();

	/**
	 * Gives each test fresh folders and files, which are removed after the test.
	 */
	@Rule
	public TemporaryFolder _temp = new TemporaryFolder();

	private final Context _context = RuntimeEnvironment.getApplication();
	/**
	 * A Boolean rather than a boolean, so null means the listener has not reported yet; parseAsync
	 * loops on that.
	 */
	private Boolean _status;
	private AVEDocument _parsed;

	private AVEDocument parse(String path) {
		return new AVEDocumentController(_context, path).parseDocument();
	}

	/**
	 * Looks only at the first layout of an article; page is an index within that layout.
	 */
	private static List<LayoutElementDescription> elements(AVEDocument doc, int article, int page) {
		return doc.getArticle(article).getLayouts().get(0).getPages().get(page).getLayoutElements();
	}

	@Test
	public void parsesTheExample() {
		AVEDocument doc = parse(EXAMPLE);
		assertEquals(2, doc.getArticles().size());
		assertEquals("Feature", doc.getArticle(1).getTitle());
		// The second page of the Feature article, whose id is p4.
		Page p4 = doc.getArticle(1).getLayouts().get(0).getPages().get(1);
		assertEquals("p4", p4.getIndex());
		// The page index is a separate string from the page id: "3" here against "p4".
		assertEquals("3", p4.getPageIndex());
		// The thumbnail path is resolved against the document folder.
		assertEquals(EXAMPLE + "/thumbs/p4.png", p4.getThumbnailFilePath());

		List<LayoutElementDescription> cover = elements(doc, 0, 0);
		// The cover holds four elements in order: an image, an element with a go-to-web click
		// action, a toggle button, and an element whose click opens a popup.
		assertEquals(4, cover.size());
		LEImageDescription image = (LEImageDescription) cover.get(0);
		assertEquals(EXAMPLE + "/images/cover.png", image.getFileSource().getAbsoluteFilePath());
		assertEquals(0.1f, image.getKenBurnsDescription().getKenBurnsAmplitude(), 0);
		LEToggleButtonDescription toFeature = (LEToggleButtonDescription) cover.get(2);
		// The relative x is expected as 288/1024, about 0.281; the 1e-9 tolerance absorbs
		// floating-point rounding.
		assertEquals(288.0 / 1024, toFeature.getRelativeFrame().origin.x, 1e-9);
		assertEquals(1, toFeature.getChannel());
		// The unique id joins the page id and the element id with a slash.
		assertEquals("p1/toFeature", toFeature.getUniqueID());

		// Actions are listed per trigger type; this takes the first Click action.
		AveActionGoToWeb web = (AveActionGoToWeb) cover.get(1).getAveActions(TriggerType.Click).get(0);
		assertTrue(web.isExternMode());
		assertEquals("The browser will open.", web.getWarningMessage());
		assertEquals("feature", ((AveActionGoToAnchor) toFeature.getAveActions(TriggerType.Click).get(0)).getAnchorId());
		AveActionShowPopup popup = (AveActionShowPopup) cover.get(3).getAveActions(TriggerType.Click).get(0);
		assertEquals("note", popup.getContent().getID());
		// The popup content is itself a parsed text element with its own id and styled HTML.
		assertTrue(((LETextDescription) popup.getContent()).getHTMLContentWithStyle().contains("A note shown"));

		List<LayoutElementDescription> around = elements(doc, 0, 1);
		assertTrue(around.get(1) instanceof LEWebViewDescription);
		assertEquals(Constants.FileSourceType.Folder, around.get(1).getFileSource().getType());
		assertEquals(1, ((LEMapDescription) around.get(2)).getAnnotations().size());
		// The negated check keeps a video from passing as a sound, so element 3 must be a plain
		// sound while element 4 is the video.
		assertTrue(around.get(3) instanceof LESoundDescription && !(around.get(3) instanceof LEVideoDescription));
		assertTrue(around.get(4) instanceof LEVideoDescription);

		List<LayoutElementDescription> feature = elements(doc, 1, 0);
		assertEquals(2, ((LEImageCollectionDescription) feature.get(1)).getImages().size());
		LEMarkerDescription marker = (LEMarkerDescription) feature.get(2);
		// A marker appears both among the page's layout elements and in the page's marker list.
		assertEquals(marker, doc.getArticle(1).getLayouts().get(0).getPages().get(0).getMarkers().get(0));
		assertTrue(marker.getAveActions(TriggerType.Scroll).get(0) instanceof AveActionHideElement);
		assertEquals(0, ((LEPDFDescription) p4.getLayoutElements().get(0)).getPageIndex());
		LESubLayoutDescription steps = (LESubLayoutDescription) p4.getLayoutElements().get(1);
		assertEquals(2, steps.getPages().size());
		assertEquals(2, steps.getPages().get(1).getLayoutElements().size());

		// An anchor resolves to an article index and a page index within that article.
		Anchor featureAnchor = doc.getAnchor("feature");
		assertEquals(1, featureAnchor.getArticleIndex());
		assertEquals(0, featureAnchor.getPageIndexInArticle());
		// step2 is a marker inside the sublayout "steps" on p4, so its page index in the article
		// is 1 (p4's position) and it keeps the sublayout's element id.
		Anchor step2 = doc.getAnchor("step2");
		assertEquals(Anchor.AnchorType.SublayoutMarker, step2.getAnchorType());
		assertEquals(1, step2.getPageIndexInArticle());
		assertEquals("steps", step2.getLayoutElementID());

		// Reading motions are chained across pages: rm1 on the first Feature page points on to rm2
		// on p4, and rm2 points back to rm1 as the first of the chain.
		ReadingMotion rm1 = doc.getArticle(1).getLayouts().get(0).getPages().get(0).getReadingMotions().get(0);
		ReadingMotion rm2 = p4.getReadingMotions().get(0);
		assertSame(rm2, rm1.getNextReadingMotion());
		assertSame(rm1, rm2.getFirstReadingMotion());
		assertEquals("p4", rm2.getPageID());
		assertEquals(Constants.ReadingZoneType.ReadingZoneTypeTitle, rm1.getReadingZones().get(0).getType());
		// The zone's relative y is expected as 160/768, about 0.208.
		assertEquals(160.0 / 768, rm1.getReadingZones().get(1).getZone().origin.y, 1e-9);

		// The menu bar must hold an item with id -10, and its fifth item must go to article 1.
		assertTrue(doc.getMenuBar().containsItem(-10));
		MenuBarItemDescription item = doc.getMenuBar().getItems().get(4);
		assertEquals(1, ((AveActionGoToArticle) item.getAveAction()).getArticleIndex());
		assertEquals(1, doc.getStatsSettings().size());
	}

	@Test
	public void actionsParserReportsTheEndOfItsBlock() throws Exception {
		// Built with a null argument so the handler can run on its own, outside a document parse.
		AVEActionsParser<LayoutElementDescription> actions = new AVEActionsParser<LayoutElementDescription>(null);
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		// The parser receives the handler's SAX callbacks for a one-action block.
		factory.newSAXParser().parse(new ByteArrayInputStream("<actions><action type=\"goToWeb\"/></actions>".getBytes()), actions);
		assertEquals(1, actions.getAveActions().size());
		// isDone turns true once the closing actions element has been read, which marks the end of
		// the handler's block.
		assertTrue(actions.isDone());
	}

	/**
	 * Waits up to 500 rounds of idling the main looper and sleeping 10 ms, about 5 s, for the
	 * listener to set _status. An interrupt ends the wait early, and the caller's assertions then
	 * fail on a null status.
	 */
	private void parseAsync(String path) {
		AVEDocumentController controller = new AVEDocumentController(_context, path);
		controller.setOnDocumentParsedListener((status, document) -> {
			_status = status;
			_parsed = document;
		});
		controller.parseDocumentAsync();
		for (int i = 0; i < 500 && _status == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				break;
			}
		}
	}

	@Test
	public void parsesTheExampleAsync() {
		parseAsync(EXAMPLE);
		assertTrue(_status);
		assertEquals(2, _parsed.getArticles().size());
	}

	@Test
	public void failsWithoutDocumentInfoUnknownFormatOrMissingDocument() throws Exception {
		// Four inputs must each yield null: a folder with no documentInfo.xml, a file of an
		// unknown format, a path that does not exist, and a .pdf file whose bytes are not a PDF.
		assertNull(parse(_temp.newFolder().getPath()));
		assertNull(parse(EXAMPLE + "/toc.xml"));
		assertNull(parse(EXAMPLE + "/missing"));
		File notPdf = _temp.newFile("broken.pdf");
		Files.write(notPdf.toPath(), "not a pdf".getBytes());
		assertNull(parse(notPdf.getPath()));
		// On the asynchronous path the same missing document is reported as a false status instead
		// of a null result.
		parseAsync(EXAMPLE + "/missing");
		assertFalse(_status);
	}

	@Test
	public void parsesPdfFolderAndSinglePdf() throws Exception {
		File folder = _temp.newFolder();
		Files.copy(new File(EXAMPLE, "doc.pdf").toPath(), new File(folder, "doc.pdf").toPath());
		// A minimal documentInfo.xml that declares a single PDF reader, marked as the start
		// reader.
		Files.write(new File(folder, "documentInfo.xml").toPath(), ("<documentInfo><readers>"
				+ "<reader id=\"pdf\" type=\"PDF\" fileName=\"doc.pdf\" startReader=\"true\"/></readers></documentInfo>").getBytes());
		// The folder and the bare PDF path must both produce the same model.
		for (String path : new String[] { folder.getPath(), EXAMPLE + "/doc.pdf" }) {
			AVEDocument doc = parse(path);
			assertEquals(2, doc.getArticles().size());
			// The second article's first page is a Spread joining PDF pages 1 and 2, so its page
			// index reads "1;2".
			Spread spread = (Spread) doc.getArticle(1).getLayouts().get(0).getPages().get(0);
			assertEquals("1;2", spread.getPageIndex());
			assertEquals(600, spread.getSize().width, 0);
			LEPDFDescription second = (LEPDFDescription) spread.getLayoutElements().get(1);
			assertEquals(2, second.getPageIndex());
			// The second PDF page starts at relative x 0.5, the right half of a spread 600 wide;
			// it is PDF page 2, which is 400 high.
			assertEquals(0.5, second.getRelativeFrame().origin.x, 1e-9);
			assertEquals(400, second.getPdfPageSize().height, 0);
			assertEquals(Constants.AVEDocumentType.AVEDocumentTypePdf, spread.getReaderSettings().getDocumentType());
			// A PDF document offers both horizontal and vertical layouts and gets a menu bar with
			// items.
			assertTrue(doc.isAvailableHLayout() && doc.isAvailableVLayout());
			assertFalse(doc.getMenuBar().getItems().isEmpty());
		}
	}
}
