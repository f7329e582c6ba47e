package com.ralvavan.dp.reader.model;

import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of every layout element description: what the parser reads for one element of a page.
 */
public class LayoutElementDescription implements Serializable {

	private static final long serialVersionUID = 1L;

	private String _ID;
	/** Cache key, unique across the document. */
	private String _uniqueID;
	private List<String> _groupsIDs = new ArrayList<String>();
	private String _statTag;
	private final List<AveActionDescription> _aveActions = new ArrayList<AveActionDescription>();
	private boolean _persistent;
	private FileSource _fileSource;
	/** ARGB. */
	private int _backgroundColor;
	private boolean _userInteractionEnable = true;
	/** The frame as a fraction of the page. */
	private Constants.Rect _relativeFrame;
	private boolean _fullScreen;
	private boolean _button;

	public String getID() {
		return _ID;
	}

	public void setID(String ID) {
		_ID = ID;
	}

	public String getUniqueID() {
		return _uniqueID;
	}

	public void setUniqueID(String uniqueID) {
		_uniqueID = uniqueID;
	}

	public List<String> getGroupsIDs() {
		return _groupsIDs;
	}

	public void setGroupsIDs(List<String> groupsIDs) {
		_groupsIDs = groupsIDs != null ? groupsIDs : new ArrayList<String>();
	}

	public String getStatTag() {
		return _statTag;
	}

	public void setStatTag(String statTag) {
		_statTag = statTag;
	}

	public void addAveAction(AveActionDescription aveAction) {
		_aveActions.add(aveAction);
	}

	/**
	 * @return the actions with that trigger, in order, in a new list
	 */
	public List<AveActionDescription> getAveActions(AveActionDescription.TriggerType triggerType) {
		List<AveActionDescription> result = new ArrayList<AveActionDescription>();
		for (AveActionDescription aveAction : _aveActions) {
			if (aveAction.getTriggerType() == triggerType) {
				result.add(aveAction);
			}
		}
		return result;
	}

	/** Whether the element keeps its state (e.g. selected or hidden) across page reloads. */
	public boolean isPersistent() {
		return _persistent;
	}

	public void setPersistent(boolean persistent) {
		_persistent = persistent;
	}

	public FileSource getFileSource() {
		return _fileSource;
	}

	public void setFileSource(FileSource fileSource) {
		_fileSource = fileSource;
	}

	public int getBackgroundColor() {
		return _backgroundColor;
	}

	public void setBackgroundColor(int backgroundColor) {
		_backgroundColor = backgroundColor;
	}

	public boolean isUserInteractionEnable() {
		return _userInteractionEnable;
	}

	public void setUserInteractionEnable(boolean userInteractionEnable) {
		_userInteractionEnable = userInteractionEnable;
	}

	public Constants.Rect getRelativeFrame() {
		return _relativeFrame;
	}

	/**
	 * @param relative the frame as page fractions, copied
	 * @param pageSize the original page size
	 */
	public void setRelativeFrame(Constants.Rect relative, Constants.Size pageSize) {
		_relativeFrame = relative != null ? new Constants.Rect(relative) : null;
	}

	public boolean isFullScreen() {
		return _fullScreen;
	}

	public void setFullScreen(boolean fullScreen) {
		_fullScreen = fullScreen;
	}

	public boolean isButton() {
		return _button;
	}

	public void setButton(boolean button) {
		_button = button;
	}
}
