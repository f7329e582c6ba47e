/*
 * Runs one SAX pass over the gui file and writes the results into the AVEDocument. A menuBar
 * element installs a new MenuBarDescription, each item element appends an item to the document's
 * current menu bar, and browseBar elements attach bars to layouts already loaded in
 * getLayoutDesc(). While an action inside an item is open, every event goes to an AVEActionParser
 * instead, and the finished action is stored on the current item.
 */
package com.ralvavan.dp.reader.parser;

import android.util.Log;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.gui.BrowseBarDescription;
import com.ralvavan.dp.reader.model.gui.MenuBarDescription;
import com.ralvavan.dp.reader.model.gui.MenuBarItemDescription;
import com.ralvavan.dp.reader.model.gui.SpreadBarDescription;
import com.ralvavan.dp.reader.model.gui.StackBarDescription;

import java.io.File;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses the gui file of a document (gui.xml for PDF, magazine.xml for magazines): the menu bar
 * &lt;menuBar height barType&gt; with its &lt;item id icon label&gt; (an item may hold one &lt;action&gt;),
 * and the &lt;browseBar layout type alwaysVisible ...&gt; of the layouts.
 */
public class AVEGuiParser extends DefaultHandler {

	private final AVEDocument _document;
	private final String _guiFilePath;
	private MenuBarItemDescription _item;
	private AVEActionParser _actionParser;

	public AVEGuiParser(AVEDocument document, String guiFilePath) {
		_document = document;
		_guiFilePath = guiFilePath;
	}

	public void parseDocument() {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Namespace awareness makes SAX fill localName, which every element check in this
			// class compares.
			factory.setNamespaceAware(true);
			factory.newSAXParser().parse(new File(_guiFilePath), this);
		} catch (Exception e) {
			// Any parse or IO failure is only logged; whatever was already set on the document
			// stays in place.
			Log.e("AVEGuiParser", "Parse error : " + e);
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes a) {
		// While delegating, even menuBar or item elements nested in the action go to the action
		// parser.
		if (_actionParser != null) {
			_actionParser.startElement(uri, localName, qName, a);
		} else if (localName.equals("menuBar")) {
			MenuBarDescription menuBar = new MenuBarDescription();
			// Height keeps its default of 48 when the attribute is absent, while barType is parsed
			// even when missing.
			if (a.getValue("height") != null) {
				menuBar.setHeight(Constants.parseInt(a.getValue("height")));
			}
			menuBar.setBarType(Constants.parseInt(a.getValue("barType")));
			_document.setMenuBar(menuBar);
		} else if (localName.equals("item")) {
			_item = new MenuBarItemDescription(Constants.parseInt(a.getValue("id")));
			_item.setLabel(a.getValue("label"));
			if (a.getValue("icon") != null) {
				// Icon paths are resolved against the document folder, so "close.png" under
				// "/data/issue" gives "/data/issue/close.png".
				_item.setIcon(_document.getDocumentPath() + File.separator + a.getValue("icon"));
			}
			_document.getMenuBar().getItems().add(_item);
		} else if (localName.equals("action") && _item != null) {
			_actionParser = new AVEActionParser(_document);
			_actionParser.startElement(uri, localName, qName, a);
		} else if (localName.equals("browseBar")) {
			startBrowseBar(a);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (_actionParser != null) {
			_actionParser.endElement(uri, localName, qName);
			// Only the closing action tag ends delegation; parameter end tags leave isDone false.
			// A null action (one with no type) is still stored, replacing any earlier action on
			// the item.
			if (_actionParser.isDone()) {
				_item.setAveAction(_actionParser.getAction());
				_actionParser = null;
			}
		} else if (localName.equals("item")) {
			// Clearing the item makes later action elements outside an item ignored.
			_item = null;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		if (_actionParser != null) {
			_actionParser.characters(ch, start, length);
		}
	}

	/**
	 * Sets the bar on the layout named by "layout", or on every layout.
	 */
	private void startBrowseBar(Attributes a) {
		BrowseBarDescription bar;
		// Any type other than "stack", including a missing type, gives a spread bar.
		if ("stack".equals(a.getValue("type"))) {
			StackBarDescription stackBar = new StackBarDescription();
			stackBar.setArticleWidth(Constants.parseInt(a.getValue("articleWidth")));
			stackBar.setArticleHeight(Constants.parseInt(a.getValue("articleHeight")));
			stackBar.setArticleGap(Constants.parseInt(a.getValue("articleGap")));
			stackBar.setPageGap(Constants.parseInt(a.getValue("pageGap")));
			stackBar.setBarPosition(Constants.parseInt(a.getValue("barPosition")));
			stackBar.setScrollDeceleration(Constants.parseInt(a.getValue("scrollDeceleration")));
			bar = stackBar;
		} else {
			bar = new SpreadBarDescription();
		}
		bar.setAlwaysVisible(Constants.parseBoolean(a.getValue("alwaysVisible")));
		String layout = a.getValue("layout");
		// One bar object is shared by all matching layouts, so changing it for one changes it for
		// all. With no layout attribute, every layout gets it, and a later browseBar overwrites an
		// earlier one.
		for (LayoutDescription layoutDescription : _document.getLayoutDesc().values()) {
			if (layout == null || layout.equals(layoutDescription.getId())) {
				layoutDescription.setBrowseBar(bar);
			}
		}
	}
}
