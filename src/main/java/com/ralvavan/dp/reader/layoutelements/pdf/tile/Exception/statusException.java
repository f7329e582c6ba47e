package com.ralvavan.dp.reader.layoutelements.pdf.tile.Exception;

/**
 * A page is in a state that doesn't allow the operation.
 */
public class statusException extends java.lang.Exception {

	private static final long serialVersionUID = 1L;

	public statusException(String message) {
		super(message);
	}
}
