package com.ralvavan.dp.reader.model.actions;

import com.ralvavan.dp.reader.model.LayoutElementDescription;

/**
 * Shows an element in a popup: 0 inline, 1 in an activity, 2 full screen.
 * The parser reads the element id (contentRef) and resolves it into the content after parsing.
 */
public class AveActionShowPopup extends AveActionDescription {

	private static final long serialVersionUID = 3113985472L;
	private LayoutElementDescription _content;
	private String _contentRef;
	private int _popupType;

	public AveActionShowPopup() {
		super(ACTION_TYPE_SHOWPOPUP);
	}

	public LayoutElementDescription getContent() {
		return _content;
	}

	public void setContent(LayoutElementDescription content) {
		_content = content;
	}

	public String getContentRef() {
		return _contentRef;
	}

	public void setContentRef(String contentRef) {
		_contentRef = contentRef;
	}

	public int getPopupType() {
		return _popupType;
	}

	public void setPopupType(int popupType) {
		_popupType = popupType;
	}
}
