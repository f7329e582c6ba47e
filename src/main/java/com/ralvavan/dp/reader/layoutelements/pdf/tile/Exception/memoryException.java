package com.ralvavan.dp.reader.layoutelements.pdf.tile.Exception;

/**
 * The PDF library ran out of memory.
 */
public class memoryException extends java.lang.Exception {

	private static final long serialVersionUID = 1L;

	public memoryException(String message) {
		super(message);
	}
}
