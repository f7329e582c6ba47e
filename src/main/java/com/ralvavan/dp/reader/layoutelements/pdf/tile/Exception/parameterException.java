package com.ralvavan.dp.reader.layoutelements.pdf.tile.Exception;

/**
 * A handle or argument given to the PDF library is invalid.
 */
public class parameterException extends java.lang.Exception {

	private static final long serialVersionUID = 1L;

	public parameterException(String message) {
		super(message);
	}
}
