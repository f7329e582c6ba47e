package com.ralvavan.dp.reader.model;

import android.content.res.Configuration;

import com.ralvavan.dp.reader.model.gui.BrowseBarDescription;
import com.ralvavan.dp.reader.model.gui.StackBarDescription;

/**
 * One layout variant of the document (e.g. landscape or portrait), keyed by its id.
 */
public class LayoutDescription {

	private String _id;
	/** The design size; (0,0) means unknown. */
	private Constants.Size _size = new Constants.Size(0, 0);
	/** A Configuration.ORIENTATION_* value; null takes it from the size. */
	private Integer _orientation;
	private BrowseBarDescription _browseBar;

	public String getId() {
		return _id;
	}

	public void setId(String id) {
		_id = id;
	}

	public Constants.Size getSize() {
		return _size;
	}

	public void setSize(Constants.Size size) {
		_size = size;
	}

	/**
	 * @return ORIENTATION_LANDSCAPE or ORIENTATION_PORTRAIT, or ORIENTATION_UNDEFINED for a layout usable in
	 *         both; by default landscape when wider than high
	 */
	public int getOrientation() {
		if (_orientation != null) {
			return _orientation;
		}
		return _size.width > _size.height ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
	}

	public void setOrientation(int orientation) {
		_orientation = orientation;
	}

	/** Whether the layout can be shown in that Configuration orientation. */
	public boolean fits(int orientation) {
		int own = getOrientation();
		return own == Configuration.ORIENTATION_UNDEFINED || own == orientation;
	}

	public BrowseBarDescription getBrowseBar() {
		return _browseBar;
	}

	public void setBrowseBar(BrowseBarDescription browseBar) {
		_browseBar = browseBar;
	}

	public boolean isStackBarEnabled() {
		return _browseBar instanceof StackBarDescription;
	}
}
