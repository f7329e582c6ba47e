package com.ralvavan.dp.reader.model.gui;

import com.ralvavan.dp.reader.model.actions.AveActionDescription;

/**
 * One menu bar item: the action id handed to the reader's menu handler, and its look.
 */
public class MenuBarItemDescription {

	private int _actionId;
	private String _label;
	/** Absolute path of the icon image, or null. */
	private String _icon;
	/** The action run by item 10, null otherwise. */
	private AveActionDescription _aveAction;

	public MenuBarItemDescription(int actionId) {
		_actionId = actionId;
	}

	public int getActionId() {
		return _actionId;
	}

	public String getLabel() {
		return _label;
	}

	public void setLabel(String label) {
		_label = label;
	}

	public String getIcon() {
		return _icon;
	}

	public void setIcon(String icon) {
		_icon = icon;
	}

	public AveActionDescription getAveAction() {
		return _aveAction;
	}

	public void setAveAction(AveActionDescription aveAction) {
		_aveAction = aveAction;
	}
}
