package com.ralvavan.dp.reader.model.actions;

/**
 * Shows the element named by contentID full screen.
 */
public class AveActionShowOverlayFullScreen extends AveActionDescription {

	private static final long serialVersionUID = 1399076059L;

	public AveActionShowOverlayFullScreen() {
		super(ACTION_TYPE_SHOWOVERLAYFULLSCREEN);
	}
}
