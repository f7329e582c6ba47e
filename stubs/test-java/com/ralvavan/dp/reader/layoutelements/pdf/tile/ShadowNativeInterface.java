/*
 * Keeps the PDFBox documents and page handles in static maps, with one counter shared by
 * file-access, document and page handles so that each handle differs from the others. size() and
 * RenderPageToBitmap resolve a page handle through page() and then document(), which turn an
 * unknown or closed handle into parameterException. CountPages answers 0 instead of throwing.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.graphics.Bitmap;

import com.ralvavan.dp.reader.layoutelements.pdf.tile.Exception.fileAccessException;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.Exception.formatException;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.Exception.parameterException;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native PDF library behind nativeInterface (libnativeInterface), which can't be had here:
 * a Robolectric shadow that does the library's work with Apache PDFBox. Handles are non-zero ints,
 * page sizes are given ×100, and memory and file-access calls do nothing.
 */
@Implements(nativeInterface.class)
public class ShadowNativeInterface {

	private static final Map<Integer, PDDocument> sDocuments = new HashMap<Integer, PDDocument>();
	/** Page handle → {document handle, page index}. */
	private static final Map<Integer, int[]> sPages = new HashMap<Integer, int[]>();
	private static int sLastHandle;

	@Implementation
	protected static void InitMemoryBlock() {
	}

	@Implementation
	protected static void DestroyMemoryBlock() {
	}

	@Implementation
	protected static synchronized int InitFileAccess() {
		return ++sLastHandle;
	}

	@Implementation
	protected static void DestroyFileAccess(int fileAccessHandle) {
	}

	@Implementation
	protected static synchronized int LoadDocument(String name, String password, int fileAccessHandle)
			throws fileAccessException, formatException {
		File file = new File(name);
		if (!file.isFile()) {
			throw new fileAccessException("can't read " + name);
		}
		try {
			sDocuments.put(++sLastHandle, Loader.loadPDF(file, password));
			return sLastHandle;
		} catch (IOException e) {
			throw new formatException(name + " is not a PDF: " + e.getMessage());
		}
	}

	@Implementation
	protected static synchronized void CloseDocument(int fileAccessHandle, int pdfDocument) throws parameterException {
		try {
			document(pdfDocument).close();
			sDocuments.remove(pdfDocument);
		} catch (IOException e) {
			throw new parameterException(e.getMessage());
		}
	}

	@Implementation
	protected static synchronized int CountPages(int pdfDocument) {
		PDDocument document = sDocuments.get(pdfDocument);
		return document == null ? 0 : document.getNumberOfPages();
	}

	@Implementation
	protected static synchronized int LoadPage(int pdfDocument, int index) throws parameterException {
		if (index < 0 || index >= document(pdfDocument).getNumberOfPages()) {
			throw new parameterException("no page " + index);
		}
		sPages.put(++sLastHandle, new int[] { pdfDocument, index });
		return sLastHandle;
	}

	@Implementation
	protected static synchronized void ParsePage(int pdfPage) throws parameterException {
		page(pdfPage);
	}

	@Implementation
	protected static synchronized void ClosePage(int pdfPage) throws parameterException {
		page(pdfPage);
		sPages.remove(pdfPage);
	}

	/**
	 * Draws the page scaled by (scaleX, scaleY) and shifted by (sourceX, sourceY) pixels on a white bitmap.
	 */
	@Implementation
	protected static synchronized void RenderPageToBitmap(Bitmap bitmap, int pdfPage, int sourceX, int sourceY,
			float scaleX, float scaleY, int pageSizeX, int pageSizeY) throws parameterException {
		int[] page = page(pdfPage);
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setBackground(Color.WHITE);
		graphics.clearRect(0, 0, w, h);
		// The shift is applied before PDFBox scales the page, so sourceX and sourceY are bitmap
		// pixels, not page points.
		graphics.translate(sourceX, sourceY);
		try {
			new PDFRenderer(document(page[0])).renderPageToGraphics(page[1], graphics, scaleX, scaleY);
		} catch (IOException e) {
			throw new parameterException(e.getMessage());
		} finally {
			graphics.dispose();
		}
		bitmap.setPixels(image.getRGB(0, 0, w, h, null, 0, w), 0, w, 0, 0, w, h);
	}

	@Implementation
	protected static synchronized int GetPageSizeX(int pdfPage) throws parameterException {
		return Math.round(size(pdfPage).getWidth() * 100);
	}

	@Implementation
	protected static synchronized int GetPageSizeY(int pdfPage) throws parameterException {
		return Math.round(size(pdfPage).getHeight() * 100);
	}

	private static PDRectangle size(int pdfPage) throws parameterException {
		int[] page = page(pdfPage);
		return document(page[0]).getPage(page[1]).getCropBox();
	}

	private static PDDocument document(int pdfDocument) throws parameterException {
		PDDocument document = sDocuments.get(pdfDocument);
		if (document == null) {
			throw new parameterException("no document " + pdfDocument);
		}
		return document;
	}

	private static int[] page(int pdfPage) throws parameterException {
		int[] page = sPages.get(pdfPage);
		if (page == null) {
			throw new parameterException("no page handle " + pdfPage);
		}
		return page;
	}
}
