package com.ralvavan.dp.reader.layoutelements.pdf.tile.Exception;

/**
 * PDF library failure without a more specific cause.
 */
public class errorException extends java.lang.Exception {

	private static final long serialVersionUID = 1L;

	public errorException(String message) {
		super(message);
	}
}
