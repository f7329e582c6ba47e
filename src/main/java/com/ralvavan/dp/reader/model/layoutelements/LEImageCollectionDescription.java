/*
 * Keeps the images in a mutable list in insertion order. addImage appends, and getImages returns
 * the live list, so anything added through it also changes this element.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;

import java.util.ArrayList;
import java.util.List;

/**
 * A collection of images shown one at a time (slideshow).
 */
public class LEImageCollectionDescription extends LayoutElementDescription {

	private static final long serialVersionUID = 2208410627L;
	private List<LEImageDescription> _images = new ArrayList<LEImageDescription>();

	public List<LEImageDescription> getImages() {
		return _images;
	}

	public void addImage(LEImageDescription image) {
		_images.add(image);
	}
}
