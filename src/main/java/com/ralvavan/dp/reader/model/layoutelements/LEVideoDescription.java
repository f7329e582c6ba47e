package com.ralvavan.dp.reader.model.layoutelements;

/**
 * A video: its file is the file source.
 */
public class LEVideoDescription extends LESoundDescription {

	private static final long serialVersionUID = 2742893410L;
}
