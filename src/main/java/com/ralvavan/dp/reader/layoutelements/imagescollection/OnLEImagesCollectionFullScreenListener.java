/*
 * Callback run when an image collection is opened full screen.
 */
package com.ralvavan.dp.reader.layoutelements.imagescollection;

public interface OnLEImagesCollectionFullScreenListener {
	void onLEImagesCollectionFullScreen(LEImagesCollection leImagesCollection);
}
