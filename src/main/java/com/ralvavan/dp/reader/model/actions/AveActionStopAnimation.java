package com.ralvavan.dp.reader.model.actions;

/**
 * Stops the animation of the element named by contentID.
 */
public class AveActionStopAnimation extends AveActionDescription {

	private static final long serialVersionUID = 3575902741L;

	public AveActionStopAnimation() {
		super(ACTION_TYPE_STOPANIMATION);
	}
}
