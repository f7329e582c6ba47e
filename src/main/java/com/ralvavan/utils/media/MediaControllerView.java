package com.ralvavan.utils.media;

/**
 * Media control bar; only its player interface, implemented by the media elements, is used.
 */
public class MediaControllerView {

	public interface MediaPlayerViewListener {

		/** Current playback position in ms. */
		int getMediaCurrentPosition();
	}
}
