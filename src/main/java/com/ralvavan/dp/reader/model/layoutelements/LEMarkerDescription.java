package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;

/**
 * An invisible position mark on a page; among the markers of a channel, the visible one runs its scroll actions.
 */
public class LEMarkerDescription extends LayoutElementDescription {

	private static final long serialVersionUID = 3947212290L;
	private String _markerName;
	private String _channelID;

	public String getMarkerName() {
		return _markerName;
	}

	public void setMarkerName(String markerName) {
		_markerName = markerName;
	}

	/**
	 * Null or empty: no channel.
	 */
	public String getChannelID() {
		return _channelID;
	}

	public void setChannelID(String channelID) {
		_channelID = channelID;
	}
}
