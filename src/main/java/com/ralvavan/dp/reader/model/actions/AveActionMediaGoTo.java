/*
 * An action description that holds a seek position, a play flag and a full-screen permission. The
 * constructor fixes its type to SPECIAL_ACTION_TYPE_MEDIA_GOTO.
 */
package com.ralvavan.dp.reader.model.actions;

/**
 * Seeks the media named by contentID to a position (ms), playing or not.
 */
public class AveActionMediaGoTo extends AveActionDescription {

	private static final long serialVersionUID = 4148172513L;
	/**
	 * In milliseconds, and 0 until set.
	 */
	private int _targetPosition;
	/**
	 * Both flags start false until the parser sets them.
	 */
	private boolean _playing;
	private boolean _allowedFullScreen;

	public AveActionMediaGoTo() {
		super(SPECIAL_ACTION_TYPE_MEDIA_GOTO);
	}

	public int getTargetPosition() {
		return _targetPosition;
	}

	public void setTargetPosition(int targetPosition) {
		_targetPosition = targetPosition;
	}

	public boolean isPlaying() {
		return _playing;
	}

	public void setPlaying(boolean playing) {
		_playing = playing;
	}

	public boolean isAllowedFullScreen() {
		return _allowedFullScreen;
	}

	public void setAllowedFullScreen(boolean allowedFullScreen) {
		_allowedFullScreen = allowedFullScreen;
	}
}
