package com.ralvavan.dp.reader.layoutelements.pdf.tile.Exception;

/**
 * The PDF is protected by a password.
 */
public class passwordException extends java.lang.Exception {

	private static final long serialVersionUID = 1L;

	public passwordException(String message) {
		super(message);
	}
}
