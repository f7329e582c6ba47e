package com.ralvavan.dp.reader.model.actions;

/**
 * Starts the animation of the element named by contentID.
 */
public class AveActionStartAnimation extends AveActionDescription {

	private static final long serialVersionUID = 3915529512L;

	public AveActionStartAnimation() {
		super(ACTION_TYPE_STARTANIMATION);
	}
}
