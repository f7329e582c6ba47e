/*
 * Builds a tree of TocContent nodes from a table-of-contents XML file with a SAX parser. The <toc>
 * element becomes the root and each <entry> becomes a child of the innermost open node, tracked on
 * a stack that each end tag pops. Every other tag is ignored, and any parse failure yields null.
 */
package com.ralvavan.dp.reader.parser;

import android.util.Log;

import com.ralvavan.dp.reader.model.TocContent;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses a table of contents file: a &lt;toc title&gt; root holding nested
 * &lt;entry title subTitle author preview locationType location&gt; elements.
 */
public class TocContentParser extends DefaultHandler {

	private final String _documentPath;
	private final String _tocFilePath;
	/**
	 * Open toc and entry nodes, innermost on top; each new entry is attached to the top.
	 */
	private final Deque<TocContent> _stack = new ArrayDeque<TocContent>();
	private TocContent _root;

	public TocContentParser(String documentPath, String tocFilePath) {
		_documentPath = documentPath;
		_tocFilePath = tocFilePath;
	}

	/**
	 * @return the root of the table of contents, or null when the file is missing or invalid
	 */
	public TocContent parseDocument() {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Namespace awareness makes the parser fill localName, which the callbacks compare
			// against.
			factory.setNamespaceAware(true);
			factory.newSAXParser().parse(new File(_tocFilePath), this);
			return _root;
		} catch (Exception e) {
			Log.e("TocContentParser", "Parse error : " + e);
			return null;
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes a) {
		if (!localName.equals("toc") && !localName.equals("entry")) {
			return;
		}
		TocContent toc = new TocContent(_documentPath);
		toc.setTitle(a.getValue("title"));
		if (localName.equals("entry")) {
			toc.setSubTitle(a.getValue("subTitle"));
			toc.setAuthor(a.getValue("author"));
			if (a.getValue("preview") != null) {
				// A preview path is made absolute under the document path.
				toc.setPreview(_documentPath + File.separator + a.getValue("preview"));
			}
			toc.setReaderLocation(a.getValue("location"), a.getValue("locationType"));
			// An entry outside any toc or entry finds an empty stack and fails on null, which
			// parseDocument turns into null.
			_stack.peek().addChildToc(toc);
		} else {
			_root = toc;
		}
		_stack.push(toc);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (localName.equals("toc") || localName.equals("entry")) {
			_stack.pop();
		}
	}
}
