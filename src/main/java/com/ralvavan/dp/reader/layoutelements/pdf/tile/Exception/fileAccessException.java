package com.ralvavan.dp.reader.layoutelements.pdf.tile.Exception;

/**
 * The PDF file can't be opened or read.
 */
public class fileAccessException extends java.lang.Exception {

	private static final long serialVersionUID = 1L;

	public fileAccessException(String message) {
		super(message);
	}
}
