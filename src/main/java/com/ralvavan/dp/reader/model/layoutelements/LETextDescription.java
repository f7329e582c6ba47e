package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;

/**
 * Rich text: the raw content and the HTML page built from it with the text style.
 */
public class LETextDescription extends LayoutElementDescription {

	private static final long serialVersionUID = 669323174L;
	private String _htmlContentWithStyle;
	private String _rawContent;

	/**
	 * A full HTML page holding the markers --afdpaddviewport-- (in head) and --afdpbodystyle-- (in a style block).
	 */
	public String getHTMLContentWithStyle() {
		return _htmlContentWithStyle;
	}

	public void setHTMLContentWithStyle(String htmlContentWithStyle) {
		_htmlContentWithStyle = htmlContentWithStyle;
	}

	public String getRawContent() {
		return _rawContent;
	}

	public void setRawContent(String rawContent) {
		_rawContent = rawContent;
	}
}
