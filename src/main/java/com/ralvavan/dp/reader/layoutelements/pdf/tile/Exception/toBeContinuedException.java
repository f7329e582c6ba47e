package com.ralvavan.dp.reader.layoutelements.pdf.tile.Exception;

/**
 * Page parsing isn't finished and must be called again.
 */
public class toBeContinuedException extends java.lang.Exception {

	private static final long serialVersionUID = 1L;

	public toBeContinuedException(String message) {
		super(message);
	}
}
