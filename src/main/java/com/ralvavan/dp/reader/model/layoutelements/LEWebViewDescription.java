/*
 * Describes a web view element through three flags, each false by default, and an optional
 * fallback image. The fallback counts as enabled exactly when an alternate image description is
 * set, so passing null to setAlternateImageDescription turns it off.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;

/**
 * A web page (file, folder with index.html, or URL), with an image shown when it can't load.
 */
public class LEWebViewDescription extends LayoutElementDescription {

	private static final long serialVersionUID = 3416602471L;
	private LEImageDescription _alternateImageDescription;
	private boolean _scroll;
	private boolean _scale;
	private boolean _backgroundTransparent;

	public boolean isAlternativeImageEnabled() {
		return _alternateImageDescription != null;
	}

	public LEImageDescription getAlternateImageDescription() {
		return _alternateImageDescription;
	}

	public void setAlternateImageDescription(LEImageDescription alternateImageDescription) {
		_alternateImageDescription = alternateImageDescription;
	}

	/**
	 * canScroll and canScale return the flags exactly as set; nothing derives them from the page
	 * or the layout.
	 */
	public boolean canScroll() {
		return _scroll;
	}

	public void setScroll(boolean scroll) {
		_scroll = scroll;
	}

	public boolean canScale() {
		return _scale;
	}

	public void setScale(boolean scale) {
		_scale = scale;
	}

	public boolean isBackgroundTransparent() {
		return _backgroundTransparent;
	}

	public void setBackgroundTransparent(boolean backgroundTransparent) {
		_backgroundTransparent = backgroundTransparent;
	}
}
