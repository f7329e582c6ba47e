package com.ralvavan.dp.reader.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One node of a reading chain ("story"): the zones to read, in order, on one page. The chain crosses pages.
 */
public class ReadingMotion implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Height in screen pixels that a split strip may not exceed. */
	private static final double STRIP_HEIGHT = 200;

	private final List<ReadingZone> _readingZones = new ArrayList<ReadingZone>();
	/** Equal to Page.getIndex() of the page holding the motion. */
	private String _pageID;
	private ReadingMotion _nextReadingMotion;
	private ReadingMotion _previousReadingMotion;
	private ReadingMotionDescription _readingMotionDescription;

	public List<ReadingZone> getReadingZones() {
		return _readingZones;
	}

	public String getPageID() {
		return _pageID;
	}

	public void setPageID(String pageID) {
		_pageID = pageID;
	}

	public ReadingMotion getNextReadingMotion() {
		return _nextReadingMotion;
	}

	public void setNextReadingMotion(ReadingMotion nextReadingMotion) {
		_nextReadingMotion = nextReadingMotion;
	}

	public ReadingMotion getPreviousReadingMotion() {
		return _previousReadingMotion;
	}

	public void setPreviousReadingMotion(ReadingMotion previousReadingMotion) {
		_previousReadingMotion = previousReadingMotion;
	}

	/** The head of the chain. */
	public ReadingMotion getFirstReadingMotion() {
		ReadingMotion first = this;
		while (first._previousReadingMotion != null) {
			first = first._previousReadingMotion;
		}
		return first;
	}

	public ReadingMotionDescription getReadingMotionDescription() {
		return _readingMotionDescription;
	}

	public void setReadingMotionDescription(ReadingMotionDescription readingMotionDescription) {
		_readingMotionDescription = readingMotionDescription;
	}

	/**
	 * Cuts the zones into strips that fit the screen when the page is shown at zoomMax.
	 */
	public List<ReadingZone> splitedReadingZonesOriginalSize(Constants.Size pageOriginalSize, float zoomMax) {
		return split(STRIP_HEIGHT / (pageOriginalSize.height * zoomMax));
	}

	/**
	 * Cuts the zones into strips at most 200 px high on the page shown at the given size and scale.
	 */
	public List<ReadingZone> split200pxReadingZones(int scale, Constants.Size pageSize) {
		return split(STRIP_HEIGHT / (pageSize.height * scale));
	}

	/**
	 * Returns a new list where each zone, in order, is cut top to bottom into equal strips no higher than
	 * maxHeight (a page fraction). A strip keeps the zone's type, scene id, x and width.
	 */
	private List<ReadingZone> split(double maxHeight) {
		List<ReadingZone> result = new ArrayList<ReadingZone>();
		for (ReadingZone readingZone : _readingZones) {
			Constants.Rect zone = readingZone.getZone();
			int count = Math.max(1, (int) Math.ceil(zone.size.height / maxHeight));
			double height = zone.size.height / count;
			for (int i = 0; i < count; i++) {
				ReadingZone strip = new ReadingZone();
				strip.setZone(new Constants.Rect(zone.origin.x, zone.origin.y + i * height, zone.size.width, height));
				strip.setType(readingZone.getType());
				strip.setSceneId(readingZone.getSceneId());
				result.add(strip);
			}
		}
		return result;
	}
}
