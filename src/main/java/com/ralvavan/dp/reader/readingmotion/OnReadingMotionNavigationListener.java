/*
 * A listener with two no-argument callbacks: onRMNavigationEnded and onMoveToReadingMotion.
 */
package com.ralvavan.dp.reader.readingmotion;

public interface OnReadingMotionNavigationListener {

	void onRMNavigationEnded();

	void onMoveToReadingMotion();
}
