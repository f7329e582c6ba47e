/*
 * Callback interface that receives an LEImage for full-screen display.
 */
package com.ralvavan.dp.reader.layoutelements.image;

public interface OnLEImageFullScreenListener {
	void onLEImageFullScreen(LEImage leImage);
}
