package com.ralvavan.dp.reader.readingmotion;

import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.ReadingZone;

import java.util.ArrayList;
import java.util.List;

public class ReadingMotionDetector {
	
	private static final boolean DEBUG_ENABLE = true;
	
	private LayoutContainer _layoutContainer;

	/** Reading Motion */
	private List<ReadingMotion> _readingMotions = new ArrayList<ReadingMotion>();
	/**
	 * These are reused for every zone to avoid allocating rects, so their values must be taken out
	 * before the next zone overwrites them.
	 */
	private Constants.Rect _intersectRectRecycle = new Constants.Rect();
	private Constants.Rect _currentRMRectRecycle = new Constants.Rect();
	
	/** OnReadingMotionDetectorListener */
	private OnReadingMotionDetectorListener _onReadingMotionDetectorListener;
	
	/**
	 * Set reading motions
	 */
	public void setReadingMotions(List<ReadingMotion> readingMotions) {
		// Copies the elements, so later changes to the caller's list don't affect detection.
		_readingMotions.clear();
		_readingMotions.addAll(readingMotions);
	}

	/**
	 * Detect page/spread reading motions
	 * @param c LayoutContainer
	 * @param page Rect
	 * @param zone Rect
	 * @param padding Size
	 */
	public void detectReadingMotion(LayoutContainer c, Constants.Rect page, Constants.Rect zone, Constants.Size padding) {

        // Picks the zone with the largest share of its own area inside zone, then notifies the
        // listener either way.
        _layoutContainer = c;

		// current index
		int indexDetectRM = -1;
		int indexDetectRZ = -1;
		
		// last percent
		double lastPercent = 0;
		
		// current RM index
		int indexRM = 0;
		int indexRZ = 0;
		
		Constants.Point pTarget = new Constants.Point(0,0);
				
		// browse all reading motions
		int readingMotionsSize = _readingMotions.size();
		for (int i = 0; i < readingMotionsSize; i++) {
			
			ReadingMotion readingMotion = _readingMotions.get(i);
			
			int readingZonesSize = readingMotion.getReadingZones().size();
			
			// browser all reading zones
			for (int j = 0; j < readingZonesSize; j++) {
				
				ReadingZone readingZone = readingMotion.getReadingZones().get(j);
				
				// create the current rm's zone rect
				_currentRMRectRecycle.origin.x = page.origin.x+readingZone.getZone().origin.x*page.size.width;
				_currentRMRectRecycle.origin.y = page.origin.y+readingZone.getZone().origin.y*page.size.height;
				_currentRMRectRecycle.size.width = readingZone.getZone().size.width*page.size.width;
				_currentRMRectRecycle.size.height = readingZone.getZone().size.height*page.size.height;			
			
				// create the intersection rect with the current rm's zone rect
				_intersectRectRecycle.set(_currentRMRectRecycle);
				zone.intersect(_intersectRectRecycle);
					
				// compute the percent of intersection
				double percent = ((_intersectRectRecycle.size.width * _intersectRectRecycle.size.height) / (_currentRMRectRecycle.size.width * _currentRMRectRecycle.size.height)) * 100;
				
				// keep the highest
				if (percent > lastPercent) {
					// The comparison is strict, so ties keep the earlier zone. Zones with no
					// overlap (0%) or zero area (NaN) are never picked. Example: a 200x100 zone
					// overlapped by 100x50 gives 5000/20000*100 = 25.
					lastPercent = percent;
					indexDetectRM = indexRM;
					indexDetectRZ = indexRZ;
					// The center is copied now because the recycled rect is overwritten by the
					// next zone.
					pTarget = _intersectRectRecycle.getCenter();
				}
				indexRZ++;
			}
			
			// indexRZ restarts for each motion, so it is the zone's position within its own
			// motion.
			indexRZ = 0;
			indexRM++;
		}
		

		// Both indices are set together, so -1 means no zone overlapped at all.
		if (indexDetectRM!=-1 && indexDetectRZ!=-1) {
			
			_layoutContainer.invalidate();
			
			// false marks a zone-overlap detection, as opposed to the point hit test.
			performDetectReadingMotion(_layoutContainer, pTarget, indexDetectRM, indexDetectRZ, false);
		}
		else {
			performNoDetectReadingMotion();
		}
		
	}
	
	/**
	 * Get reading motion inside
	 * @param c LayoutContainer
	 * @param page Rect
	 * @param p Point
	 * @param padding Size
	 * @return the reading motion containing the point, or null
	 */
	public ReadingMotion getReadingMotion(LayoutContainer c, Constants.Rect page, Constants.Point p, Constants.Size padding) {

		// Unlike the overlap variant, zones here are shifted by padding before the containment
		// test.
		ReadingMotion res = null;
		
        _layoutContainer = c;

		// current RM index
		int indexRM = 0;
				
		// browse all reading motions
		for (ReadingMotion readingMotion : _readingMotions) {
			
			// browse all reading zones
			for (ReadingZone readingZone : readingMotion.getReadingZones()) {
				Constants.Rect tempRect = new Constants.Rect(
						page.origin.x+readingZone.getZone().origin.x*page.size.width + padding.width,
						page.origin.y+readingZone.getZone().origin.y*page.size.height + padding.height,
						readingZone.getZone().size.width*page.size.width,
						readingZone.getZone().size.height*page.size.height);
				if (tempRect.contains(p)) {
					res = _readingMotions.get(indexRM);
					// break leaves only the zone loop. Later motions are still tested, so the last
					// motion containing p wins.
					break;
				}
			}
			indexRM++;
		}
		
		return res;
	}
	
	/**
	 * Test if a Point is in a motion
	 * @param c LayoutContainer
	 * @param page Rect
	 * @param p Point
	 * @param padding Size
	 * @return true if the point is inside a reading zone
	 */
	public boolean detectReadingMotion(LayoutContainer c, Constants.Rect page, Constants.Point p, Constants.Size padding) {

		// boolean
		boolean isDetected = false;
		
        _layoutContainer = c;

		// current index
		int indexDetectRM = -1;
		int indexDetectRZ = -1;
		
		// current RM index
		int indexRM = 0;
		int indexRZ = 0;
				
		// browse all reading motions
		for (ReadingMotion readingMotion : _readingMotions) {
			
			// browse all reading zones
			for (ReadingZone readingZone : readingMotion.getReadingZones()) {
				Constants.Rect tempRect = new Constants.Rect(
						page.origin.x+readingZone.getZone().origin.x*page.size.width + padding.width,
						page.origin.y+readingZone.getZone().origin.y*page.size.height + padding.height,
						readingZone.getZone().size.width*page.size.width,
						readingZone.getZone().size.height*page.size.height);
				// There is no break, so the last zone containing p wins.
				if (tempRect.contains(p)) {
					indexDetectRM = indexRM;
					indexDetectRZ = indexRZ;
				}
				indexRZ++;
			}
			
			indexRZ = 0;
			indexRM++;
		}
		
		// When nothing is hit, this returns false without calling onReadingMotionNotDetected,
		// unlike the overlap variant.
		if (indexDetectRM!=-1 && indexDetectRZ!=-1) {
			isDetected = true;
			_layoutContainer.invalidate();
			performDetectReadingMotion(_layoutContainer, p, indexDetectRM, indexDetectRZ, true);
		}
		
		return isDetected;
	}
	
	/**
	 * Set the OnReadingMotionDetectorListener
	 * 
	 * @param listener OnReadingMotionDetectorListener
	 */
	public void setOnReadingMotionDetectorListener(OnReadingMotionDetectorListener listener) {
		_onReadingMotionDetectorListener = listener;
	}

	/**
	 * Perform the ReadingMotionDetector detected
	 */
	public void performDetectReadingMotion(LayoutContainer sender, Constants.Point pTarget, int indexRM, int indexRZ, boolean isStartedGuidedNavigation) {
		// Without a listener no event is built.
		if (_onReadingMotionDetectorListener != null) {
			ReadingMotionDetectEvent rmDetectEvent = createReadingMotionDetectEvent(sender, pTarget, indexRM, indexRZ, isStartedGuidedNavigation);
			_onReadingMotionDetectorListener.onReadingMotionDetected(this, rmDetectEvent);
		}
	}
	
	/**
	 * Perform the ReadingMotionDetector not detected
	 */
	public void performNoDetectReadingMotion() {
		if (_onReadingMotionDetectorListener != null) {
			_onReadingMotionDetectorListener.onReadingMotionNotDetected(this);
		}
	}
	
	/**
	 * Construct the ReadingMotionDetectEvent
	 * 
	 * @param layoutContainer LayoutContainer
	 * @param pTarget Point
	 * @param indexRM int
	 * @param indexRZ int
	 * @param isStartedGuidedNavigation boolean
	 * @return ReadingMotionDetectEvent
	 */
	public static ReadingMotionDetectEvent createReadingMotionDetectEvent(LayoutContainer layoutContainer, Constants.Point pTarget, int indexRM, int indexRZ, boolean isStartedGuidedNavigation) {
		ReadingMotionDetectEvent rmDetectEvent = new ReadingMotionDetectEvent(layoutContainer);
		rmDetectEvent.setPTarget(pTarget);
		rmDetectEvent.setIndexRM(indexRM);
		rmDetectEvent.setIndexRZ(indexRZ);
		rmDetectEvent.setStartGuidedNavigation(isStartedGuidedNavigation);
		return rmDetectEvent;
	}
	
}

/**
 * End of file ReadingMotionDetector.java
 * ReadingMotionDetector.java
 */
