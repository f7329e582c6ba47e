package com.ralvavan.dp.reader.model.actions;

/**
 * Action that allow to hide an element. The concerned element can be
 * any kind of content (an image, a video, a scroller, ...).
 */
public class AveActionHideElement extends AveActionDescription {
    /**
     * Serial ID
     */
    private static final long serialVersionUID = -3866174395133362035L;
	// The hidden state associated to an element.
	public static final int HIDDEN_STATE_DISPLAYED = 0;
	/**
	 * setHidden does not check against these values; any int is stored.
	 */
	public static final int	HIDDEN_STATE_HIDDEN = 1;
	public static final int HIDDEN_STATE_TOGGLED = 2;


	// one of the HIDDEN_STATE_* values.
	private int _hidden;

	// ===========================================================
	// Constructor
	// ===========================================================
	public AveActionHideElement() {
		// _hidden is not set here, so it starts at 0, HIDDEN_STATE_DISPLAYED.
		super(ACTION_TYPE_HIDEELEMENT);

	}

	/**
	 *
	 * @return the hidden state, one of the HIDDEN_STATE_* values
	 */
	public int getHidden(){
		return _hidden;
	}

	/**
	 *
	 * @param hidden the hidden state, one of the HIDDEN_STATE_* values
	 */
	public void setHidden(final int hidden){
		_hidden = hidden;
	}

	// ===========================================================
	// Override Method
	// ===========================================================

	@Override
	public String toString() {
		return "(AveActionHideElement contentID:" + this.getContentID() + " hidden:" + _hidden + ")";
	}

}
