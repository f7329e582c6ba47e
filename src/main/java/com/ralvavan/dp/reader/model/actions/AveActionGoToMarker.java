package com.ralvavan.dp.reader.model.actions;

/**
 * Scrolls the sub-layout named by contentID to the marker (anchor name).
 */
public class AveActionGoToMarker extends AveActionDescription {

	private static final long serialVersionUID = 2527513593L;
	private String _markerId;

	public AveActionGoToMarker() {
		super(SPECIAL_ACTION_TYPE_GOTO_MARKER);
	}

	public String getMarkerId() {
		return _markerId;
	}

	public void setMarkerId(String markerId) {
		_markerId = markerId;
	}
}
