/*
 * Builds a document directly from a PDF through the PdfContainer instance, without reading XML.
 * One layout description sized from page 0 is shared by all articles. Each article holds a single
 * Spread page, which contains the spread's pages and one PDF element per page placed side by side.
 * `_spread` and `_spreadIndex` follow the spread being built, so the current-page getters report
 * the last spread added. Any exception is logged and yields null.
 */
package com.ralvavan.dp.reader.parser;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.Log;

import com.ralvavan.dp.reader.layoutelements.pdf.tile.PdfContainer;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.Layout;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.ReaderSettings;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;

import java.io.File;

/**
 * Builds a document from a PDF file: one article per spread (page 0 alone, then pairs of pages),
 * each spread holding one PDF element per page.
 */
public class AVEPdfDocumentParser extends AVEDocumentParser {

	private static final String LAYOUT_ID = "PDF";

	private final String _pdfPath;
	private Spread _spread;
	/**
	 * Article index of the spread being built, taken from the article count before the spread's
	 * article is added.
	 */
	private int _spreadIndex;

	public AVEPdfDocumentParser(Context context, String pdfPath) {
		super(context, pdfPath);
		_pdfPath = pdfPath;
	}

	@Override
	public Page getCurrentPage() {
		return _spread;
	}

	@Override
	public int getCurrentArticleIndex() {
		return _spreadIndex;
	}

	@Override
	public int getCurrentPageInArticleIndex() {
		// Each article holds only its spread page, so the index in the article is always 0.
		return 0;
	}

	/**
	 * @return the document, or null when the PDF can't be read
	 */
	@Override
	public AVEDocument parseDocument() {
		try {
			startDocument();
			PdfContainer pdf = PdfContainer.getInstance();
			pdf.open(_pdfPath);
			int count = pdf.CountPages();
			if (count == 0) {
				return null;
			}
			ReaderSettings settings = _aveDocument.getReaderSettings();
			settings.setDocumentType(Constants.AVEDocumentType.AVEDocumentTypePdf);
			settings.setPageDisplay(Constants.PageDisplay.PageDisplayDefault);
			settings.setSnapActivated(true);
			LayoutDescription layoutDescription = new LayoutDescription();
			layoutDescription.setId(LAYOUT_ID);
			// The shared layout takes its size from the first page only.
			layoutDescription.setSize(pdf.GetPageSize(0));
			layoutDescription.setOrientation(Configuration.ORIENTATION_UNDEFINED);
			_aveDocument.getLayoutDesc().put(LAYOUT_ID, layoutDescription);
			// Spreads start at pages 0, 1, 3, 5, …: five pages give (0), (1,2), (3,4), and four
			// pages give (0), (1,2), (3).
			for (int first = 0; first < count; first = first == 0 ? 1 : first + 2) {
				// Clamped so the last spread of an even-count document holds a single page.
				int last = first == 0 ? 0 : Math.min(first + 1, count - 1);
				addSpread(pdf, layoutDescription, first, last);
			}
			return _aveDocument;
		} catch (Exception e) {
			Log.e("AVEPdfDocumentParser", "Parse error : " + e);
			return null;
		}
	}

	private void addSpread(PdfContainer pdf, LayoutDescription layoutDescription, int first, int last) {
		_spreadIndex = _aveDocument.getArticles().size();
		Article article = new Article(_aveDocument);
		Layout layout = new Layout();
		layout.setLayoutDescription(layoutDescription);
		article.getLayouts().add(layout);
		_aveDocument.getArticles().add(article);

		_spread = new Spread();
		_spread.setIndex("s" + _spreadIndex);
		// Single-page spreads use "0"; paired spreads use "1;2".
		_spread.setPageIndex(first == last ? String.valueOf(first) : first + ";" + last);
		Constants.Size spreadSize = new Constants.Size(0, 0);
		for (int i = first; i <= last; i++) {
			Page page = new Page();
			page.setIndex("p" + i);
			page.setPageIndex(String.valueOf(i));
			page.setSize(pdf.GetPageSize(i));
			initPage(page, layout);
			_spread.getPages().add(page);
			spreadSize.width += page.getSize().width;
			// Widths add and height is the taller page: two 600 × 800 pages give a 1200 × 800
			// spread.
			spreadSize.height = Math.max(spreadSize.height, page.getSize().height);
		}
		_spread.setSize(spreadSize);
		initPage(_spread, layout);
		layout.getPages().add(_spread);

		for (int i = first; i <= last; i++) {
			Constants.Size pageSize = _spread.getPages().get(i - first).getSize();
			LEPDFDescription pdfPage = new LEPDFDescription();
			FileSource source = new FileSource();
			source.setAbsoluteFilePath(_pdfPath);
			source.setRelativePath(new File(_pdfPath).getName());
			pdfPage.setFileSource(source);
			pdfPage.setPageIndex(i);
			// Positions are fractions of the spread: in a 1200-wide spread a 600-wide page is 0.5
			// wide, and its x comes from the spread's own offset for that page.
			pdfPage.setRelativeFrame(new Constants.Rect(_spread.getXPositionForPage(i - first) / spreadSize.width, 0,
					pageSize.width / spreadSize.width, pageSize.height / spreadSize.height), spreadSize);
			pdfPage.setPdfPageSize(pageSize);
			pdfPage.setUniqueID(_pdfPath + "#" + i);
			pdfPage.setID("pdf" + i);
			pdfPage.setBackgroundColor(Color.WHITE);
			_spread.getLayoutElements().add(pdfPage);
		}
	}

	private void initPage(Page page, Layout layout) {
		// Uses `_spreadIndex`, which addSpread sets before calling this.
		page.setArticleIndex(_spreadIndex);
		page.setParentLayout(layout);
		page.setReaderSettings(_aveDocument.getReaderSettings());
	}
}
