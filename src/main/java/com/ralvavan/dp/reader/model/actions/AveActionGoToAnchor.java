/*
 * An action description whose only data is the anchor id. That id is null until set, and the
 * constructor fixes the action type.
 */
package com.ralvavan.dp.reader.model.actions;

/**
 * Goes to a named anchor of the document.
 */
public class AveActionGoToAnchor extends AveActionDescription {

	private static final long serialVersionUID = 1933113978L;
	private String _anchorId;

	public AveActionGoToAnchor() {
		super(ACTION_TYPE_GOTOANCHOR);
	}

	public String getAnchorId() {
		return _anchorId;
	}

	public void setAnchorId(String anchorId) {
		_anchorId = anchorId;
	}
}
