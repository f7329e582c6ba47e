package com.ralvavan.utils;

/**
 * Attach state of a removable bar.
 */
public enum DisplayStateType {
	ADDED, ADDING, REMOVED, REMOVING
}
