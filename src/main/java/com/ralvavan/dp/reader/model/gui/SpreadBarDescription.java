package com.ralvavan.dp.reader.model.gui;

/**
 * A strip of spread thumbnails, the default PDF browse bar.
 */
public class SpreadBarDescription extends BrowseBarDescription {
}
