package com.ralvavan.dp.reader.model.actions;

/**
 * Starts a game; a positive timeLeft (ms) seeks the video named by contentID.
 */
public class AveActionStartGame extends AveActionDescription {

	private static final long serialVersionUID = 1421160980L;
	private int _timeLeft;
	private int _score;

	public AveActionStartGame() {
		super(ACTION_TYPE_START);
	}

	public int getTimeLeft() {
		return _timeLeft;
	}

	public void setTimeLeft(int timeLeft) {
		_timeLeft = timeLeft;
	}

	public int getScore() {
		return _score;
	}

	public void setScore(int score) {
		_score = score;
	}
}
