package com.ralvavan.dp.reader.model.actions;

/**
 * Moves the image collection named by contentID to an index.
 */
public class AveActionChangeContentIndex extends AveActionDescription {

	private static final long serialVersionUID = 4235983235L;
	private int _index;

	public AveActionChangeContentIndex() {
		super(ACTION_TYPE_CHANGECONTENTINDEX);
	}

	public int getIndex() {
		return _index;
	}

	public void setIndex(int index) {
		_index = index;
	}
}
