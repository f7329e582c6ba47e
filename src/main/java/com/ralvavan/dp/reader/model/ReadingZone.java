package com.ralvavan.dp.reader.model;

import java.io.Serializable;

/**
 * One zone of a reading motion, as a fraction (0..1) of the page.
 */
public class ReadingZone implements Serializable {

	private static final long serialVersionUID = 1L;

	private Constants.Rect _zone = new Constants.Rect();
	private Constants.ReadingZoneType _type = Constants.ReadingZoneType.ReadingZoneTypeText;
	/** The reflow scene key. */
	private String _sceneId;

	public Constants.Rect getZone() {
		return _zone;
	}

	/** Stores a copy, so the caller may go on changing its rect. */
	public void setZone(Constants.Rect zone) {
		_zone = new Constants.Rect(zone);
	}

	public Constants.ReadingZoneType getType() {
		return _type;
	}

	public void setType(Constants.ReadingZoneType type) {
		_type = type;
	}

	public String getSceneId() {
		return _sceneId;
	}

	public void setSceneId(String sceneId) {
		_sceneId = sceneId;
	}
}
