package com.ralvavan.dp.reader.layoutelements.pdf.tile.Exception;

/**
 * The file is not a valid PDF.
 */
public class formatException extends java.lang.Exception {

	private static final long serialVersionUID = 1L;

	public formatException(String message) {
		super(message);
	}
}
