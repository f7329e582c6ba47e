package com.ralvavan.stats;

/**
 * Stand-in for the analytics library's event types (the analytics SDKs can't be had).
 */
public enum StatEventType {
	IMAGEFULLSCREEN, SLIDESHOWFULLSCREEN, GUIDEDREADING, ACTION
}
