package com.ralvavan.dp.reader.engine.navigation;

/** The edge a page is aligned to when its bounds are initialized. */
public enum SnapDirectionType {
	LEFT, RIGHT, TOP, BOTTOM
}
