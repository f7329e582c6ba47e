package com.ralvavan.dp.reader.parser;

import android.content.Context;

import com.ralvavan.dp.reader.model.Constants;

/**
 * Gives the document parser for a document type.
 */
public class AVEDocumentParserFactory {

	private static AVEDocumentParserFactory sFactory;

	public static synchronized AVEDocumentParserFactory getFactory() {
		if (sFactory == null) {
			sFactory = new AVEDocumentParserFactory();
		}
		return sFactory;
	}

	/**
	 * @param documentFilePath the document file: the .pdf for PDF, the XML document file otherwise
	 */
	public AVEDocumentParser getDocumentParser(Context context, Constants.AVEDocumentType type, String documentFilePath) {
		if (type == Constants.AVEDocumentType.AVEDocumentTypePdf) {
			return new AVEPdfDocumentParser(context, documentFilePath);
		}
		return new AVEMagDocumentParser(context, documentFilePath);
	}
}
