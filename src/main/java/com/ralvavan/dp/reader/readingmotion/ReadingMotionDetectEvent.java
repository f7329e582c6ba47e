package com.ralvavan.dp.reader.readingmotion;

import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.Constants;

/**
 * Carries one detection result to the listener. Fields keep their defaults (null point, index 0,
 * false) until the setters run.
 */
public class ReadingMotionDetectEvent {

	private LayoutContainer _layoutContainer;
	private Constants.Point _pTarget;
	/**
	 * Position in the detector's reading motion list.
	 */
	private int _indexRM;
	/**
	 * Position of the zone within that reading motion's zone list, not across all motions.
	 */
	private int _indexRZ;
	/**
	 * True when the detection came from a point hit test, false when it came from zone overlap.
	 */
	private boolean _startGuidedNavigation;
	
	/**
	 * Constructor
	 * @param layoutContainer LayoutContainer
	 */
	public ReadingMotionDetectEvent(LayoutContainer layoutContainer) {
		super();
		_layoutContainer = layoutContainer;
	}

	/**
	 * Set pTarget
	 * 
	 * @param pTarget Constants.Point
	 */
	public void setPTarget(Constants.Point pTarget) {
		_pTarget = pTarget;
	}
	
	/**
	 * Set indexRM
	 * 
	 * @param indexRM int
	 */
	public void setIndexRM(int indexRM) {
		_indexRM = indexRM;
	}
	
	/**
	 * Set indexRZ
	 * 
	 * @param indexRZ int
	 */
	public void setIndexRZ(int indexRZ) {
		_indexRZ = indexRZ;
	}
	
	/**
	 * Set startGuidedNavigation
	 * 
	 * @param started boolean 
	 */
	public void setStartGuidedNavigation(boolean started) {
		_startGuidedNavigation = started;
	}
	
	/**
	 * Get LayoutContainer
	 * 
	 * @return the LayoutContainer source of event
	 */
	public LayoutContainer getLayoutContainer() {
		return _layoutContainer;
	}
	
	/**
	 * Get pTarget
	 * 
	 * @return Constants.Point
	 */
	public Constants.Point getPTarget() {
		return _pTarget;
	}
	
	/**
	 * Get indexRM
	 * 
	 * @return int
	 */
	public int getIndexRM() {
		return _indexRM;
	}
	
	/**
	 * Get indexRZ
	 * 
	 * @return int
	 */
	public int getIndexRZ() {
		return _indexRZ;
	}
	
	/**
	 * Get startGuidedNavigation
	 * 
	 * @return boolean
	 */
	public boolean getStartGuidedNavigation() {
		return _startGuidedNavigation;
	}
	
}

/**
 * End of file ReadingMotionDetectEvent.java
 * ReadingMotionDetectEvent.java
 */
