/*
 * Builds an AVEDocument from a magazine XML file as a SAX handler. Document and reader-setting
 * attributes go straight onto the document, and layouts declared inside <layouts> become size
 * descriptions. Later <layout> tags in an article look those descriptions up by id, so the
 * declarations must come first. Pages and nested elements are tracked with two stacks, `_pages`
 * and `_elements`. Each one's top is where the next page child or element child goes. Action
 * blocks are handed whole to an AVEActionsParser until their closing tag. When the document ends,
 * showPopup actions are matched to elements recorded by id.
 */
package com.ralvavan.dp.reader.parser;

import android.content.Context;
import android.graphics.Color;

import com.ralvavan.dp.reader.engine.ReaderEngineConstants;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Anchor;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.Layout;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.PageTransition;
import com.ralvavan.dp.reader.model.ReaderSettings;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.ReadingMotionDescription;
import com.ralvavan.dp.reader.model.ReadingZone;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveActionShowPopup;
import com.ralvavan.dp.reader.model.layoutelements.LEImageCollectionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEMarkerDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESoundDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESubLayoutDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESubLayoutPageDescription;
import com.ralvavan.dp.reader.model.layoutelements.LETextDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEToggleButtonDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEVideoDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEWebViewDescription;
import com.ralvavan.dp.reader.model.layoutelements.map.LEMapDescription;
import com.ralvavan.dp.reader.model.layoutelements.map.MapAnnotationDescription;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Parses a magazine document file (the format is described in the project README).
 */
public class AVEMagDocumentParser extends AVEDocumentParser {

	private static final String POPUPS = "popups";

	/**
	 * True between <layouts> and </layouts>; it decides whether a <layout> tag declares a
	 * description or opens a layout in the current article.
	 */
	private boolean _inLayouts;
	private Article _article;
	/**
	 * Starts at -1 so that the first <article> increments it to 0.
	 */
	private int _articleIndex = -1;
	private Layout _layout;
	/**
	 * Id of the open layout; it keys both the page counters and the reading-motion chains.
	 */
	private String _layoutId;
	/**
	 * The top-level page being filled; it is null outside pages, and elements met then are treated
	 * as popups.
	 */
	private Page _page;
	/** The pages elements go to: the current page, then the sub-layout pages inside it. */
	private final Deque<Page> _pages = new ArrayDeque<Page>();
	/**
	 * Open element descriptions, innermost on top; nested tags, action blocks, kenBurns and
	 * annotations read their parent from here.
	 */
	private final Deque<LayoutElementDescription> _elements = new ArrayDeque<LayoutElementDescription>();
	/**
	 * Every element by its declared or generated id; a later element with the same id replaces the
	 * earlier one.
	 */
	private final Map<String, LayoutElementDescription> _byId = new HashMap<String, LayoutElementDescription>();
	/**
	 * Kept until endDocument because a popup's content element may be declared after the action
	 * that shows it.
	 */
	private final List<AveActionShowPopup> _popupActions = new ArrayList<AveActionShowPopup>();
	/**
	 * Last top-level page number used per layout id, never reset, so two articles using layout "A"
	 * with two pages each number them 0, 1, 2, 3.
	 */
	private final Map<String, Integer> _pageCounters = new HashMap<String, Integer>();
	/**
	 * Last reading motion per layout id, so each new motion can be linked to the one before it.
	 */
	private final Map<String, ReadingMotion> _lastReadingMotions = new HashMap<String, ReadingMotion>();
	/**
	 * Motion that following <zone> tags add to; a zone met before any readingMotion fails on null.
	 */
	private ReadingMotion _readingMotion;
	/**
	 * Non-null only inside an actions or scrollActions block; while set, every SAX event goes to
	 * it.
	 */
	private AVEActionsParser<LayoutElementDescription> _actionsParser;
	/**
	 * Tag that opened the block, so only its own end tag closes it.
	 */
	private String _actionsTag;
	private StringBuilder _text;
	/**
	 * Copy of the text tag's attributes, because they are read at the end tag and SAX may reuse
	 * its Attributes object once startElement returns.
	 */
	private Attributes _textAttributes;
	/**
	 * Counter behind the "le1", "le2", … ids given to elements without an id attribute.
	 */
	private int _generatedIds;

	public AVEMagDocumentParser(Context context, String documentXMLPath) {
		super(context, documentXMLPath);
	}

	@Override
	public Page getCurrentPage() {
		return _page;
	}

	@Override
	public int getCurrentArticleIndex() {
		return _articleIndex;
	}

	@Override
	public int getCurrentPageInArticleIndex() {
		// Position of the current top-level page in its layout: 0 before any layout opens, and -1
		// between pages, when `_page` is null and not in the list.
		return _layout == null ? 0 : _layout.getPages().indexOf(_page);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes a) throws SAXException {
		// Inside an action block even tags such as "page" or "image" belong to the actions parser
		// and never reach the switch.
		if (_actionsParser != null) {
			_actionsParser.startElement(uri, localName, qName, a);
			return;
		}
		// Read before the switch: the innermost open element, or null when the tag sits directly
		// in a page or outside any page.
		LayoutElementDescription parent = _elements.peek();
		switch (localName) {
			case "document":
				startDocumentElement(a);
				break;
			case "readerSettings":
				startReaderSettings(a);
				break;
			case "layouts":
				_inLayouts = true;
				break;
			case "layout":
				startLayout(a);
				break;
			case "article":
				_article = new Article(_aveDocument);
				_article.setTitle(a.getValue("title"));
				_aveDocument.getArticles().add(_article);
				// Kept in step with the articles list, so it equals the new article's position.
				_articleIndex++;
				break;
			case "page":
				startPage(a, parent);
				break;
			case "anchor":
				Anchor anchor = new Anchor();
				anchor.setName(a.getValue("name"));
				// Only "sublayoutMarker" changes the anchor type; any other value leaves Anchor's
				// default.
				if ("sublayoutMarker".equals(a.getValue("type"))) {
					anchor.setAnchorType(Anchor.AnchorType.SublayoutMarker);
				}
				anchor.setLayoutElementID(a.getValue("element"));
				// Anchors are registered against the top-level page even when a sub-layout page is
				// on top of `_pages`.
				registerAnchor(anchor, _page);
				break;
			case "readingMotion":
				startReadingMotion(a);
				break;
			case "zone":
				ReadingZone zone = new ReadingZone();
				// Zone coordinates are fractions of the top-level page size, computed as in
				// frame().
				zone.setZone(frame(a, _page.getSize()));
				if (a.getValue("type") != null) {
					// The type is looked up by prefixing the capitalised value, e.g. "foo" becomes
					// "ReadingZoneTypeFoo"; an unknown name makes valueOf throw
					// IllegalArgumentException.
					zone.setType(Constants.ReadingZoneType.valueOf("ReadingZoneType" + capitalize(a.getValue("type"))));
				}
				zone.setSceneId(a.getValue("sceneId"));
				_readingMotion.getReadingZones().add(zone);
				break;
			case "actions":
			case "scrollActions":
				_actionsParser = new AVEActionsParser<LayoutElementDescription>(_aveDocument);
				// The owning element is the open one, so actions must sit inside an element;
				// endActions adds to it.
				_actionsParser.setLayoutElementDescription(parent);
				_actionsTag = localName;
				break;
			case "kenBurns":
				((LEImageDescription) parent).setKenBurnsDescription(kenBurns(a));
				break;
			case "annotation":
				((LEMapDescription) parent).getAnnotations().add(annotation(a));
				break;
			default:
				// Unknown tags yield null and are skipped; their end tags are skipped too because
				// isElement rejects them.
				LayoutElementDescription desc = createElement(localName, a);
				if (desc != null) {
					addElement(desc, a, parent);
				}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (_actionsParser != null) {
			// Only the matching end tag closes the block; endActions then hands the collected
			// actions to the open element.
			if (localName.equals(_actionsTag)) {
				endActions();
			} else {
				_actionsParser.endElement(uri, localName, qName);
			}
			return;
		}
		switch (localName) {
			case "layouts":
				_inLayouts = false;
				break;
			case "page":
				_pages.pop();
				// Closing a sub-layout page leaves `_page` set; only closing the outermost page
				// clears it, so later elements become popups.
				if (_pages.isEmpty()) {
					_page = null;
				}
				break;
			case "text":
				// The buffered characters become the text's HTML; trim drops the whitespace around
				// the content, and the pop pairs with the push in addElement.
				buildHtml((LETextDescription) _elements.peek(), _text.toString().trim(), _textAttributes);
				_text = null;
				_elements.pop();
				break;
			default:
				// Pops must match the pushes in addElement, which happen for exactly the tags
				// createElement builds.
				if (isElement(localName)) {
					_elements.pop();
				}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// Characters are kept only inside an action block or a text element; all other character
		// data is dropped.
		if (_actionsParser != null) {
			_actionsParser.characters(ch, start, length);
		} else if (_text != null) {
			_text.append(ch, start, length);
		}
	}

	/**
	 * Resolves each showPopup action's element id into its content.
	 */
	@Override
	public void endDocument() throws SAXException {
		for (AveActionShowPopup popup : _popupActions) {
			// An id that matches no element gives null content.
			popup.setContent(_byId.get(popup.getContentRef()));
		}
	}

	private void startDocumentElement(Attributes a) {
		_aveDocument.setDocumentType(Constants.AVEDocumentType.AVEDocumentTypeMag);
		_aveDocument.setPagingMode(Constants.parseInt(a.getValue("pagingMode")));
		if (a.getValue("articleNavigation") != null) {
			// Upper-cased with Locale.US so that the device locale cannot change letter casing
			// before the enum lookup; unknown names throw.
			_aveDocument.setArticleNavigation(AVEDocument.NavigationModeType.valueOf(a.getValue("articleNavigation").toUpperCase(Locale.US)));
		}
		// Absent flags fall back to these defaults: swipe and fade on; right-to-left, last-page
		// saving and article-session saving off.
		_aveDocument.setSwipeEnabled(bool(a, "swipeEnabled", true));
		_aveDocument.setRightToLeftMode(bool(a, "rightToLeft", false));
		_aveDocument.setFadeTransitionEnable(bool(a, "fadeTransition", true));
		_aveDocument.setLastPageReadSaved(bool(a, "saveLastPage", false));
		_aveDocument.setArticleSessionSaved(bool(a, "saveArticleSession", false));
		_aveDocument.setIndexForSummaryArticle(Constants.parseInt(a.getValue("summaryArticle")));
	}

	private void startReaderSettings(Attributes a) {
		ReaderSettings settings = _aveDocument.getReaderSettings();
		// Each setting keeps its current value when the attribute is absent.
		settings.setGuidedNavigationActivated(bool(a, "guidedNavigation", settings.isGuidedNavigationActivated()));
		settings.setRMDetectorActivated(bool(a, "rmDetector", settings.isRMDetectorActivated()));
		settings.setSnapActivated(bool(a, "snap", settings.isSnapActivated()));
		// Parsed as a double and then truncated, so "2.9" gives 2.
		settings.setGlassPanTimeOut((int) number(a, "glassPanTimeOut", settings.getGlassPanTimeOut()));
		settings.setZoomMax((float) number(a, "zoomMax", settings.getZoomMax()));
		if (a.getValue("pageDisplay") != null) {
			settings.setPageDisplay(Constants.PageDisplay.valueOf("PageDisplay" + capitalize(a.getValue("pageDisplay"))));
		}
	}

	private void startLayout(Attributes a) {
		String id = a.getValue("id");
		// Inside <layouts> a layout only declares an id and size, with 0 for missing dimensions; a
		// repeated id replaces the earlier description.
		if (_inLayouts) {
			LayoutDescription description = new LayoutDescription();
			description.setId(id);
			description.setSize(new Constants.Size(number(a, "width", 0), number(a, "height", 0)));
			_aveDocument.getLayoutDesc().put(id, description);
		} else {
			_layout = new Layout();
			// Elsewhere the tag starts a layout in the open article, which must exist, using a
			// description that should already be declared; an unknown id yields null and the first
			// page then fails reading its size.
			_layout.setLayoutDescription(_aveDocument.getLayoutDesc().get(id));
			_article.getLayouts().add(_layout);
			_layoutId = id;
		}
	}

	private void startPage(Attributes a, LayoutElementDescription parent) {
		Page page;
		Constants.Size defaultSize;
		// A page whose parent is a sub-layout element is one of that sub-layout's pages rather
		// than a page of the layout.
		if (parent instanceof LESubLayoutDescription) {
			LESubLayoutPageDescription subPage = new LESubLayoutPageDescription();
			subPage.setScrollDirection(Constants.parseInt(a.getValue("scrollDirection")));
			subPage.setFadeSize((float) number(a, "fadeSize", LESubLayoutPageDescription.FADE_SIZE_DEFAULT));
			((LESubLayoutDescription) parent).getPages().add(subPage);
			// The default size is the sub-layout's fractional frame times the enclosing page size:
			// a 0.5 × 0.25 frame on a 1024 × 768 page gives 512 × 192.
			defaultSize = new Constants.Size(parent.getRelativeFrame().size.width * _pages.peek().getSize().width,
					parent.getRelativeFrame().size.height * _pages.peek().getSize().height);
			page = subPage;
			// For a sub-layout page this is its position inside the sub-layout, not in the
			// article.
			page.setIndexInArticle(((LESubLayoutDescription) parent).getPages().size() - 1);
		} else {
			page = new Page();
			_page = page;
			_layout.getPages().add(page);
			page.setParentLayout(_layout);
			page.setIndexInArticle(_layout.getPages().size() - 1);
			defaultSize = _layout.getLayoutDescription().getSize();
			// First page of a layout id gets 0, then 1, 2, …; an explicit pageIndex attribute
			// overrides the number but still advances the counter.
			Integer counter = _pageCounters.get(_layoutId);
			counter = counter == null ? 0 : counter + 1;
			_pageCounters.put(_layoutId, counter);
			page.setPageIndex(a.getValue("pageIndex") != null ? a.getValue("pageIndex") : String.valueOf(counter));
			page.setThumbnailFilePath(paths(a.getValue("thumbnail")));
			page.setPreviewFilePath(paths(a.getValue("preview")));
			String part = a.getValue("part");
			if (part != null) {
				page.setResourceName(part);
				// A part name points the page's resources at a folder of that name under the
				// document path.
				page.setResourcesPath(_documentPath + File.separator + ReaderEngineConstants.ZAVE_PART_FOLDER + File.separator + part);
			}
		}
		page.setIndex(a.getValue("id"));
		page.setArticleIndex(_articleIndex);
		// Explicit width and height override the default, one dimension at a time.
		page.setSize(new Constants.Size(number(a, "width", defaultSize.width), number(a, "height", defaultSize.height)));
		page.setStatTag(a.getValue("statTag"));
		if (a.getValue("transition") != null) {
			page.getTransition().setType(PageTransition.TransitionType.valueOf(a.getValue("transition").toUpperCase(Locale.US)));
		}
		page.setReaderSettings(_aveDocument.getReaderSettings());
		// Pushed so that elements declared next are added to this page until its end tag.
		_pages.push(page);
	}

	/**
	 * Links the reading motions of one layout id into a chain, in document order.
	 */
	private void startReadingMotion(Attributes a) {
		_readingMotion = new ReadingMotion();
		// The motion is tied to the open top-level page by that page's id, so it must appear
		// inside a page.
		_readingMotion.setPageID(_page.getIndex());
		ReadingMotionDescription description = new ReadingMotionDescription();
		description.setStatTag(a.getValue("statTag"));
		_readingMotion.setReadingMotionDescription(description);
		// put returns the motion previously recorded for this layout id, so motions chain across
		// pages: R1 on page 0 and R2 on page 1 give R1.next = R2 and R2.previous = R1.
		ReadingMotion previous = _lastReadingMotions.put(_layoutId, _readingMotion);
		if (previous != null) {
			previous.setNextReadingMotion(_readingMotion);
			_readingMotion.setPreviousReadingMotion(previous);
		}
		_page.getReadingMotions().add(_readingMotion);
	}

	private static boolean isElement(String tag) {
		// This list must name exactly the tags createElement builds, or endElement's pops get out
		// of step with the pushes.
		return Arrays.asList("image", "toggleButton", "text", "webView", "pdf", "marker", "sound", "video",
				"imageCollection", "map", "subLayout").contains(tag);
	}

	/**
	 * @return the description for an element tag with its own attributes set, or null for other tags
	 */
	private LayoutElementDescription createElement(String tag, Attributes a) {
		switch (tag) {
			case "image":
				return image(new LEImageDescription(), a);
			case "toggleButton":
				// Built through image() so the toggle also receives all image attributes.
				LEToggleButtonDescription toggle = image(new LEToggleButtonDescription(), a);
				toggle.setSelectedImage(source(a.getValue("selected")));
				toggle.setTouchType(LEToggleButtonDescription.LEToggleTouchType.getTouchType(Constants.parseInt(a.getValue("touchType"))));
				toggle.setGrayedWhenPressed(bool(a, "grayedWhenPressed", true));
				toggle.setInitiallySelected(bool(a, "initiallySelected", false));
				// Without a channel attribute the channel is -1.
				toggle.setChannel((int) number(a, "channel", -1));
				return toggle;
			case "text":
				// Starts character buffering; endElement turns the buffer into HTML.
				_text = new StringBuilder();
				_textAttributes = new AttributesImpl(a);
				return new LETextDescription();
			case "webView":
				LEWebViewDescription web = new LEWebViewDescription();
				web.setScroll(bool(a, "scroll", false));
				web.setScale(bool(a, "scale", false));
				web.setBackgroundTransparent(bool(a, "transparent", false));
				if (a.getValue("alternateImage") != null) {
					LEImageDescription alternate = new LEImageDescription();
					alternate.setFileSource(source(a.getValue("alternateImage")));
					// The alternate image covers the whole web view: frame 0,0,1,1 with no own
					// size.
					alternate.setRelativeFrame(new Constants.Rect(0, 0, 1, 1), null);
					web.setAlternateImageDescription(alternate);
				}
				return web;
			case "pdf":
				LEPDFDescription pdf = new LEPDFDescription();
				pdf.setPageIndex(Constants.parseInt(a.getValue("pdfPage")));
				// Source rectangle uses the "x;y;w;h" form read by rect().
				pdf.setSrcRect(rect(a.getValue("srcRect")));
				pdf.setTileOnlyWhenScaledEnabled(bool(a, "tileOnlyWhenScaled", false));
				return pdf;
			case "marker":
				LEMarkerDescription marker = new LEMarkerDescription();
				marker.setMarkerName(a.getValue("name"));
				marker.setChannelID(a.getValue("channel"));
				return marker;
			case "sound":
				return new LESoundDescription();
			case "video":
				return new LEVideoDescription();
			case "imageCollection":
				return new LEImageCollectionDescription();
			case "map":
				return map(a);
			case "subLayout":
				return new LESubLayoutDescription();
			default:
				return null;
		}
	}

	/**
	 * Sets the common attributes and puts the element in its collection, on its page, or with the popups.
	 */
	private void addElement(LayoutElementDescription desc, Attributes a, LayoutElementDescription parent) {
		// Missing ids are generated from the counter, so the first two unnamed elements become
		// "le1" and "le2".
		String id = a.getValue("id") != null ? a.getValue("id") : "le" + (++_generatedIds);
		desc.setID(id);
		if (a.getValue("group") != null) {
			// "a;b" gives ["a", "b"], copied into an ArrayList because Arrays.asList has a fixed
			// size.
			desc.setGroupsIDs(new ArrayList<String>(Arrays.asList(a.getValue("group").split(";"))));
		}
		desc.setStatTag(a.getValue("statTag"));
		desc.setFileSource(source(a.getValue("src")));
		if (a.getValue("backgroundColor") != null) {
			// Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
			// IllegalArgumentException on anything it does not know.
			desc.setBackgroundColor(Color.parseColor(a.getValue("backgroundColor")));
		}
		desc.setUserInteractionEnable(bool(a, "userInteraction", true));
		desc.setFullScreen(bool(a, "fullScreen", false));
		desc.setButton(bool(a, "button", false));
		desc.setPersistent(bool(a, "persistent", false));
		// The innermost open page, possibly a sub-layout page; null when the element sits outside
		// all pages.
		Page page = _pages.peek();
		Constants.Size ownSize = new Constants.Size(number(a, "width", 0), number(a, "height", 0));
		// Collection children are added to the collection, not the page, fill the cell, and get
		// paths like "p1/coll/img"; any child that is not an image description throws
		// ClassCastException.
		if (parent instanceof LEImageCollectionDescription) {
			((LEImageCollectionDescription) parent).addImage((LEImageDescription) desc);
			desc.setUniqueID(parent.getUniqueID() + "/" + id);
			desc.setRelativeFrame(new Constants.Rect(0, 0, 1, 1), ownSize);
		} else if (page == null) {
			desc.setUniqueID(POPUPS + "/" + id);
			desc.setRelativeFrame(new Constants.Rect(0, 0, 1, 1), ownSize);
		} else {
			desc.setUniqueID(page.getIndex() + "/" + id);
			// Frame as fractions of the page: x=256 and width=512 on a 1024-wide page give 0.25
			// and 0.5.
			desc.setRelativeFrame(frame(a, page.getSize()), page.getSize());
			page.getLayoutElements().add(desc);
			if (desc instanceof LEMarkerDescription) {
				// Markers are also listed on their own on the page, besides being layout elements.
				page.getMarkers().add((LEMarkerDescription) desc);
			}
		}
		_byId.put(id, desc);
		// Pushed in every case so nested tags, including images in a collection or popup children,
		// see it as their parent.
		_elements.push(desc);
	}

	private void endActions() {
		// Actions that keep the Default trigger get Click from an "actions" block and Scroll from
		// a "scrollActions" block; explicitly set triggers are left alone.
		AveActionDescription.TriggerType trigger = _actionsTag.equals("actions") ? AveActionDescription.TriggerType.Click
				: AveActionDescription.TriggerType.Scroll;
		for (AveActionDescription action : _actionsParser.getAveActions()) {
			if (action.getTriggerType() == AveActionDescription.TriggerType.Default) {
				action.setTriggerType(trigger);
			}
			if (action instanceof AveActionShowPopup) {
				_popupActions.add((AveActionShowPopup) action);
			}
			// All actions go to the innermost open element; a block at page level finds no element
			// and fails on null.
			_elements.peek().addAveAction(action);
		}
		// Clearing the parser returns all following events to this handler.
		_actionsParser = null;
	}

	/**
	 * Generic so that a toggle button gets its own type back after the shared image attributes are
	 * set.
	 */
	private <T extends LEImageDescription> T image(T image, Attributes a) {
		image.setThumbSource(source(a.getValue("thumb")));
		image.setCaption(a.getValue("caption"));
		image.setShowedCaption(bool(a, "showCaption", false));
		image.setFullScreenCaption(a.getValue("fullScreenCaption"));
		if (a.getValue("cellBackgroundColor") != null) {
			image.setCellBackgroundColor(Color.parseColor(a.getValue("cellBackgroundColor")));
		}
		image.setTransparentInLayout(bool(a, "transparent", false));
		image.setPanZoom(bool(a, "panZoom", false));
		if (a.getValue("fileName") != null) {
			// The file name is stored both as given and as an absolute path under the document
			// folder.
			image.setFileName(a.getValue("fileName"), _documentPath + File.separator + a.getValue("fileName"));
		}
		if (a.getValue("reelFormat") != null) {
			image.setPZReelImageFormat(a.getValue("reelFormat"));
		}
		image.setPZTileWidth(Constants.parseInt(a.getValue("tileWidth")));
		image.setPZRealSize(Constants.parseInt(a.getValue("realWidth")), Constants.parseInt(a.getValue("realHeight")));
		image.setRelativeContentRect(rect(a.getValue("contentRect")));
		return image;
	}

	private static LEImageDescription.KenBurnsDescription kenBurns(Attributes a) {
		LEImageDescription.KenBurnsDescription kenBurns = new LEImageDescription.KenBurnsDescription();
		kenBurns.setKenBurnsCurve(Constants.parseInt(a.getValue("curve")));
		kenBurns.setKenBurnsMode(Constants.parseInt(a.getValue("mode")));
		kenBurns.setKenBurnsDelay(Constants.parseInt(a.getValue("delay")));
		kenBurns.setKenBurnsDuration(Constants.parseInt(a.getValue("duration")));
		// Amplitude defaults to 0; the four frames are null when their attribute is absent.
		kenBurns.setKenBurnsAmplitude((float) number(a, "amplitude", 0));
		kenBurns.setKenBurnsStartFrame(rect(a.getValue("startFrame")));
		kenBurns.setKenBurnsEndFrame(rect(a.getValue("endFrame")));
		kenBurns.setKenBurnsRelStartFrame(rect(a.getValue("relStartFrame")));
		kenBurns.setKenBurnsRelEndFrame(rect(a.getValue("relEndFrame")));
		return kenBurns;
	}

	private LEMapDescription map(Attributes a) {
		LEMapDescription map = new LEMapDescription();
		if (a.getValue("mapType") != null) {
			map.setMapType(LEMapDescription.LEMapType.valueOf(a.getValue("mapType").toUpperCase(Locale.US)));
		}
		map.setStartPosition(new LEMapDescription.MapPosition(
				new LEMapDescription.MapLatLng(number(a, "latitude", 0), number(a, "longitude", 0)), (float) number(a, "zoom", 1)));
		map.setZoomEnabled(bool(a, "zoomEnabled", true));
		map.setPanEnabled(bool(a, "panEnabled", true));
		if (a.getValue("toolBarItems") != null) {
			List<LEMapDescription.LEMapItems> items = new ArrayList<LEMapDescription.LEMapItems>();
			for (String item : a.getValue("toolBarItems").split(";")) {
				// camelCase names become enum constants: "fooBar" turns into "foo_Bar" and then
				// "FOO_BAR".
				items.add(LEMapDescription.LEMapItems.valueOf(item.replaceAll("([a-z])([A-Z])", "$1_$2").toUpperCase(Locale.US)));
			}
			map.setToolBarItems(items);
		}
		// imageOf always returns an image, but its file source is null when the attribute is
		// absent.
		map.setToolBarImageButton(imageOf(a.getValue("toolBarImage")));
		map.setImageButtonFullScreen(imageOf(a.getValue("fullScreenImage")));
		map.setImageButtonQuitFullScreen(imageOf(a.getValue("quitFullScreenImage")));
		return map;
	}

	private static MapAnnotationDescription annotation(Attributes a) {
		MapAnnotationDescription annotation = new MapAnnotationDescription();
		annotation.setLatLng(new LEMapDescription.MapLatLng(number(a, "latitude", 0), number(a, "longitude", 0)));
		annotation.setTitle(a.getValue("title"));
		annotation.setSubTitle(a.getValue("subTitle"));
		if (a.getValue("pinColor") != null) {
			annotation.setPinColor(MapAnnotationDescription.MapPinColor.valueOf(a.getValue("pinColor").toUpperCase(Locale.US)));
		}
		annotation.setCallOutShowed(bool(a, "callOut", false));
		return annotation;
	}

	/**
	 * Wraps a path in an image description with no frame or other attributes.
	 */
	private LEImageDescription imageOf(String path) {
		LEImageDescription image = new LEImageDescription();
		image.setFileSource(source(path));
		return image;
	}

	/**
	 * Builds the styled HTML page of a text, with its font, size, colour and alignment.
	 */
	private void buildHtml(LETextDescription text, String content, Attributes a) {
		StringBuilder style = new StringBuilder("body{");
		String font = a.getValue("font");
		String fontFace = "";
		if (font != null) {
			// The font file is embedded via @font-face only when getFontPath returns a non-empty
			// path; font-family is set in either case.
			String fontPath = getFontPath(font);
			if (!fontPath.isEmpty()) {
				fontFace = "@font-face{font-family:'" + font + "';src:url('file://" + fontPath + "');}";
			}
			// With font "Serif", fontSize 14 and align center the style becomes
			// "body{font-family:'Serif';font-size:14px;text-align:center;}".
			style.append("font-family:'").append(font).append("';");
		}
		if (a.getValue("fontSize") != null) {
			style.append("font-size:").append(a.getValue("fontSize")).append("px;");
		}
		if (a.getValue("color") != null) {
			style.append("color:").append(a.getValue("color")).append(';');
		}
		if (a.getValue("align") != null) {
			style.append("text-align:").append(a.getValue("align")).append(';');
		}
		text.setRawContent(content);
		// Both "--…--" markers are stored exactly as written; this method does not replace them.
		text.setHTMLContentWithStyle("<html><head>--afdpaddviewport--<style>" + fontFace + "--afdpbodystyle--" + style
				+ "}</style></head><body>" + content + "</body></html>");
	}

	/**
	 * @return the element's frame as fractions of the page size
	 */
	private static Constants.Rect frame(Attributes a, Constants.Size pageSize) {
		// Missing attributes count as 0: x=256, y=0, width=512, height=384 on a 1024 × 768 page
		// give (0.25, 0, 0.5, 0.5).
		return new Constants.Rect(number(a, "x", 0) / pageSize.width, number(a, "y", 0) / pageSize.height,
				number(a, "width", 0) / pageSize.width, number(a, "height", 0) / pageSize.height);
	}

	/**
	 * @return a URL, Folder or File source for a path relative to the document folder, or null
	 */
	private FileSource source(String path) {
		if (path == null) {
			return null;
		}
		FileSource source = new FileSource();
		source.setRelativePath(path);
		// http and https paths are kept as given for both relative and absolute path.
		if (path.startsWith("http://") || path.startsWith("https://")) {
			source.setType(Constants.FileSourceType.URL);
			source.setAbsoluteFilePath(path);
		} else {
			File file = new File(_documentPath, path);
			source.setType(file.isDirectory() ? Constants.FileSourceType.Folder : Constants.FileSourceType.File);
			source.setAbsoluteFilePath(file.getPath() + (file.isDirectory() ? File.separator : ""));
		}
		return source;
	}

	/**
	 * @return the ';' list of paths made absolute, or null
	 */
	private String paths(String list) {
		if (list == null) {
			return null;
		}
		StringBuilder result = new StringBuilder();
		for (String path : list.split(";")) {
			result.append(result.length() > 0 ? ";" : "").append(_documentPath).append(File.separator).append(path);
		}
		return result.toString();
	}

	/**
	 * @return the rect written "x;y;w;h", or null
	 */
	private static Constants.Rect rect(String value) {
		if (value == null) {
			return null;
		}
		String[] v = value.split(";");
		// Needs at least four parts: "0;0;0.5;1" gives x 0, y 0, width 0.5, height 1; fewer throw
		// ArrayIndexOutOfBoundsException.
		return new Constants.Rect(Double.parseDouble(v[0]), Double.parseDouble(v[1]), Double.parseDouble(v[2]), Double.parseDouble(v[3]));
	}

	private static boolean bool(Attributes a, String name, boolean defaultValue) {
		return a.getValue(name) == null ? defaultValue : Constants.parseBoolean(a.getValue(name));
	}

	private static double number(Attributes a, String name, double defaultValue) {
		// A malformed value throws NumberFormatException out of the SAX callback.
		return a.getValue(name) == null ? defaultValue : Double.parseDouble(a.getValue(name));
	}

	private static String capitalize(String value) {
		// "default" becomes "Default"; an empty string throws StringIndexOutOfBoundsException.
		return Character.toUpperCase(value.charAt(0)) + value.substring(1);
	}
}
