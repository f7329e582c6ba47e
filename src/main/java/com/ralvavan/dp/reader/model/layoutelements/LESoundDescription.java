package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;

/**
 * A sound: its file is the file source.
 */
public class LESoundDescription extends LayoutElementDescription {

	private static final long serialVersionUID = 1149766358L;
}
