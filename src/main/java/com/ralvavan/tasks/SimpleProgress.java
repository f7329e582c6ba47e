/*
 * Wraps one task's percentage, which TasksManagerProxy reads to compute notification percentages.
 */
package com.ralvavan.tasks;

/**
 * Percentage (0..100) of one task.
 */
public class SimpleProgress {

	private final Integer _progress;

	public SimpleProgress(int progress) {
		_progress = progress;
	}

	public Integer getProgress() {
		return _progress;
	}
}
