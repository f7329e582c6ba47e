/*
 * A listener that is told whether a reading motion was detected, and given the event when it was.
 */
package com.ralvavan.dp.reader.readingmotion;

public interface OnReadingMotionDetectorListener {

	void onReadingMotionDetected(Object sender, ReadingMotionDetectEvent event);

	void onReadingMotionNotDetected(Object sender);
}
